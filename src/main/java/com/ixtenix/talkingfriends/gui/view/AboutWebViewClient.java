package com.ixtenix.talkingfriends.gui.view;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

final class AboutWebViewClient extends WebViewClient {
    
    private AboutScreen screen;
    
    private boolean firstLoadDone = false;
    private boolean secondLoadDone = false;
    
    AboutWebViewClient(AboutScreen screen) {
        this.screen = screen;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
        // reload the page twice after the first load
        if (!firstLoadDone) {
            // The two flags limit the reloads: the first two page finishes each start a reload,
            // and from the third finish on nothing happens. The flags are never reset, so later
            // navigations are not reloaded.
            firstLoadDone = true;
            view.reload();
        } else if (!secondLoadDone) {
            secondLoadDone = true;
            view.reload();
        }
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://")) {
            Intent webIntent = new Intent(Intent.ACTION_VIEW);
            
            webIntent.setData(Uri.parse(url));
            
            screen.proxy.startActivity(webIntent);
            
        } else {
            // load internally
            view.loadUrl(url);
        }
        // Returning true means this method has handled every URL, either externally or by calling
        // loadUrl itself.
        return true;
    }
}
