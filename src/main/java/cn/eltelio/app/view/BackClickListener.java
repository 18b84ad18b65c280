/*
 * Ties the web page's back button to its history, falling back to removing the page from
 * MainActivity.
 */
package cn.eltelio.app.view;

import android.view.View;

import cn.eltelio.zqb.MainActivity;

/**
 * The web page's back button: goes back in the page's history, or closes the page when there is none.
 */
final class BackClickListener implements View.OnClickListener {

    private final ZQBWebView view;

    BackClickListener(ZQBWebView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        // view.activity is cast to MainActivity, so this listener only works for a web view hosted
        // there.
        if (!view.goBack()) {
            ((MainActivity) view.activity).removePage(view);
        }
    }
}
