/*
 * Entry screen for fee payment. It lists fee categories, and tapping a row starts that category's
 * payment screen. On create it asks for the property index of the stored user and shows the
 * returned address in tv_house. Tapping tv_other shows the water, power and garbage rows and view2
 * to view4, then hides tv_other itself. result parses each reply with ParserUtil and shows either
 * the address or the server message.
 */
package cn.dranoren.app.tnwy.property;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseActivity;
import cn.dranoren.app.tnwy.bean.UserInfoBean;
import cn.dranoren.app.tnwy.http.ParserUtil;
import cn.dranoren.app.tnwy.http.HttpStaticApi;
import cn.dranoren.app.tnwy.http.RequestMethod;
import cn.dranoren.app.tnwy.myview.TitleBar;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.app.tnwy.util.UserInfoUtil;
import cn.dranoren.app.tnwy.util.Utils;

/**
 * description：缴费首页
 */
public class ChooseProjectActivity extends BaseActivity implements View.OnClickListener {

    private TitleBar titleBar;
    private TextView tv_other, tv_house;
    /**
     * Six category rows; the last three change visibility only through the tv_other branch of
     * onClick.
     */
    private RelativeLayout rl_project_property, rl_project_parking, rl_project_house, rl_project_water,
            rl_project_powerrate, rl_project_detele;
    /**
     * Starts false, so the first tap on tv_other takes the show branch.
     */
    private boolean isOtherShown = false;
    /**
     * Their visibility is switched together with the three extra rows.
     */
    private View view2, view3, view4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_project);
        initView();
    }

    private void initView() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        // Title bar clicks are sent to the same onClick as the rows.
        titleBar.setTopBarClickListener(this);
        tv_other = (TextView) findViewById(R.id.tv_other);
        tv_house = (TextView) findViewById(R.id.tv_house);
        rl_project_property = (RelativeLayout) findViewById(R.id.rl_project_property);
        rl_project_parking = (RelativeLayout) findViewById(R.id.rl_project_parking);
        rl_project_house = (RelativeLayout) findViewById(R.id.rl_project_house);
        rl_project_water = (RelativeLayout) findViewById(R.id.rl_project_water);
        rl_project_powerrate = (RelativeLayout) findViewById(R.id.rl_project_powerrate);
        rl_project_detele = (RelativeLayout) findViewById(R.id.rl_project_detele);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        view4 = findViewById(R.id.view4);
        rl_project_property.setOnClickListener(this);
        rl_project_parking.setOnClickListener(this);
        rl_project_house.setOnClickListener(this);
        rl_project_water.setOnClickListener(this);
        rl_project_powerrate.setOnClickListener(this);
        rl_project_detele.setOnClickListener(this);
        tv_other.setOnClickListener(this);
        // The request is made last, after every view is found, so the reply can write into
        // tv_house.
        requestData();
    }

    private void requestData() {
        // When offline only a toast is shown, and tv_house keeps its layout text.
        if (Utils.isNetworkConnected(this)) {
            UserInfoBean user = UserInfoUtil.init(this).getUserInfo();
            String uid = user.getUid();
            String token = user.getUsertoken();
            // The request is sent only if Utils.noArrayNull accepts uid and token.
            if (Utils.noArrayNull(uid, token)) {
                RequestMethod.propertyIndex(this, this, user.getUid(), user.getUsertoken());
            }
        } else {
            ToastUtil.makeShortText(this, "请检查网络！");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //物业
            case R.id.rl_project_property:
                Intent intent = new Intent(this, PropertyPayMentActivity.class);
                startActivity(intent);
                break;
            //停车
            case R.id.rl_project_parking:
                Intent intent2 = new Intent(this, ParkingPayMentActivity.class);
                startActivity(intent2);
                break;
            //租房
            case R.id.rl_project_house:
                Intent intent3 = new Intent(this, HouseLeasePayMentActivity.class);
                startActivity(intent3);
                break;
            case R.id.tv_other:
                if (isOtherShown) {
                    rl_project_water.setVisibility(View.GONE);
                    rl_project_powerrate.setVisibility(View.GONE);
                    rl_project_detele.setVisibility(View.GONE);
                    view2.setVisibility(View.GONE);
                    view3.setVisibility(View.GONE);
                    view4.setVisibility(View.GONE);
                    isOtherShown = false;
                } else {
                    rl_project_water.setVisibility(View.VISIBLE);
                    rl_project_powerrate.setVisibility(View.VISIBLE);
                    rl_project_detele.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    view3.setVisibility(View.VISIBLE);
                    view4.setVisibility(View.VISIBLE);
                    // Once the extra rows are shown, the tv_other trigger is hidden as well.
                    tv_other.setVisibility(View.GONE);
                    isOtherShown = true;
                }
                break;
            //水费
            case R.id.rl_project_water:
                Intent intent4 = new Intent(this, WaterPayMentFragment.class);
                startActivity(intent4);
                break;
            //电费
            case R.id.rl_project_powerrate:
                Intent intent5 = new Intent(this, PowerratePayMentActivity.class);
                startActivity(intent5);
                break;
            //垃圾费
            case R.id.rl_project_detele:
                Intent intent6 = new Intent(this, GarbagePayMentActivity.class);
                startActivity(intent6);
                break;
        }
    }

    public void result(String data, boolean state, int method) {
        super.result(data, state, method);
        // Every reply is parsed with parserPropertyIndex before the method is checked.
        Bundle bundle = ParserUtil.parserPropertyIndex(data);
        switch (method) {
            case HttpStaticApi.HTTP_PROPERTY_INDEX:
                // The state flag decides whether the address or the message key is read from the
                // same bundle.
                if (state) {
                    String address = bundle.getString(ParserUtil.ADDRESS);
                    tv_house.setText(address);
                } else {
                    String message = bundle.getString(ParserUtil.MESSAGE);
                    ToastUtil.makeShortText(this, message);
                }
                break;
        }
    }
}
