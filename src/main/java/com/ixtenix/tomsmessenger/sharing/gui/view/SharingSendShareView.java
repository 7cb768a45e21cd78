/*
 * A menu screen that lists send or share targets as buttons in a ListView, with a header naming
 * which list is shown. initViews runs from onFinishInflate, and showSendTargets or
 * showShareTargets then refill the single adapter. Clicks on the buttons, and touches on the close
 * and back buttons, fire actions on the state machine from setStateManager. They fire only while
 * the view is enabled; a long press enables it and a short press disables it.
 */
package com.ixtenix.tomsmessenger.sharing.gui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.funnetworks.ui.touch.PressListener;
import com.ixtenix.talkingfriends.state.machine.StateMachine;
import com.ixtenix.tomsmessenger.sharing.ShareItem;
import com.ixtenix.tomsmessenger.sharing.sendto.BaseSendTarget;
import com.ixtenix.tomsmessenger.sharing.target.VideoShareTarget;
import com.ixtenix.tomsmessengerfree.R;

import java.util.List;

public class SharingSendShareView extends RelativeLayout implements PressListener {
    private boolean initialized;

    /**
     * Package-private so SendShareClickListener can read it directly. It can be set after
     * inflation, because listeners read it only when an event arrives.
     */
    StateMachine stateManager;

    private TextView headerText;
    private ListView listView;
    private ArrayAdapter<ShareItem> adapter;
    private ImageView closeButton;
    private ImageView backButton;

    public SharingSendShareView(Context context) {
        super(context);

        initialized = false;
    }

    public SharingSendShareView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialized = false;
    }

    public SharingSendShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initialized = false;
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The children exist once inflation has finished, so the lookups in initViews succeed
        // here. Any later explicit call is a no-op because of the initialized flag.
        initViews();
    }

    /**
     * Initialize views. Note: Must be called for this GUI to work at all.
     */
    public final void initViews() {
        if (!initialized) {
            initialized = true;

            headerText = (TextView) findViewById(R.id.sharingMenuHeaderText);
            listView = (ListView) findViewById(R.id.sharingMenuSendShareButtonsLayout);
            adapter = new SendShareAdapter(this, getContext());
            listView.setAdapter(adapter);

            closeButton = (ImageView) findViewById(R.id.sharingMenuButtonClose);
            closeButton.setOnTouchListener(new SendShareTouchStartListener(this));

            backButton = (ImageView) findViewById(R.id.sharingMenuButtonBack);
            backButton.setOnTouchListener(new SendShareBackTouchListener(this));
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

    /**
     * The send and share lists use the same adapter, so showing one list replaces the other's
     * items.
     */
    public final void showSendTargets(List<BaseSendTarget> targets) {
        String header = getContext().getString(R.string.sharing_menu_button_send);
        headerText.setText(header);

        updateAdapter(targets);
    }

    public final void showShareTargets(List<VideoShareTarget> targets) {
        String header = getContext().getString(R.string.sharing_menu_button_share);
        headerText.setText(header);
        
        updateAdapter(targets);
    }

    private void updateAdapter(List<? extends ShareItem> items) {
        // Notifications are paused so that clear and each add do not refresh the list one by one;
        // for example, three targets would otherwise cause four refreshes. The single
        // notifyDataSetChanged below redraws once and turns automatic notification back on.
        adapter.setNotifyOnChange(false);
        adapter.clear();

        // A null list leaves the adapter empty instead of throwing.
        if (items != null) {
            for (ShareItem target : items) {
                adapter.add(target);
            }
        }
        
        adapter.notifyDataSetChanged();
    }

    public final StateMachine getStateManager() {
        return stateManager;
    }

    public void setStateManager(StateMachine stateManager) {
        this.stateManager = stateManager;
    }
}
