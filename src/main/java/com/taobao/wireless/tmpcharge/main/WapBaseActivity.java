/*
 * Loads the page named by the "url" extra into a full-screen WebView added on top of the base
 * activity's content. A progress dialog is shown before loading, and the client dismisses it when
 * a page finishes.
 */
package com.taobao.wireless.tmpcharge.main;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.taobao.wireless.tmpcharge.base.BaseActivity;

public class WapBaseActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		WebView webview = new WebView(this);
		
		WebSettings ws = webview.getSettings();
		ws.setJavaScriptEnabled(true);
		webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		ws.setBuiltInZoomControls(false);
		// Lets page scripts open windows without a user gesture.
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		this.addContentView(webview, lp);
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs each time a page finishes, including later navigations inside the view.
				dismissProgressDialog();
			}
		});
		
		showProgressDialog();
		String url = getIntent().getStringExtra("url");
		webview.loadUrl(url);
	}
}
