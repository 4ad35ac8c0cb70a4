/*
 * Collects free-text feedback and submits it with the stored uid and token when the title bar's
 * right button is tapped. The text watcher keeps a live character count and holds the input to 200
 * characters. result toasts and closes the page on success, or toasts the server's message and
 * stays open.
 */
package cn.dranoren.app.tnwy.mine;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

/**
 * 意见反馈页面
 */
public class IdeaCallBackActivity extends BaseActivity implements TextWatcher {

    private TitleBar titleBar;
    private EditText et_idea;
    private TextView tv_length;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ideaback);
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_idea = (EditText) findViewById(R.id.et_idea);
        tv_length = (TextView) findViewById(R.id.tv_length);
    }

    private void setListener() {
        titleBar.setTopBarClickListener(this);
        et_idea.addTextChangedListener(this);
    }

    @Override
    public void rightClick() {
        // Trimmed before the empty check, so input of only whitespace is refused; the trimmed text
        // is what gets sent.
        final String idea = et_idea.getText().toString().trim();
        if (Utils.isEmpty(idea)) {
            ToastUtil.makeShortText(IdeaCallBackActivity.this, "请输入反馈内容");
        } else {
            UserInfoUtil userInfoUtil = UserInfoUtil.init(this);
            String uid = userInfoUtil.getUserInfo().getUid();
            String token = userInfoUtil.getUserInfo().getUsertoken();

            if (Utils.isNetworkConnected(IdeaCallBackActivity.this)) {
                // Missing credentials skip the request silently, with no toast.
                if (Utils.noArrayNull(uid, token)) {
                    showWaitDialog();
                    RequestMethod.IdeaBack(this, uid, token, idea);
                }
            } else {
                ToastUtil.makeShortText(IdeaCallBackActivity.this, "请检查网络！");
            }
        }
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_IDEABACK:
                Bundle bundle = ParserUtil.parserBase(data);
                if (state) {
                    ToastUtil.makeShortText(IdeaCallBackActivity.this, "提交成功");
                    finish();
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(IdeaCallBackActivity.this, message);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The counter is set before the text is cut, so pasting 205 characters first writes
        // "205/200"; the nested call below then rewrites it to "200/200".
        tv_length.setText(s.length() + "/200");
        if (s.toString().length() > 200) {
            // Keeps the first 200 characters. setText re-enters this watcher with length 200,
            // which updates the counter and skips this branch, so the recursion stops after one
            // level.
            CharSequence charSequence = s.toString().substring(0, 200);
            et_idea.setText(charSequence);
            // Puts the cursor at the end of the shortened text, since setText would otherwise
            // leave it at the start.
            et_idea.setSelection(charSequence.length());
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
