/*
 * Shows the user agreement page in the WebView inside WebViewWithProgress, loading
 * HttpUrlConfig.USERAGREEMENT. JavaScript is enabled before loading, and the title bar reports
 * clicks to this activity.
 */
package cn.dranoren.app.tnwy.login;

import android.os.Bundle;
import android.webkit.WebView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.myview.WebViewWithProgress;

public class RegistAgreementActivity extends BaseActivity {

	private TitleBar titleBar;
	private WebViewWithProgress mWebViewWithProgress;
	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_regist_agreement);
		init();
	}

	private void init() {
		titleBar = (TitleBar) findViewById(R.id.title_bar);
		titleBar.setTopBarClickListener(this);
		mWebViewWithProgress = (WebViewWithProgress) findViewById(R.id.mWebViewWithProgress);
		mWebView = mWebViewWithProgress.getWebView();
		mWebView.getSettings().setJavaScriptEnabled(true);
		// With SCROLLBARS_OUTSIDE_OVERLAY, the scrollbars are drawn over the page edge instead of
		// taking space from the content.
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.loadUrl(HttpUrlConfig.USERAGREEMENT);
	}

}
