/*
 * Loads one page into a WebView. initActivity titles the screen with name, then loads url as an
 * address, or renders its content as HTML when text is true. name, url and text must all be set
 * before initActivity runs.
 */
package ru.quarorel.chgkonline.activity;

import android.content.Context;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.fragment.app.FragmentActivity;

import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Shows one page in a WebView, titled with the "name" extra. The "url" extra is a web address,
 * or, with "text" set, the HTML itself (a tourney's description).
 */
public class ActivityAboutAppWeb extends FragmentActivity {

    WebView web;

    String name;
    String url;
    boolean text;

    void initActivity() {
        setTitle(name);
        // Links open inside this screen rather than in a browser.
        web.setWebViewClient(new WebViewClient());
        if (text) {
            // With no base URL, relative links inside the HTML have nothing to resolve against;
            // the string is read as UTF-8 HTML.
            web.loadDataWithBaseURL(null, url, "text/html", "utf-8", null);
        } else {
            web.loadUrl(url);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ViewPumpContextWrapper.wrap(newBase));
    }
}
