/*
 * Posts a caller-built multipart body to any URL on a small thread pool and reports the raw reply
 * to one listener. Callers build the body with a getPicEntity overload and pass it to uploadFile,
 * which queues upload. upload builds a fresh HTTP client with http and, when SSL setup succeeds,
 * https registered, sends the request and reads the whole reply. Any HTTP 200 counts as success
 * whatever the body says, while other statuses, a malformed URL and exceptions give null and
 * false. The listener and the timeouts are read when the request is sent, so changing them also
 * affects uploads still in the queue.
 */
package cn.dranoren.app.tnwy.util;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.Socket;
import java.net.URI;
import java.net.URISyntaxException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.CharArrayBuffer;

public class UploadFiletwo
{
    private static final String UPLOAD_FILE_TAG = "upload_file_info";
    private OnUploadFileForResultListener listener;
    /**
     * Static and shared by all instances. upload applies these after createHttpClient, so they
     * replace its 3000 ms settings.
     */
    private static int CONNECTION_TIME_OUT = 30000;
    private static int SOCKET_TIME_OUT = 30000;
    /**
     * Kept per instance, so each UploadFiletwo has its own limit of three threads.
     */
    private ExecutorService fixedThreadPool;

    public void setTimeOut(int CTO, int STO)
    {
        CONNECTION_TIME_OUT = CTO;
        SOCKET_TIME_OUT = STO;
    }

    /**
     * The pool is created lazily with 3 threads. At most three uploads run at once, and the rest
     * queue. Idle threads end after a minute, so an uploader no longer used keeps none. The
     * listener is called on a pool thread.
     */
    public void uploadFile(final String url, final MultipartEntityBuilder entity)
    {
        if (fixedThreadPool == null)
        {
            // The queue is unbounded, so execute never rejects a task for lack of capacity.
            ThreadPoolExecutor pool = new ThreadPoolExecutor(3, 3, 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
            pool.allowCoreThreadTimeOut(true);
            fixedThreadPool = pool;
        }
        fixedThreadPool.execute(new Runnable()
        {
            @Override
            public void run()
            {
                upload(url, entity);
            }
        });

    }

    private void upload(String url, MultipartEntityBuilder builder)
    {
        URI uri = null;
        try
        {
            uri = new URI(url);
        }
        catch (URISyntaxException e)
        {
            e.printStackTrace();
            // A malformed URL is reported as null and false at once, before any client is built.
            doWorkResult(null, false);
            return;
        }
        // The flag only changes createHttpClient's log line; the scheme registry it builds is the
        // same either way.
        boolean isHttps = uri.getScheme().toLowerCase().equals("https");
        HttpClient httpclient = createHttpClient(isHttps);
        // Applied after createHttpClient, so these static values, 30000 ms by default, override
        // its 3000 ms.
        HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), CONNECTION_TIME_OUT);
        HttpConnectionParams.setSoTimeout(httpclient.getParams(), SOCKET_TIME_OUT);
        try
        {
            HttpPost request = new HttpPost(uri);
            HttpEntity entity = builder.build();
            request.setEntity(entity);

            HttpResponse response = httpclient.execute(request);
            int statusCode = response.getStatusLine().getStatusCode();
            HttpEntity resEntity = response.getEntity();
            Log.i(UPLOAD_FILE_TAG, String.valueOf(statusCode));
            if (statusCode == HttpStatus.SC_OK)
            {
                int dataLen = (int) resEntity.getContentLength();
                // A negative length means the length is unknown. The buffer then starts at 4096
                // characters and grows as needed.
                dataLen = dataLen < 0 ? 4096 : dataLen;
                Reader isReader = new InputStreamReader(resEntity.getContent());
                CharArrayBuffer buffer = new CharArrayBuffer(dataLen);
                char[] hold = new char[1024];
                int l = 0;
                while ((l = isReader.read(hold)) != -1)
                {
                    buffer.append(hold, 0, l);
                }

                Log.e(UPLOAD_FILE_TAG, "content:" + buffer.toString() + url);

                // Success rests only on the 200 status; the body is passed on unparsed for the
                // caller to judge.
                doWorkResult(buffer.toString(), true);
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
            // Shutting down the manager on every path closes the per-upload client, so no
            // connection outlives its upload.
            httpclient.getConnectionManager().shutdown();
        }
    }

