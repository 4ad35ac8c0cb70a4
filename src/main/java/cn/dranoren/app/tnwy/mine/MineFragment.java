/*
 * Builds the "mine" tab. init fills the name and avatar from stored user info at once; a later
 * request for the personal center data then sets the message dot on the title bar and remembers a
 * server value. Row clicks open the related screens and pass that server value to settings. The
 * profile screen is started for a result so the avatar can be reloaded when it returns, and the
 * title bar's right button clears the dot and opens the message list.
 */
package cn.dranoren.app.tnwy.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

/**
 * 我的页面
 */
public class MineFragment extends BaseFragment implements View.OnClickListener {

    View view = null;
    private RelativeLayout rl_photo_info;
    private RelativeLayout rl_repair;
    private RelativeLayout rl_repair_record;
    private RelativeLayout rl_order;
    private RelativeLayout rl_setting;
    private TitleBar titleBar;
    /**
     * Pairs the profile start in onClick with the check in onActivityResult.
     */
    private static final int REQUESTCODE_INFO = 0;
    private TextView tv_username;
    /**
     * Set by setData from the center response. It is null until that response succeeds and is
     * passed unchanged to SettingActivity.
     */
    private String server;
    private ImageView iv_head;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mine, null);
        init();
        getinfoFromoNetWork();
        setListener();
        return view;
    }

    private void init() {
        // Shifts the whole page down by getStatusBarHeight(); setPadding also sets the other three
        // sides to 0.
        view.findViewById(R.id.ll_root).setPadding(0, getStatusBarHeight(), 0, 0);
        rl_photo_info = (RelativeLayout) view.findViewById(R.id.rl_photo_info);
        rl_repair = (RelativeLayout) view.findViewById(R.id.rl_repair);
        rl_repair_record = (RelativeLayout) view.findViewById(R.id.rl_repair_record);
        rl_order = (RelativeLayout) view.findViewById(R.id.rl_order);
        rl_setting = (RelativeLayout) view.findViewById(R.id.rl_setting);
        titleBar = (TitleBar) view.findViewById(R.id.title_bar);
        tv_username = (TextView) view.findViewById(R.id.tv_username);
        iv_head = (ImageView) view.findViewById(R.id.iv_head);


        UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
        tv_username.setText(userInfoUtil.getUserInfo().getUsername());
        String img = userInfoUtil.getUserInfo().getImg();
        // With an empty image path, iv_head is left as it is.
        if (!Utils.isEmpty(img)) {
            Utils.setImage(img, iv_head);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    private void getinfoFromoNetWork() {
        UserInfoUtil userInfoUtil = UserInfoUtil.init(context);
        String uid = userInfoUtil.getUserInfo().getUid();
        String token = userInfoUtil.getUserInfo().getUsertoken();

        if (Utils.isNetworkConnected(context)) {
            // If the credentials fail this check, the dot and server stay unset, while the name
            // and avatar from init still show.
            if (Utils.noArrayNull(uid, token)) {
                showWaitDialog();
                RequestMethod.MyCenter(context, this, uid, token);
            }
        } else {
            ToastUtil.makeShortText(context, "请检查网络！");
        }
    }

    private void setListener() {
        rl_photo_info.setOnClickListener(this);
        rl_repair.setOnClickListener(this);
        rl_repair_record.setOnClickListener(this);
        rl_order.setOnClickListener(this);
        rl_setting.setOnClickListener(this);
        titleBar.setTopBarClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_photo_info:
                Intent intent = new Intent(context, MyInformation.class);
                // This is the only row started for a result, so only a return from the profile
                // page can refresh the avatar.
                startActivityForResult(intent, REQUESTCODE_INFO);

                break;
            case R.id.rl_repair:
                Intent repair = new Intent(context, MyRepairActivity.class);
                startActivity(repair);
                break;
            case R.id.rl_repair_record:
                Intent record = new Intent(context, RepairRecordActivity.class);
                startActivity(record);
                break;
            case R.id.rl_order:
                Intent order = new Intent(context, MyOrderActivity.class);
                startActivity(order);
                break;
            case R.id.rl_setting:
                Intent setting = new Intent(context, SettingActivity.class);
                setting.putExtra("server", server);
                startActivity(setting);
                break;
        }
    }

    private void setData(Bundle bundle) {
        int num = bundle.getInt(ParserUtil.NUM);
        // Any nonzero count, such as 3, shows the red dot; 0 clears it.
        if (num != 0) {
            titleBar.setRight_background(getResources().getDrawable(R.drawable.red_point_icon));
        } else {
            titleBar.setRight_background(null);
        }
        server = bundle.getString(ParserUtil.SERVER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads the image from stored user info rather than from data, so the profile page must
        // save it before returning result code 100. Any other code changes nothing.
        if (requestCode == REQUESTCODE_INFO && resultCode == 100) {
            String img = UserInfoUtil.init(context).getUserInfo().getImg();
            if (!Utils.isEmpty(img)) {
                Utils.setImage(img, iv_head);
            }
        }
    }

    @Override
    public void rightClick() {
        // The dot is cleared here before the message page opens, and it comes back only if a later
        // center response reports a nonzero count.
        titleBar.setRight_background(null);
        Intent intent = new Intent(context, MyMessageActivity.class);
        startActivity(intent);
    }

    @Override
    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        switch (method) {
            // The response is parsed before state is checked, so a failure can still toast the
            // server's message.
            case HttpStaticApi.HTTP_MYCENTER:
                Bundle bundle = ParserUtil.parserMyCenter(data);
                if (state) {
                    setData(bundle);
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(context, message);
                }
                break;
        }
    }
}
