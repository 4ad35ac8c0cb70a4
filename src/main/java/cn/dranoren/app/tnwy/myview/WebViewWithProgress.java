/*
 * Builds a vertical layout in code: a horizontal ProgressBar 3dp high, then the WebView filling
 * the rest. The WebChromeClient progress callback drives the bar, and callers load pages and
 * change settings through getWebView.
 */
package cn.dranoren.app.tnwy.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A WebView with a thin progress bar above it that shows while a page loads. Links open inside
 * the same WebView.
 */
public class WebViewWithProgress extends LinearLayout {
	private WebView mWebView;
	private ProgressBar mProgressBar;

	public WebViewWithProgress(Context context) {
		this(context, null);
	}

	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// A max of 100 matches the 0 to 100 range passed to onProgressChanged.
		mProgressBar.setMax(100);
		// The height is 3dp in pixels, truncated: at density 1.5 that is 4.5, which is cast to 4.
		addView(mProgressBar, new LayoutParams(LayoutParams.MATCH_PARENT,
				(int) (3 * getResources().getDisplayMetrics().density)));
		mWebView = new WebView(context);
		addView(mWebView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// A plain WebViewClient makes the WebView load clicked links itself instead of handing
		// them to another app.
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				mProgressBar.setProgress(newProgress);
				// Hidden once progress reaches 100, and shown again when the next load reports
				// lower values.
				mProgressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
			}
		});
	}

	public WebView getWebView() {
		return mWebView;
	}
}
