/*
 * Lets the user write a comment on one repair record, whose id arrives as the int extra "rid".
 * Tapping the title bar's right button sends the trimmed text with the stored uid and token.
 * result handles the reply: on success it tells the open FixedFragment, through its static
 * instance, to update that list row, and then closes this page. The counter under the input is
 * refreshed after each edit.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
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

public class EstimateActivity extends BaseActivity implements TextWatcher {

    private TitleBar titleBar;
    private EditText et_estimate;
    private TextView tv_length;
    /**
     * Repair id from the launching intent; it stays 0 if the extra is absent.
     */
    private int rid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_estimate);
        init();
        setListener();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        et_estimate = (EditText) findViewById(R.id.et_estimate);
        tv_length = (TextView) findViewById(R.id.tv_length);

        Intent intent = getIntent();
        if (intent != null) {
            rid = intent.getIntExtra("rid", 0);
        }
    }

    private void setListener() {
        et_estimate.addTextChangedListener(this);
        titleBar.setTopBarClickListener(this);
    }

    @Override
    public void rightClick() {
        // The text is trimmed first, so input made only of spaces counts as empty and is refused
        // with a toast.
        String comment = et_estimate.getText().toString().trim();
        if (Utils.isEmpty(comment)) {
            ToastUtil.makeShortText(EstimateActivity.this, "请输入评价内容");
        } else {
            UserInfoUtil userInfoUtil = UserInfoUtil.init(EstimateActivity.this);
            String uid = userInfoUtil.getUserInfo().getUid();
            String token = userInfoUtil.getUserInfo().getUsertoken();
            if (Utils.isNetworkConnected(EstimateActivity.this)) {
                // When the stored credentials fail this check, there is no request and no toast,
                // and the page stays open.
                if (Utils.noArrayNull(uid, token)) {
                    showWaitDialog();
                    RequestMethod.MyRepairDetailComment(EstimateActivity.this, uid, token, comment, rid);
                }
            } else {
                ToastUtil.makeShortText(EstimateActivity.this, "请检查网络！");
            }
        }
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_MYREPAIRDETAILCOMMENT:
                Bundle bundle = ParserUtil.parserBase(data);
                if (state) {
                    ToastUtil.makeShortText(EstimateActivity.this, "评价成功");
                    // The list fragment may already be destroyed, in which case instance is null
                    // and only this page closes. Otherwise commentSuccess marks the row the user
                    // last tapped there.
                    if (FixedFragment.instance != null) {
                        FixedFragment.instance.commentSuccess();
                    }
                    finish();
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(EstimateActivity.this, message);
                }
                break;
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }


    @Override
    public void afterTextChanged(Editable s) {
        // Shows the current length against 50; for example, 12 characters gives "12/50". Nothing
        // here cuts off longer text.
        tv_length.setText(et_estimate.getText().length() + "/50");
    }
}
