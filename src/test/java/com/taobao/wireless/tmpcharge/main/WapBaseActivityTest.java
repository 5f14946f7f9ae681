/*
 * Starts WapBaseActivity with a url extra and uses Robolectric's ShadowWebView and ShadowDialog to
 * check two things. The WebView must have loaded that url, and the ProgressDialog shown at start
 * must be dismissed only when the WebViewClient reports the page finished. No page loads for real,
 * so the finish callback is fired by hand.
 */
package com.taobao.wireless.tmpcharge.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.taobao.wireless.tmpcharge.AppTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

public class WapBaseActivityTest extends AppTestBase {

    /** Job 12: the page in extra "url" is loaded, and the progress dialog stays until it finishes. */
    @Test
    public void loadsUrlWithProgressUntilFinished() {
        String url = "http://m.example.com/page.html";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WapBaseActivity.class).putExtra("url", url);
        WapBaseActivity activity = Robolectric.buildActivity(WapBaseActivity.class, intent).setup().get();

        // The WebView is taken as the first child of the content view, so this expects it to be
        // set directly as the activity's content.
        WebView webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        ShadowWebView shadow = shadowOf(webView);
        assertEquals(url, shadow.getLastLoadedUrl());

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        assertTrue(progress.isShowing());

        // Calling onPageFinished on the activity's own client stands in for the load completing;
        // until then the dialog must still be showing.
        shadow.getWebViewClient().onPageFinished(webView, url);
        assertFalse(progress.isShowing());
    }
}
