/*
 * Shows one gold-coins offer as a list row: an icon chosen by the offer type, a price or "free"
 * text, and a coin amount. init looks up the children and installs a BuyGcItemClickListener, once.
 * bind then fills the children from a GoldCoinsItem, so init must run first. Press callbacks only
 * enable or disable the row.
 */
package com.ixtenix.talkingfriends.gui.view.wardrobe.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.gui.view.wardrobe.model.GoldCoinsItem;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.talkingfriends.vca.RewardSource;
import com.ixtenix.tomsmessengerfree.R;

import java.text.NumberFormat;

public class WardrobeBuyGCItemView extends RelativeLayout implements PressListener {

	GoldCoinsItem pack;
	private ImageView icon;
	private TextView priceText;
	private TextView getCoinsText;
	
	private boolean initialized = false;

	public WardrobeBuyGCItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WardrobeBuyGCItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WardrobeBuyGCItemView(Context context) {
		super(context);
	}
	
    @Override
    protected void onFinishInflate() {    //HACK! for editing purposes
    	super.onFinishInflate();
    	// In a layout editor preview, calls init with a null state machine so the child views are
    	// found before bind.
    	if(this.isInEditMode()){
    		init(null);
    	}
    }

    public final void init(StateMachine stateMachine) {
		if (!initialized) {
			initialized = true;
			icon = (ImageView) findViewById(R.id.wardrobeBuyGcItemIcon);
			priceText = (TextView) findViewById(R.id.wardrobeBuyGcItemPrice);
			getCoinsText = (TextView) findViewById(R.id.wardrobeBuyGcItemGetCoins);
			setOnClickListener(new BuyGcItemClickListener(this, stateMachine));
		} 
	}
	
	public final void bind(GoldCoinsItem goldenCoinsPack) {
		this.pack = goldenCoinsPack;
		
		String price = goldenCoinsPack.getPrice();
		// A null price is shown as the free label from resources.
		if(price == null){
			priceText.setText(R.string.wardrobe_buy_gc_free);
		} else {
			priceText.setText(price);
		}
		
		Integer coins = goldenCoinsPack.getGoldCoins();
		if(coins == null){
			// Without a coin count, a fixed 1000 is shown followed by "+", for example "1,000+" in
			// an English locale, since NumberFormat groups digits for the default locale.
			Double dbl = Double.valueOf(1000);
			long change = dbl.longValue();
			getCoinsText.setText(NumberFormat.getInstance().format(change) + "+");
		} else {
			// Grouping follows the default locale, for example 2500 shows as "2,500" in English.
			getCoinsText.setText(NumberFormat.getInstance().format(coins));
		}
		
		RewardSource goldenCoinsPackType = goldenCoinsPack.getGoldCoinsPack();
		// A null pack type would throw NullPointerException at this switch, as Java switches on
		// enums do.
		switch(goldenCoinsPackType){
			case STACK:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_stack_icon);
				break;
				
			case POUCH:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_pouch_icon);
				break;
				
			case BAG:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_bag_icon);
				break;
				
			case CHEST:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_chest_icon);
				break;
				
			case VAULT:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_vault_icon);
				break;
				
			case SUBSCRIBE_TO_PUSH:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_push_icon);
				break;
				
			case FACEBOOK_LIKE:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_fb_like_icon);
				break;
				
			case SUBSCRIBE_TO_NEWSLETTER:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_mailing_icon);
				break;
				
			case OFFER:
				icon.setImageResource(R.drawable.wardrobe_buy_gc_offer_icon);
				break;
				
			default:
				// Any RewardSource constant without a case above ends here, and the bind fails.
				throw new IllegalStateException("Unknown gold coins pack " + goldenCoinsPackType);
		}
	}

	@Override
	public final void onLongPress() {
		setEnabled(true);
	}

	@Override
	public final void onShortPress() {
		setEnabled(false);
	}
}
