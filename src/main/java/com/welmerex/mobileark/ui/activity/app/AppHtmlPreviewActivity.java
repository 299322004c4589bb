/*
 * Opens and hosts a web page. actionStart packs the url and an optional title into the Intent.
 * onCreate sets the window title when one is present and loads the url in a WebView that fills the
 * screen.
 */
package com.welmerex.mobileark.ui.activity.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

/** Shows a web page ("url"), titled with "title" when one is given. */
public class AppHtmlPreviewActivity extends Activity {

    public static void actionStart(Context context, String url, boolean b1, boolean b2, boolean b3) {
        // The shorter form passes a null title, so the window keeps its default title.
        actionStart(context, url, b1, b2, b3, null);
    }

    public static void actionStart(Context context, String url, boolean b1, boolean b2, boolean b3, String title) {
        context.startActivity(new Intent(context, AppHtmlPreviewActivity.class).putExtra("url", url)
                .putExtra("title", title));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked first, so a null title never replaces the default.
        if (getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
        WebView page = new WebView(this);
        setContentView(page);
        // Loads into this WebView itself, with JavaScript at the platform default of off.
        page.loadUrl(getIntent().getStringExtra("url"));
    }
}
