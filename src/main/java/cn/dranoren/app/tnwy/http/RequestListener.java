/*
 * Receives RequestManager outcomes: response body, success flag and request id, or a conflict.
 */
package cn.dranoren.app.tnwy.http;

/**
 * 描述: HTTP请求回调接口<br>
 */
public interface RequestListener {
	public void result(String result,boolean success,int request);
	
	public void conflict();
}
