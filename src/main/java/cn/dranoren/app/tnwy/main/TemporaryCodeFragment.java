/*
 * Builds a temporary door-opening QR code for the key passed in the fragment arguments, valid
 * until a day the user picks. The picked date starts as today. onTimeSelect only replaces it with
 * a day between the start of today and the key's own expireDate. generateCode turns that date and
 * keyId into code data through IPUGKey, renders it as a 300×300 QR bitmap, saves it to an app file
 * and shows it. The resulting uri is what the send button shares through the system chooser, so
 * sharing depends on generateCode having succeeded first.
 */
package cn.dranoren.app.tnwy.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.base.BaseFragment;
import cn.dranoren.app.tnwy.ipluss.CodeCreator;
import cn.dranoren.app.tnwy.ipluss.CodeHelper;
import cn.dranoren.app.tnwy.util.DateUtil;
import cn.dranoren.app.tnwy.util.StringUtil;
import cn.dranoren.app.tnwy.util.ToastUtil;
import cn.dranoren.guard.IPUGKey;

import com.google.zxing.WriterException;
import com.pickerview.TimePopupWindow;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TemporaryCodeFragment extends BaseFragment implements View.OnClickListener, TimePopupWindow.OnTimeSelectListener {

    private TextView tv_name;
    private ImageView iv_code;
    private TextView tv_time;
    /**
     * The day the code is generated for; init sets it to now, and only a valid pick in
     * onTimeSelect changes it.
     */
    private Date date;
    private TimePopupWindow timePopupWindow;
    private Button btn_generate;
    private Button btn_send;
    private LinearLayout ll_time;
    private String keyId;
    /**
     * Key expiry as a yyyy-MM-dd string, the latest day onTimeSelect accepts.
     */
    private String time;
    /**
     * File URI string of the last saved code; it stays null until generateCode succeeds and is
     * read by the share action.
     */
    private String uri;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_temporay_code, null);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init(view);
        initData();
        setListener();
    }

    private void init(View root) {
        tv_name = (TextView) root.findViewById(R.id.tv_name);
        tv_time = (TextView) root.findViewById(R.id.tv_time);
        iv_code = (ImageView) root.findViewById(R.id.iv_code);
        btn_generate = (Button) root.findViewById(R.id.btn_generate);
        btn_send = (Button) root.findViewById(R.id.btn_send);
        ll_time = (LinearLayout) root.findViewById(R.id.ll_time);

        date = Calendar.getInstance().getTime();
        tv_time.setText(DateUtil.getFormatTime(date.getTime(), "yyyy.MM.dd"));
    }

    private void initData() {
        Bundle data = getArguments();
        if (null != data) {
            keyId = data.getString("keyId");
            tv_name.setText(data.getString("name"));
            time = data.getString("expireDate");
        }
    }

    private void setListener() {
        btn_generate.setOnClickListener(this);
        btn_send.setOnClickListener(this);
        ll_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_generate:
                generateCode();
                break;
            case R.id.ll_time:
                if (timePopupWindow == null) {
                    // The picker is built on the first tap and reused afterwards, so its listener
                    // is registered only once.
                    timePopupWindow = new TimePopupWindow(context, TimePopupWindow.Type.YEAR_MONTH_DAY);
                    timePopupWindow.setOnTimeSelectListener(this);
                }
                timePopupWindow.showAtLocation(v, Gravity.BOTTOM, 0, 0);
                break;
            case R.id.btn_send:
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                // Uri.parse needs uri to be set, which happens only after a successful
                // generateCode.
                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(uri));
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "分享给客人");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "临时开门二维码");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(Intent.createChooser(shareIntent, "请选择"));
        }
    }

    private void generateCode() {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int y = c.get(Calendar.YEAR);
        // Calendar months count from 0, so one is added; March is 2 in Calendar and is passed on
        // as 3.
        int m = c.get(Calendar.MONTH) + 1;
        int d = c.get(Calendar.DAY_OF_MONTH);
        String qrData = IPUGKey.getQrForCachedKey(Integer.parseInt(keyId), y, m, d);
        // An empty result means no code data was produced for this key and day, so nothing is
        // drawn and the previous image stays.
        if (StringUtil.isEmpty(qrData)) {
            ToastUtil.makeShortText(context, "二维码生成失败");
        } else {
            try {
                Bitmap bmp = CodeCreator.createQRCode(qrData, 300, 300);
                if (CodeHelper.saveBitmapAndGetAbsolutePath(getActivity(), bmp, "qrcode.jpg", true)) {
                    // The query suffix, built from the first four characters of qrData, makes the
                    // URI differ whenever the data differs, because ImageView.setImageURI ignores
                    // a URI equal to its current one. qrData needs at least four characters here.
                    uri = Uri.fromFile(context.getFileStreamPath("qrcode.jpg")).toString() + "?_" + qrData.substring(0, 4);
                    iv_code.setImageURI(Uri.parse(uri));
                    btn_send.setEnabled(true);
                } else {
                    ToastUtil.makeShortText(context, "二维码生成失败");
                }
            } catch (WriterException e) {
                e.printStackTrace();
                ToastUtil.makeShortText(context, "二维码生成失败");
            }
        }
    }

    @Override
    public void onTimeSelect(Date date) {

        // A day before the start of today is rejected first, then a day after expireDate. In
        // either case a toast explains why, and the previous date stays for generateCode to use.
        if (date.getTime() < DateUtil.getTodayStartTime()) {
            ToastUtil.makeShortText(context, "有效期不能早于当前日期");
        } else if (date.getTime() > DateUtil.parse(time, "yyyy-MM-dd").getTime()) {
            ToastUtil.makeShortText(context, "有效期不能晚于门禁授权本身的有效期");
        } else {
            this.date = date;
            // Shown in the same yyyy.MM.dd form that init uses for the starting date.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy.MM.dd");
            tv_time.setText(simpleDateFormat.format(date));
        }
    }
}
