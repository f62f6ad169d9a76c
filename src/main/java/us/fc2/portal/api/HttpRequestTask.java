/*
 * Performs one HTTP round trip for client.request. It reads the URL, the headers and the params
 * from the request, then sends either a plain GET or a form-encoded POST over HttpsURLConnection.
 * It turns the reply into an ApiResponse according to its Content-Type. Results go to
 * client.notifySuccess, and failures go to client.notifyError with code 101, 107, 1001 or 1002.
 * client.readStream reads the reply body into a String.
 */
package us.fc2.portal.api;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * ApiRequestオブジェクトの情報を元にHTTPリクエストを組み立てて要求、レスポンスを解析してApiResponseに格納する。
 */
class HttpRequestTask implements Runnable {
    final ApiClient client;

    HttpRequestTask(final ApiClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        final String requestUrl = client.request.getUrl();
        // A null or empty URL ends the task before any connection is opened and is reported as
        // code 101.
        if(TextUtils.isEmpty(requestUrl)) {
            client.notifyError(101, "Invalid URL.");
            return;
        }

        Log.d("Fc2IdClient", "  Request url : " + requestUrl);

        try {
            final URL url = new URL(requestUrl);
            final HttpsURLConnection con;

            // The cast requires an https URL.
            con = (HttpsURLConnection)url.openConnection();
            // Connecting and reading each give up after 10 seconds; a timeout is an IOException
            // and is reported below as code 1001.
            con.setConnectTimeout(10000);
            con.setReadTimeout(10000);

            con.setUseCaches(false);
            con.setDoInput(true);

            // Entries from getHeaders() are sent as HTTP request headers, not in the body.
            final Map<String, String> headers = client.request.getHeaders();
            if(headers != null && !headers.isEmpty()) {
                for(Map.Entry<String, String> entry : headers.entrySet()) {
                    con.setRequestProperty(entry.getKey(), entry.getValue());
                }
            }

            // Entries from getParams() become the form-encoded POST body. A null or empty map
            // leaves the request as a body-less GET.
            Map<String, String> requestParams =  client.request.getParams();
            if(requestParams != null && !requestParams.isEmpty()) {
                final StringBuilder requestString = new StringBuilder();

                for(Map.Entry<String, String> entry : requestParams.entrySet()) {
                    // The '&' goes between pairs but not before the first. For example, {a=1, b=x
                    // y} gives a=1&b=x+y. Pair order follows the map's iteration order.
                    if(requestString.length() != 0) {
                        requestString.append('&');
                    }

                    requestString.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
                    requestString.append('=');
                    // String.valueOf turns a null value into the text "null" instead of failing.
                    requestString.append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
                }

                // Output mode and the method must be set before getOutputStream connects.
                con.setDoOutput(true);

                con.setRequestMethod("POST");
                con.addRequestProperty("Content-Type","application/x-www-form-urlencoded");

                final DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                wr.write(requestString.toString().getBytes());

                // Closing the stream completes the body before the status is read.
                wr.close();

                // 本文にはパスワード等が含まれるため、パラメータ名のみ出力する。
                Log.d("Fc2IdClient", "  Post params : " + requestParams.keySet());
            }

            // getResponseCode sends the request if it has not been sent yet, then blocks until the
            // status line arrives.
            final int responseCode = con.getResponseCode();
            Log.d("Fc2IdClient", "  Status : " + responseCode);
            final String contentType = con.getContentType();
            final InputStream is;

            // Only 200 and 201 read the normal stream. Any other status, including 302, reads the
            // error stream, which can be null when there is no body.
            if(responseCode == HttpURLConnection.HTTP_OK
                    || responseCode == HttpURLConnection.HTTP_CREATED) {
                is = con.getInputStream();
            } else {
                is = con.getErrorStream();
            }


            // A missing Content-Type is also parsed as JSON. A parse failure or an empty body is
            // reported as code 1002.
            if(contentType == null || contentType.contains("application/json")) {
                final String jsonString = client.readStream(is);
                // The body holds the tokens, so it is not logged.
                Log.v("Fc2IdClient", "application/json response");

                final Gson gson = new Gson();
                // Gson fills ApiResponse from the JSON fields. Malformed JSON throws
                // JsonSyntaxException, a JsonParseException subclass, which is caught below as
                // code 1002.
                final ApiResponse result = gson.fromJson(jsonString, ApiResponse.class);
                // An empty body parses to null and is reported as a parse failure.
                if(result == null) {
                    throw new JsonParseException("Empty response");
                }
                // Keeps the unparsed body next to the parsed fields.
                result.setRawText(jsonString);

                // The status code is not passed on, so a 400 reply with a JSON body also arrives
                // through notifySuccess.
                client.notifySuccess(result);

            } else if(contentType != null && contentType.contains("text/html")) {
                // An HTML reply is never parsed; its body is kept only as raw text.
                Log.v("Fc2IdClient", "text/html response");
                final ApiResponse result = new ApiResponse();
                result.setRawText(client.readStream(is));

                if(responseCode == HttpURLConnection.HTTP_MOVED_TEMP) {
                    // 302はログイン失敗として扱う。
                    result.addError(107, "Login Failed,email / password is not correct.");
                }
                client.notifySuccess(result);

            } else {
                // Any other type, such as text/plain, ends as code 107 whatever the status is.
                Log.e("Fc2IdClient", "  Status Code : " + responseCode);
                client.notifyError(107, "Response Error.");
            }

        } catch (IOException e) {
            // Also covers MalformedURLException from new URL and the encoding exception from
            // URLEncoder, since both are IOExceptions.
            e.printStackTrace();
            client.notifyError(1001, "IOException");

        } catch (JsonParseException e) {
            e.printStackTrace();
            client.notifyError(1002, "JsonParseException");
        }
    }
}
