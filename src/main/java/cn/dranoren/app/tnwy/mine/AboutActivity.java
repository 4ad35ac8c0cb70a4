/*
 * Shows an about page with the app's description from the server and the local version name.
 * onCreate binds the views, then asks the server for the description when the network is up and
 * the stored uid and token pass Utils.noArrayNull. The reply comes back through result, which
 * parses it with ParserUtil.parserAboutUs and then either fills the views through setData or
 * toasts the server's message.
 */
package cn.dranoren.app.tnwy.mine;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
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

import java.util.ArrayList;

public class AboutActivity extends BaseActivity {

    private TitleBar titleBar;
    private TextView tv_version, tv_app_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        init();

        getinfoFromNetWork();
    }

    private void init() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        tv_version = (TextView) findViewById(R.id.tv_version);
        tv_app_info = (TextView) findViewById(R.id.tv_app_info);
        // Lets the description text view scroll its own content when it is taller than the view,
        // without a surrounding ScrollView.
        tv_app_info.setMovementMethod(ScrollingMovementMethod.getInstance());
        titleBar.setTopBarClickListener(this);
    }

    private void getinfoFromNetWork() {
        String uid = UserInfoUtil.init(this).getUserInfo().getUid();
        String token = UserInfoUtil.init(this).getUserInfo().getUsertoken();
        if (Utils.isNetworkConnected(this)) {
            // If uid or token fails this check, no request is made and no message is shown, so the
            // description stays as the layout set it.
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                RequestMethod.AboutUs(this, uid, token);
            }
        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            case HttpStaticApi.HTTP_ABOUT:
                // Parsed before state is checked so that the failure branch can read the server's
                // message from the same Bundle.
                Bundle bundle = ParserUtil.parserAboutUs(data);
                if (state) {
                    setData(bundle);
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                }
                break;
        }
    }

    private void setData(Bundle bundle) {
        String content = bundle.getString(ParserUtil.CONTENT);
        tv_app_info.setText(content);

        // Two parallel lists feed Utils.setTextSize: the label at 15f and the version at 14f. For
        // example, a version name of "1.2" shows as "V1.2".
        ArrayList<String> list = new ArrayList<>();
        ArrayList<Float> lists = new ArrayList<>();
        list.add("版本号:  ");
        list.add("V" + Utils.getVersionName(this));
        lists.add(15f);
        lists.add(14f);
        Utils.setTextSize(this, tv_version, list, lists);
    }
}