    private void doWorkResult(String content, boolean isUploadSuccess)
    {
        // Runs on the pool thread; with no listener set, the result is dropped.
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

    public MultipartEntityBuilder getPicEntity(File filePath)
    {
        // Sends a single file under the part name logo, with no text parts.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 上传一个文件
        builder.addBinaryBody("logo", filePath);
        return builder;
    }
    
    public MultipartEntityBuilder getPicEntity(File filePath,String uid,String token)
    {
        // Part names are photo, token and uid, with the file added first.
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // 上传一个文件
        builder.addBinaryBody("photo", filePath);
        builder.addTextBody("token", token);
        builder.addTextBody("uid", uid);
        return builder;
    }
    
    
    //上传多个文件
    public MultipartEntityBuilder getPicEntity(ArrayList<File> filePaths)
    {
        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        // Part indexes start at zero: three files give file[0], file[1] and file[2]. An empty list
        // gives a body with no parts.
        int count = 0;
        for (File file : filePaths)
        {
            builder.addBinaryBody("file[" + count + "]", file);
            count++ ;
        }
        return builder;
    }
    
    

    /**
     * Builds a client on a thread-safe connection manager with HTTP/1.1, a UTF-8 content charset
     * and 3000 ms timeouts that upload later overrides.
     */
    private static HttpClient createHttpClient(boolean isHttps)
    {
        Log.e(UPLOAD_FILE_TAG, "createHttpClient with " + (isHttps ? "https" : "http"));
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, 3000);
        HttpConnectionParams.setSoTimeout(params, 3000);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        SchemeRegistry sr = new SchemeRegistry();

        try
        {
            KeyStore ts = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty key store. It only satisfies the SSLSocketFactory
            // constructor, since the sockets come from the TLS context in SSLSocketFactoryEx.
            ts.load(null, null);
            SSLSocketFactoryEx sf = new SSLSocketFactoryEx(ts);
            sf.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

            sr.register(new Scheme("https", sf, 443));
            Log.e(UPLOAD_FILE_TAG, "registered with https>>>>>>>");
        }
        catch (Exception e)
        {
            // If SSL setup throws, https is not registered and only http is. An https upload then
            // throws in execute and is reported as null and false.
            e.printStackTrace();
        }
        // http on port 80 is registered on every call, after the https attempt.
        sr.register(new Scheme("http", PlainSocketFactory
                .getSocketFactory(), 80));
        Log.e(UPLOAD_FILE_TAG, "registered with http>>>>>>>>");
        ClientConnectionManager cm = new ThreadSafeClientConnManager(params, sr);

        return new DefaultHttpClient(cm, params);
    }

    /**
     * Overrides socket creation so that TLS sockets come from its own SSLContext rather than from
     * the key store passed to the constructor.
     */
    static class SSLSocketFactoryEx extends SSLSocketFactory
    {
        SSLContext sc = null;

        public SSLSocketFactoryEx(KeyStore ts) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, IOException, UnrecoverableKeyException
        {
            super(ts);
            // 使用系统默认的证书校验
            sc = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, trust managers and random source of
            // the installed providers.
            sc.init(null, null, null);
        }

        @Override
        public Socket createSocket() throws IOException
        {
            Log.e(UPLOAD_FILE_TAG,
                    "SSL++++++++SSLSocketFactoryEx::createSocket() with no params");
            return sc.getSocketFactory().createSocket();
        }

        /**
         * Layers TLS over a socket that is already connected, which the client uses for tunnelled
         * connections.
         */
        public Socket createSocket(Socket socket, String host, int port, boolean autoClose)
                throws IOException
        {
            Log.e(UPLOAD_FILE_TAG,
                    "SSL++++++++SSLSocketFactoryEx::createSocket() with socket and address");
            return sc.getSocketFactory().createSocket(socket, host, port, autoClose);
        }

        /**
         * Returns true for any socket passed in, without inspecting it.
         */
        @Override
        public boolean isSecure(Socket sock) throws IllegalArgumentException
        {
            return true;
        }
    }
}
