package us.fc2.portal.api;

import android.os.Handler;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The Handler is created with the client, so the client must be built on a thread with a Looper.
 * Deliveries are posted back to that thread.
 */
public class ApiClient {
    
    ApiRequest request;
    ApiCallback callback;
    
    private Handler handler = new Handler();
    private Runnable worker = new HttpRequestTask(this);
    
    public ApiClient() {
        
    }

    /**
     * Each call runs on a client of its own, so a later call can't replace the request or callback
     * of one that is still running.
     */
    public void execute(ApiRequest r, ApiCallback c) {
        ApiClient call = new ApiClient();
        call.request = r;
        call.callback = c;
        
        call.start();
    }
    
    private void start() {
        new Thread(worker).start();
    }
    
    /**
     * Reads 512-char chunks until end of stream; a missing stream reads as "". An IOException
     * goes to the caller, and the stream is not closed here.
     */
    String readStream(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        InputStreamReader isr = new InputStreamReader(in);
        StringBuilder sb = new StringBuilder();
        final char[] buffer = new char[0x200];
        int readSize = 0;
        try {
            while ((readSize = isr.read(buffer)) >= 0) {
                sb.append(buffer, 0, readSize);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        return sb.toString();
    }

    /**
     * Without a callback, the result is dropped.
     */
    void notifySuccess(ApiResponse response) {
        if (callback != null) {
            handler.post(new ResponseDeliverer(this, response));
        }
    }
    
    void notifyError(int code, String message) {
        if (callback != null) {
            handler.post(new ErrorDeliverer(this, code, message));
        }
    }
}
