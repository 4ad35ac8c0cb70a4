/*
 * Sends GET and POST requests through the application's Volley queue and decodes every response
 * body as UTF-8. The body is parsed with ParserUtil.parserBase, and its STATE value decides the
 * callback. States 1 and 2 report success, 0 and -1 report failure, and -2 calls conflict(). A
 * transport or parse error shows a toast and reports an empty body as a failure. The two methods
 * return before any response arrives.
 */
package cn.dranoren.app.tnwy.http;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import cn.dranoren.app.tnwy.application.MyApplication;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述: HTTP请求类<br>
 */
public class RequestManager {

	/**
	 * This encoding is used for the POST body parameters. It is also the encoding Volley uses to
	 * build a GET request's parameter encoding.
	 */
	public final static String ENCODED_TYPE = "UTF-8";
	/****
	 *
	 http get 请求
	 * @param context
	 * 上下文
	 * @param url
	 * 请求地址
	 * @param callBack
	 * 回调
	 * @param request
	 * 请求标识(个别接口有用)
	 */
	public static void requestGet(final Context context, final String url,
			final RequestListener callBack, final int request) {
		// Non-ASCII characters in the formatted URL are percent-escaped before the request is
		// built. ASCII characters such as '&', '=' and spaces pass through unchanged.
		String newUrl = Utf8URLencode(url);
		// Only the masked form of the URL reaches the log.
		Log.e("url:", urlForLog(newUrl));
		StringRequest stringRequest = new StringRequest(newUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						Log.e("response:", response);
						Bundle bundle = ParserUtil.parserBase(response);
						// Bundle.getInt returns 0 when the key is absent, so a missing STATE entry
						// falls into the failure branch.
						switch (bundle.getInt(ParserUtil.STATE)) {
						case 1:
						case 2:
							callBack.result(response, true, request);
							break;
						case 0:
						case -1:
							callBack.result(response, false, request);
							break;
						case -2:
							callBack.conflict();
							break;
						// For any other state, neither callback runs, and the caller is never told
						// the request finished.
						default:
							break;
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						Toast.makeText(context, "请检查网络", Toast.LENGTH_SHORT)
								.show();
						// An empty string is delivered here, so listeners must cope with "" when
						// success is false.
						callBack.result("", false, request);
					}
				}) {
			@Override
			protected Response<String> parseNetworkResponse(
					NetworkResponse response) {
				Response<String> responseResult;
				try {
					// 设置Response的编码，使其支持中文
					String utf8String = new String(response.data, "UTF-8");
					responseResult = Response
							.success(utf8String,
									HttpHeaderParser
											.parseCacheHeaders(response));
				} catch (UnsupportedEncodingException e) {
					responseResult = Response.error(new ParseError(e));
				} catch (Exception je) {
					// Any other failure is wrapped as a ParseError, which Volley delivers to the
					// error listener above, so it ends in the toast path.
					responseResult = Response.error(new ParseError(je));
				}
				return responseResult;
			}

			@Override
			protected String getParamsEncoding() {
				return ENCODED_TYPE;
			}
		};
		// 设置请求的超时和重试次数
		stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
		// By now the request has an 8000 ms timeout and one retry. With a multiplier of 1.0,
		// Volley's policy raises the timeout to 8000 + 8000 × 1.0 = 16000 ms for the retry.
		MyApplication.getInstance().addToRequestQueue(stringRequest);
	}

	/****
	 * http post 请求
	 * @param context
     * 上下文
     * @param url
     * 请求地址
	 * @param params
     * 请求参数
	 * @param callBack
     * 请求结果回调接口
	 * @param request
     * 请求标识(个别接口备用)
	 */
	public static void requestPost(final Context context, final String url,
			final Map<String, String> params, final RequestListener callBack,
			final int request) {
			// Only the URL passes through percent-escaping. The params map travels separately in
			// the body.
			String newUrl = Utf8URLencode(url);
			Log.e("url:", urlForLog(newUrl));
			StringRequest stringRequest = new StringRequest(
							Request.Method.POST, newUrl, new Response.Listener<String>() {
								@Override
								public void onResponse(String response) {
									Log.e("response:", response);
									Bundle bundle = ParserUtil
													.parserBase(response);
									switch (bundle.getInt(ParserUtil.STATE)) {
									case 1:
									case 2:
										callBack.result(response, true, request);
										break;
									case 0:
									case -1:
										callBack.result(response, false, request);
										break;
									case -2:
										callBack.conflict();
										break;
									default:
										break;
									}
								}
							}, new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									Toast.makeText(context, "请检查网络",
													Toast.LENGTH_SHORT).show();
									callBack.result("", false, request);
								}
							}) {
				@Override
				protected Map<String, String> getParams()
								throws AuthFailureError {
					// The caller's map is handed to Volley as is and encoded with
					// getParamsEncoding. A null or empty map produces no body.
					return params;
				}

				@Override
				protected String getParamsEncoding() {
					return ENCODED_TYPE;
				}

				@Override
				protected Response<String> parseNetworkResponse(
								NetworkResponse response) {
					Response<String> responseResult;
					try {
						// 设置Response的编码，使其支持中文
						String utf8String = new String(response.data, "UTF-8");
						responseResult = Response
										.success(utf8String, HttpHeaderParser
														.parseCacheHeaders(response));
					} catch (UnsupportedEncodingException e) {
						responseResult = Response.error(new ParseError(e));
					} catch (Exception je) {
						responseResult = Response.error(new ParseError(je));
					}
					return responseResult;
				}
			};
			// 设置请求的超时和重试次数
			stringRequest.setRetryPolicy(new DefaultRetryPolicy(8000, 1, 1.0f));
			// 执行请求
			MyApplication.getInstance().addToRequestQueue(stringRequest);

	}

	/**
	 * 日志中只保留接口路径(及首个参数r的接口名)，不输出账号、密码和token等参数
	 */
	private static String urlForLog(String url) {
		if (url == null) {
			return "null";
		}
		// If the URL has no '?', indexOf gives -1, so start becomes 0.
		int start = url.indexOf('?') + 1;
		// When the query starts with "r=", end is the first '&' after it. Otherwise end is the '?'
		// position, or -1 when there is no '?'.
		int end = url.startsWith("r=", start) ? url.indexOf('&', start) : start - 1;
		// For "…?r=default/login/doLogin&name=a", the log keeps "…?r=default/login/doLogin". The
		// whole URL is returned when end < 0, which happens when there is no '?' or when r= is
		// followed by no '&'.
		return end < 0 ? url : url.substring(0, end);
	}
	
	/**
     * 把URL中的中文转码成UTF-8
     */
	public static String Utf8URLencode(String text) {
		// If encoding throws, the original text is returned unchanged.
		String result = text;
		try {
			byte[] bs = result.getBytes("UTF-8");
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < bs.length; i++) {
				// Java bytes are signed. ASCII bytes are 0..127, while every byte of a multi-byte
				// UTF-8 character is negative. Masking with 0xFF maps those to 128..255, which
				// always gives two hex digits. For example, "中" (E4 B8 AD) becomes "%E4%B8%AD".
				if (bs[i] >= 0 && bs[i] <= 127) {
					sb.append((char) bs[i]);
				} else {
					sb.append("%" + Integer.toHexString(bs[i] & 0xFF).toUpperCase());
				}
			}
			result = sb.toString();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}

	/**
	 * 是否成功(状态为1或2)
	 */
	public static boolean isSuccess(String jsonStr) {
		// Malformed JSON, a missing STATE key, or a non-numeric STATE value all end in false.
		try {
			JSONObject obj = new JSONObject(jsonStr);
			if (obj.has(ParserUtil.STATE)) {
				int status = obj.getInt(ParserUtil.STATE);
				if (status == 1 || status == 2)
					return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}


}
