package com.taldedor.quantro;

import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the HTML page that its intent's data names, such as a help page
 * shipped in res/raw (file:///android_res/raw/...).
 */
public class HtmlViewerActivity extends QuantroActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupQuantroActivity(0, 1);
		WebView webView = new WebView(this);
		setContentView(webView);
		webView.post(new HtmlLoadUrlRunnable(this, webView, getIntent().getDataString()));
	}
}
