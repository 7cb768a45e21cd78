/*
 * Shows one character's name with one of three controls: a buy button labelled with the add-on's
 * price, a download button, or a progress bar that shows either a percentage or a text alone. The
 * child views are looked up in onFinishInflate, so the show methods only work on an inflated view.
 * Each show method sets the title and hides the other two controls, so after any call exactly one
 * control group is visible.
 */
package com.ixtenix.tomsmessenger.scene;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtenix.talkingfriends.gui.O7ProgressBar;
import com.ixtenix.tomsmessenger.character.AddOnCharacter;
import com.ixtenix.tomsmessenger.character.CharacterInfo;
import com.ixtenix.tomsmessengerfree.R;

public class CharacterBuyPreviewView extends RelativeLayout {

    // /////////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////// ===== INITIALIZATION AND CONFIG ===== /////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    private TextView title;
    private Button buyButton;
    private Button downloadButton;
    private O7ProgressBar progressBar;

    public CharacterBuyPreviewView(Context context) {
        super(context);
    }

    public CharacterBuyPreviewView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public CharacterBuyPreviewView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        title = (TextView) findViewById(R.id.characterBuyText);
        buyButton = (Button) findViewById(R.id.characterBuyButtonBuy);
        downloadButton = (Button) findViewById(R.id.characterBuyButtonDownload);
        progressBar = (O7ProgressBar) findViewById(R.id.characterBuyProgressBar);

        final Resources resources = getResources();
        // Two layers and a mask drawable are given to the progress bar once here; the show methods
        // later change only its text, percentage and visibility.
        progressBar.setLayers(resources, R.drawable.progress_bar1_layer1,
                R.drawable.progress_bar1_layer2, R.drawable.progress_bar1_mask);

        // The percentage starts hidden; only showProgress turns it on, and showWaiting turns it
        // off again.
        progressBar.hidePercentage();
    }

    // /////////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////////// ===== MUTATORS ===== ///////////////////////////////////
    // /////////////////////////////////////////////////////////////////////////////////////////

    public final void showBuy(final CharacterInfo charInfo, final OnClickListener listener) {
        title.setText(charInfo.getName());

        // The listener is replaced on each call, so only the listener from the latest showBuy
        // handles taps.
        buyButton.setOnClickListener(listener);
        // The cast requires an AddOnCharacter; any other CharacterInfo throws ClassCastException
        // here, after the title and listener have already been set.
        String iapPrice = ((AddOnCharacter) charInfo).getAddOn().getIapPrice();
        buyButton.setVisibility(VISIBLE);
        buyButton.setText(getResources().getString(R.string.buy_for, iapPrice));

        downloadButton.setVisibility(GONE);

        progressBar.hide();
    }

    public final void showDownload(final CharacterInfo charInfo, final OnClickListener listener) {
        title.setText(charInfo.getName());

        // As with the buy button, each call replaces the earlier listener.
        downloadButton.setOnClickListener(listener);

        buyButton.setVisibility(GONE);
        downloadButton.setVisibility(VISIBLE);

        progressBar.hide();
    }

    public final void showProgress(final CharacterInfo charInfo, final int progress,
            final boolean isInstall) {
        progressBar.setPercentage(progress);
        // isInstall picks only the label: false shows the downloading text and true the extracting
        // text, on the same bar and percentage.
        if (!isInstall) {
            progressBar.setProgressText(R.string.downloading);
        } else {
            progressBar.setProgressText(R.string.extracting);
        }

        title.setText(charInfo.getName());

        buyButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);

        progressBar.showPercentage();
        progressBar.show();
    }

    public final void showWaiting(final CharacterInfo charInfo) {
        title.setText(charInfo.getName());

        buyButton.setVisibility(GONE);
        downloadButton.setVisibility(GONE);

        progressBar.setProgressText(R.string.waiting_for_download);
        // Unlike showProgress, no number is shown here, only the waiting text.
        progressBar.hidePercentage();
        progressBar.show();
    }
}
