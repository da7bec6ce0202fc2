/*
 * Adapts the loopj asynchronous HTTP library to the game's core client interface. Each request
 * method posts its work to the launcher's UI thread, turns the header map into an array of
 * BasicHeader, and sends the request with a wrapper handler. The wrapper forwards only the status
 * code and body to the core handler and drops the response headers. Image requests use a second
 * wrapper that decodes the body as a bitmap and re-encodes it as PNG before reporting success.
 * Each instance owns its own loopj client, configured once in the constructor with retries turned
 * off.
 */
package com.velmetor.donutparty;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.velmetor.donutparty.core.IAsyncHttpClient;
import com.velmetor.donutparty.core.IAsyncHttpResponseHandler;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;

public class AndroidAsyncHttpClient implements IAsyncHttpClient {
    
    /**
     * Bridges loopj callbacks to the core handler, passing status and body through unchanged; with
     * a null core handler every response is silently discarded.
     */
    private class ResponseHandlerWrapper extends AsyncHttpResponseHandler {
        
        private IAsyncHttpResponseHandler mResponseHandler;
        
        public ResponseHandlerWrapper(IAsyncHttpResponseHandler responseHandler) {
            mResponseHandler = responseHandler;
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            if (mResponseHandler != null) {
                mResponseHandler.onFailure(statusCode, response, e);
            }
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (mResponseHandler != null) {
                mResponseHandler.onSuccess(statusCode, response);
            }
        }
    }
    
    /**
     * Same bridging as ResponseHandlerWrapper, except that a successful body must decode as a
     * bitmap and is handed on as freshly encoded PNG bytes.
     */
    private class ImageResponseHandlerWrapper extends AsyncHttpResponseHandler {
        
        private IAsyncHttpResponseHandler mResponseHandler;
        
        public ImageResponseHandlerWrapper(IAsyncHttpResponseHandler responseHandler) {
            mResponseHandler = responseHandler;
        }
        
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] response, Throwable e) {
            if (mResponseHandler != null) {
                mResponseHandler.onFailure(statusCode, response, e);
            }
        }
        
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
            if (mResponseHandler != null) {
                Bitmap bitmap = BitmapFactory.decodeByteArray(response, 0, response.length);
                // A body that is not an image, such as an error page, is reported as a failure.
                if (bitmap == null) {
                    mResponseHandler.onFailure(statusCode, response, null);
                    return;
                }
                ByteArrayOutputStream baos = null;
                // Starting size is two bytes per pixel; for example a 100x50 image starts at 10000
                // bytes.
                int initialBufferSize = bitmap.getWidth() * bitmap.getHeight() * 2;
                // Re-encode as PNG, growing the buffer whenever compression fails
                for (int i = 0; i <= 11; i++) {
                    baos = new ByteArrayOutputStream(initialBufferSize);
                    // PNG is lossless, so the quality argument of 0 has no effect on the output.
                    if (bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos)) {
                        break;
                    }
                    // Each failed attempt grows the buffer by half, so 10000 becomes 15000, then
                    // 22500; the loop makes at most twelve attempts.
                    initialBufferSize = (initialBufferSize * 3) / 2;
                }
                
                byte[] imageBuffer = null;
                if (baos != null) {
                    imageBuffer = baos.toByteArray();
                }
                mResponseHandler.onSuccess(statusCode, imageBuffer);
            }
        }
    }
    
    private AsyncHttpClient mClient;
    private AndroidLauncher mLauncher;
    
    public AndroidAsyncHttpClient(AndroidLauncher launcher) {
        mLauncher = launcher;
        mClient = new AsyncHttpClient();
        // Zero retries means a failed request reaches onFailure after a single attempt.
        mClient.setMaxRetriesAndTimeout(0, 10000);
        
        // The Apache client parameter lets a redirect chain revisit a URL it has already seen
        // instead of failing it as a circular redirect.
        mClient.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);
    }
    
    @Override
    public void get(final String url, final HashMap<String, String> headers, final IAsyncHttpResponseHandler responseHandler) {
        // The handler is created inside run, on the UI thread, so loopj delivers its callbacks
        // back on that thread.
        mLauncher.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Header[] requestHeaders = null;
                if (headers != null && !headers.isEmpty()) {
                    // The array is sized to the entry count and counter fills each slot in
                    // iteration order; with a null or empty map requestHeaders stays null and only
                    // loopj's default headers are sent.
                    requestHeaders = new Header[headers.keySet().size()];
                    int counter = 0;
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        requestHeaders[counter] = new BasicHeader(header.getKey(), header.getValue());
                        ++counter;
                    }
                }
                
                mClient.get(mLauncher.getBaseContext(), url, requestHeaders, null, new ResponseHandlerWrapper(responseHandler));
            }
        });
    }
    
    @Override
    public void getImage(final String url, final IAsyncHttpResponseHandler responseHandler) {
        mLauncher.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
               
                // No custom headers are sent for image downloads.
                mClient.get(mLauncher.getBaseContext(), url, new ImageResponseHandlerWrapper(responseHandler));
            }
        });
    }
    
    @Override
    public void post(final String url, final HashMap<String, String> headers, final String contentType, final String body, final IAsyncHttpResponseHandler responseHandler) {
        mLauncher.runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                Header[] requestHeaders = null;
                
                // The body is encoded with the platform default charset, which is UTF-8 on
                // Android; a null body throws here, on the UI thread.
                ByteArrayEntity bodyEntity = new ByteArrayEntity(body.getBytes());
                bodyEntity.setContentType(contentType);

                if (headers != null && !headers.isEmpty()) {
                    requestHeaders = new Header[headers.keySet().size()];
                    int counter = 0;
                    for (Map.Entry<String, String> header : headers.entrySet()) {
                        requestHeaders[counter] = new BasicHeader(header.getKey(), header.getValue());
                        ++counter;
                    }
                }
                
                // loopj ignores a content type passed beside an entity, so it is set on the entity
                // above; a Content-Type in the headers map still takes precedence.
                mClient.post(mLauncher.getBaseContext(), url, requestHeaders, bodyEntity, null, new ResponseHandlerWrapper(responseHandler));
            }
        });
    }
}
