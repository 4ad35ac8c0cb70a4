/*
 * Turns a decimal price into a whole amount, posts a JSON payment request to the app server on a
 * background task, hands the server's reply to a payment activity as a charge, and then reports
 * that activity's result. pay stores the context and listener that the later steps read. So pay
 * must run first, and the context must be an Activity. The hosting activity must forward its
 * onActivityResult calls here, or the listener never fires.
 */
package cn.dranoren.app.tnwy.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import cn.dranoren.app.tnwy.R;
import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.myview.LoadingDialog;

import com.google.gson.Gson;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

public class PingPayUtil {
	
	/**
	 * A NumberFormatException from parsing or conversion is printed and swallowed, so no task
	 * starts and no dialog shows.
	 */
	public void pay(Context context,PayResultListener payResultListener,String channel,String price,String title,String desc){
		try {
			String money = price;
			float ss = Float.valueOf(money);
			// Rounding to two decimals lets the amount be read in hundredths once the separator is
			// removed: "12.5" becomes "12.50" here and "1250" below.
			String tt = String.format("%.2f", ss);
			mContext = context;
			this.payResultListener = payResultListener;
			// Builds a regex character class holding the China currency symbol, comma, space,
			// whitespace and dot. Every such character is removed, so a locale that writes "12,50"
			// also gives "1250".
			String str = String.format("[%s, \\s.]", NumberFormat.getCurrencyInstance(Locale.CHINA).getCurrency().getSymbol(Locale.CHINA));
	        tt= tt.replaceAll(str, "");
	        // The result is the price times 100 as an int. A value beyond int range throws
	        // NumberFormatException, which is caught below.
	        int total = Integer.valueOf(new BigDecimal(tt).toString());
	        // AsyncTask requires execute to be called on the main thread; the network call itself
	        // runs on a worker.
	        new PaymentTask().execute(new PaymentRequest(channel,total,title,desc));
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} 
	}
	
	
    /**
     * Static, so it is read from HttpUrlConfig.PAY once, when the class loads, and every instance
     * posts to it.
     */
    private static String YOUR_URL = HttpUrlConfig.PAY;

    // 支付渠道
    public static final String CHANNEL_WECHAT = "wx";
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_UPMP = "upmp";

    private Context mContext;
    /**
     * Links startActivityForResult in onPostExecute to the check in onActivityResult, so both must
     * use the same value.
     */
    private static final int REQUEST_CODE_PAYMENT = 1;
    
	/**
	 * Gson serializes this object, so the field names channel, amount, subject and body become the
	 * JSON keys the server receives.
	 */
	class PaymentRequest {

        String channel;
        int amount;
        String subject;
        String body;

        public PaymentRequest(String channel, int amount,String title,String desc) {
            this.channel = channel;
            this.amount = amount;
            this.subject = title;
            this.body = desc;
        }
    }
	
	  /**
	   * onPreExecute and onPostExecute run on the main thread and doInBackground on a worker, so
	   * the dialog opens before the request and closes after it on both outcomes.
	   */
	  class PaymentTask extends AsyncTask<PaymentRequest, Void, String> {
		 @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        showWaitDialog();
	    }

        @Override
        protected String doInBackground(PaymentRequest... pr) {
            PaymentRequest paymentRequest = pr[0];
            String data = null;
            Gson gson = new Gson();
            String json = gson.toJson(paymentRequest);
            try {
                // Any exception, such as a network or I/O error, leaves data null, which
                // onPostExecute treats as having no charge.
                data = postJson(YOUR_URL, json);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        @Override
        protected void onPostExecute(String data) {
            if (data != null) {
                Intent intent = new Intent();
                String packageName = mContext.getPackageName();
                // The charge goes to the app's own wxapi.WXPayEntryActivity, named from the
                // package name, whatever the channel.
                ComponentName componentName = new ComponentName(
                        packageName, packageName + ".wxapi.WXPayEntryActivity");
                intent.setComponent(componentName);
                intent.putExtra("com.pingplusplus.android.PaymentActivity.CHARGE", data);
                ((Activity) mContext).startActivityForResult(intent, REQUEST_CODE_PAYMENT);
                dismissWaitDialog();
            } else {
                dismissWaitDialog();
            }
        }
    }
	  
	 private PayResultListener payResultListener;
	 
	 /**
	  * Takes no arguments, so the caller learns only that the payment succeeded.
	  */
	 public interface PayResultListener{
		 void payResultListener();
	 }
	     
	 /**
	  * Results with another request code, or with a result code other than RESULT_OK, are ignored
	  * without any toast.
	  */
	 public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        //在支付成功的回调里更新订单状态
	        if (requestCode == REQUEST_CODE_PAYMENT) {
	            if (resultCode == Activity.RESULT_OK) {
	                // A pay_result value not listed below falls through every branch and does
	                // nothing.
	                String result = data.getExtras().getString("pay_result");
	                /* 处理返回值
	                 * "success" - 支付成功
	                 * "fail"    - 支付失败
	                 * "cancel"  - 取消支付
	                 * "invalid" - 支付插件未安装
	                 */
	                if(result.equals("success")){
	                	payResultListener.payResultListener();
	                }else if(result.equals("cancel")){
	                	ToastUtil.makeShortText(mContext, "您取消了付款");
	                }else if(result.equals("invalid")){
	                	ToastUtil.makeShortText(mContext, "请检查支付插件是否安装");
	                }else if(result.equals("fail")){
	                	ToastUtil.makeShortText(mContext, "支付失败,请稍后再试");
	                }
	            }
	        }
	    }

	    // 向 App Server 请求付款
	    private static String postJson(String url, String json) throws IOException {
	        MediaType type = MediaType.parse("application/json; charset=utf-8");
	        RequestBody body = RequestBody.create(type, json);
	        Request request = new Request.Builder().url(url).post(body).build();
	        // Builds a new OkHttpClient on each call. execute blocks, so this must run off the
	        // main thread, as it does inside doInBackground.
	        OkHttpClient client = new OkHttpClient();
	        Response response = client.newCall(request).execute();
	        // The body is returned without checking the status code; only exceptions give null.
	        return response.body().string();
	    }
	    
	    
	    
	    /**
	     * Held between show and dismiss; null means no dialog is open.
	     */
	    protected LoadingDialog waitDialog;
		public void showWaitDialog() { // 显示加载框
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Builds a dialog only when none is showing, so repeated calls still show one
					// dialog, and neither back nor an outside touch can cancel it.
					if (waitDialog == null || !waitDialog.isShowing()) {
						waitDialog = new LoadingDialog(mContext, R.layout.view_tips_loading);
						waitDialog.setCancelable(false);
						waitDialog.setCanceledOnTouchOutside(false);
						waitDialog.show();
					}
				}
			});

		}
		
		public void dismissWaitDialog() { // 取消加载框
			((Activity) mContext).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (waitDialog != null && waitDialog.isShowing()) {
						waitDialog.dismiss();
						// Clearing the field lets the next showWaitDialog create a fresh dialog.
						waitDialog = null;
					}
				}
			});
		}
}
