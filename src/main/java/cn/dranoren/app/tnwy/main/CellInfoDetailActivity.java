/*
 * Shows one community message as a web page inside a JavaScript-enabled WebView with a progress
 * wrapper. The message id comes from the launching intent, and the stored user's uid and token
 * come from UserInfoUtil. All three are formatted into HttpUrlConfig.CELLINFODETAIL to build the
 * address that the WebView loads.
 */
package cn.dranoren.app.tnwy.main;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.myview.WebViewWithProgress;
import cn.dranoren.app.tnwy.util.UserInfoUtil;

public class CellInfoDetailActivity extends BaseActivity {

    private TitleBar titleBar;
    private WebViewWithProgress mWebViewWithProgress;
    private WebView mWebView;
    private Intent intent;
    private int id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cellinfo_detail);

        init();
        setListener();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        intent = getIntent();
        if (intent != null) {
            // The "id" extra arrives as a string and must parse as an int. Integer.valueOf throws
            // otherwise, including when the extra is absent.
            id = Integer.valueOf(intent.getStringExtra("id"));
        }

        titleBar = (TitleBar) findViewById(R.id.title_bar);
        mWebViewWithProgress = (WebViewWithProgress) findViewById(R.id.mWebViewWithProgress);

        mWebView = mWebViewWithProgress.getWebView();

        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        UserInfoUtil infoUtil = UserInfoUtil.init(this);

        // The argument order uid, token, id must match the placeholders in CELLINFODETAIL.
        String url = String.format(HttpUrlConfig.CELLINFODETAIL, infoUtil.getUserInfo().getUid(),
                infoUtil.getUserInfo().getUsertoken(), id);

        mWebView.loadUrl(url);

    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
    }
}
