/*
 * Uploads a bitmap as a PNG to the photo endpoint, together with the stored user's uid, token and
 * name, and then reports the server's reply. uploadImg saves the image to a file and runs upload
 * on a new thread, so the listener is called on that thread, not on the main thread. A reply
 * counts as success only when the HTTP status is 200 and the parsed state equals 1. Otherwise the
 * listener gets false, with the body, or null after an HTTP or I/O failure.
 */
package cn.dranoren.app.tnwy.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;

import cn.dranoren.app.tnwy.http.HttpUrlConfig;
import cn.dranoren.app.tnwy.http.ParserUtil;

import java.io.File;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.CharArrayBuffer;

public class UploadFile
{
    private static final String UPLOAD_FILE_TAG = "upload_file_info";
    private OnUploadFileForResultListener listener;
    
    /**
     * Static, so setTimeOut changes the timeouts for every instance and every later upload.
     */
    private static int CONNECTION_TIME_OUT = 30000;
    private static int SOCKET_TIME_OUT = 30000;
    /**
     * Public and static, and overwritten with HttpUrlConfig.UPDATEPHOTO on each upload, so any
     * value set from outside is replaced.
     */
    public static String TUPIAN_URL;// 上传图片的URL
    
    
	  /**
	   * uploadImg sets this before its thread starts, and upload reads it for the user data, so
	   * upload depends on uploadImg having run.
	   */
	  private Context context;  
    public void setTimeOut(int CTO, int STO)
    {
        CONNECTION_TIME_OUT = CTO;
        SOCKET_TIME_OUT = STO;
    }
    
	//上传的类型：注册1；修改2
	public static String TYPE_REGIST = "1";
	/**
	 * Passed in as uploadImg's type argument and sent unchanged as the type part.
	 */
	public static String TYPE_UPDATE= "2";
    
    //上传图片的方法
    public void uploadImg(final Context context, final Bitmap bitmap, final String type){
    	this.context = context;
    	new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Encoding and saving run on the worker thread, which keeps bitmap compression off
				// the caller's thread.
				File file = FileOperation.saveImg(context, ImageOperate.getBitmapByte(bitmap, "png"));
				upload(file,type);
			}
		}).start();
    }
    
    
    private void upload(File file, String type){
    	DefaultHttpClient httpclient = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), SOCKET_TIME_OUT);
    	try
        {
            TUPIAN_URL =HttpUrlConfig.UPDATEPHOTO;
			URI uri = new URI(TUPIAN_URL);
            HttpPost request = new HttpPost(uri);
            
    		MultipartEntity reqEntity = new MultipartEntity();

			FileBody fb = new FileBody(file);
			
			StringBody type_s = new StringBody(type);
			// Each init call builds a new UserInfoUtil over the same preferences file, so these
			// reads all see the stored profile.
			StringBody uid_s = new StringBody(UserInfoUtil.init(context).getUserInfo().getUid());
			StringBody userToken_s = new StringBody(UserInfoUtil.init(context).getUserInfo().getUsertoken());
			// The telephone part carries the stored name value, not the telephone key.
			StringBody telephone = new StringBody(UserInfoUtil.init(context).getUserInfo().getName());
			
			reqEntity.addPart("type", type_s);
			reqEntity.addPart("uid", uid_s);
			reqEntity.addPart("token", userToken_s);
			reqEntity.addPart("img", fb);
			reqEntity.addPart("telephone",telephone);

            request.setEntity(reqEntity);
            
            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity resEntity = response.getEntity();
            Log.i(UPLOAD_FILE_TAG, String.valueOf(statusCode));
            if (statusCode == HttpStatus.SC_OK)
            {
                int dataLen = (int) resEntity.getContentLength();
                // A negative length means the length is unknown. In that case 4096 is only the
                // buffer's starting capacity, and the buffer grows as text is appended.
                dataLen = dataLen < 0 ? 4096 : dataLen;
                // No charset is given, so the reply is decoded with the platform default.
                Reader isReader = new InputStreamReader(resEntity
                        .getContent());
                CharArrayBuffer buffer = new CharArrayBuffer(dataLen);
                char[] hold = new char[1024];
                int l = 0;
                while ((l = isReader.read(hold)) != -1)
                {
                    buffer.append(hold, 0, l);
                }
                
                Log.e(UPLOAD_FILE_TAG, "content:" + buffer.toString());
                
                Bundle bd = ParserUtil.parserUpdatePhoto(buffer.toString());
                // The bundle must hold STATE and STATE must equal 1. A reply without STATE is
                // reported as a failure, with its body.
                if(bd.containsKey(ParserUtil.STATE) && bd.getInt(ParserUtil.STATE)==1){
                	doWorkResult(buffer.toString(), true);
                }else{
                	doWorkResult(buffer.toString(), false);
                }
            }
            else
            {
                doWorkResult(null, false);
            }
        }
        catch (Exception e)
        {
            Log.e(UPLOAD_FILE_TAG, e.toString());
            doWorkResult(null, false);
        }
        finally
        {
            // Runs on every path and releases the client's connections; each upload builds its own
            // client.
            httpclient.getConnectionManager().shutdown();
        }
    }
    
    private void doWorkResult(String content, boolean isUploadSuccess)
    {
        // A result that arrives after removeListener, or with no listener set, is dropped.
        if (listener != null)
        {
            listener.onResultListener(content, isUploadSuccess);
        }
    }
    
    public void setListener(OnUploadFileForResultListener listener)
    {
        this.listener = listener;
    }
    
    public void removeListener()
    {
        listener = null;
    }
    
    public interface OnUploadFileForResultListener
    {
        public void onResultListener(String data, boolean isUploadSuccess);
    }
}
