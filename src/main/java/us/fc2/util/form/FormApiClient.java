/*
 * Posts a FormRequest as JSON over HttpURLConnection on a new thread and delivers a FormResponse
 * to a FormCallback through a Handler. submit copies the request and callback into a fresh client
 * and starts that client's FormRequestTask. The task calls sendPost, then parseResponse, then
 * deliverResult or deliverError. The request and callback fields are set on the calling thread and
 * read on the worker. A client's Handler is created when the client is constructed, inside submit,
 * so results go to the looper of the calling thread, which must have one.
 */
package us.fc2.util.form;

import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FormApiClient {
	/**
	 * Bound to the looper of the constructing thread; DeliverResultTask and DeliverErrorTask are
	 * posted to it.
	 */
	private Handler handler = new Handler();

	/**
	 * Each submit runs on a client of its own, whose thread reads that client's request and
	 * callback.
	 */
	private Runnable requestTask = new FormRequestTask(this);

	/**
	 * Package-private so FormRequestTask and the deliver tasks can read them. They are set in
	 * submit before the thread starts, and Thread.start makes those writes visible to the worker.
	 */
	FormRequest request;
	FormCallback callback;

	/**
	 * フォーム投稿 REST API を呼び出します。
	 * 
	 * @param request
	 *            POST リクエストパラメータ
	 * @param callback
	 *            コールバックインターフェイス
	 */
	public void submit(@NonNull FormRequest request, @Nullable FormCallback callback) {
		Log.d("FormApi", "+ post(FormRequest, PostCallback)");

		// The new client's requestTask already holds that client, so startRequest runs the worker
		// against call's fields, not against the fields of the receiving client.
		FormApiClient call = new FormApiClient();
		call.request = request;
		call.callback = callback;

		call.startRequest();
	}

	/**
	 * FormData を投稿するリクエストを非同期で投げる Runnable を実行するスレッドを開始します。
	 */
	private void startRequest() {
		new Thread(requestTask).start();
	}

	/**
	 * 指定したアドレスにデータをPostします。
	 * 
	 * @param url
	 *            送信先URL
	 * @return {@link HttpResponse} インスタンス
	 * @throws IOException
	 *             Post 送信エラー
	 * @throws JSONException
	 *             リクエストの JSON 変換エラー
	 */
	HttpResponse sendPost(String url) throws IOException, JSONException {
		URL urlObj = new URL(url);
		HttpURLConnection connection = (HttpURLConnection) urlObj.openConnection();
		// Connect and read each time out after 10,000 ms. A timeout surfaces as an IOException,
		// which FormRequestTask reports as code 10.
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(10000);
		connection.setUseCaches(false);
		connection.setDoInput(true);

		String postBody = request.toJson();
		Log.d("FormApi", "post body : " + postBody);
		byte[] postBodyBytes = postBody.getBytes();

		connection.setDoOutput(true);
		connection.setRequestMethod("POST"); // Post
		connection.setInstanceFollowRedirects(true); // Follow Forward
		connection.addRequestProperty("Content-Type",
				"application/json; charset=utf-8"); // Content-Type

		// Writing the body sends the request; the stream is closed before the response code is
		// read.
		DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());
		outputStream.write(postBodyBytes);
		outputStream.close();

		ProtocolVersion ver = new ProtocolVersion("HTTP", 1, 1);
		// getResponseCode returns -1 when the reply is not valid HTTP. That case is turned into an
		// IOException, so the caller treats it as a transport failure.
		if (connection.getResponseCode() == -1) {
			throw new IOException("Could not retrieve response code from HttpUrlConnection.");
		}

		// Rebuilds the reply as an Apache HttpResponse with a fixed HTTP/1.1 status line, the
		// connection's body entity and each named header. A header with several values becomes
		// several headers.
		BasicStatusLine sl = new BasicStatusLine(ver, connection.getResponseCode(), connection.getResponseMessage());
		BasicHttpResponse response = new BasicHttpResponse(sl);
		response.setEntity(toEntity(connection));

		for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
			// HttpURLConnection stores the status line under a null key in getHeaderFields, so
			// that entry is skipped here.
			if (header.getKey() != null) {
				for (String value : header.getValue()) {
					response.addHeader(new BasicHeader(header.getKey(), value));
				}
			}
		}

		return response;
	}

	/**
	 * With no callback the result is dropped. Otherwise it is posted, so the callback runs on the
	 * handler's thread rather than on the worker.
	 */
	void deliverResult(FormResponse result) {
		if (callback != null) {
			handler.post(new DeliverResultTask(this, result));
		}
	}

	void deliverError(int code, String message) {
		if (callback != null) {
			handler.post(new DeliverErrorTask(this, code, message));
		}
	}

	/**
	 * {@link HttpResponse} オブジェクトを取り出します。
	 * 
	 * @param response
	 *            HttpResponse
	 * @return FormResponse オブジェクト
	 * @throws IOException
	 *             EntityUtils 取り出しエラー
	 * @throws ParseException
	 *             Json のパースエラー
	 * @throws JSONException
	 *             Json Key-Value Parse Error
	 */
	FormResponse parseResponse(HttpResponse response) throws IOException, JSONException {
		// EntityUtils.toString reads the whole body as UTF-8 and returns null when the entity has
		// no content stream.
		String json = EntityUtils.toString(response.getEntity(), "UTF-8");
		Log.d("FormApi", String.valueOf(json));
		// A reply without a body has no content to parse.
		if (json == null) {
			throw new JSONException("No response body");
		}

		// The body must be a JSON object with "code" and "message". For example,
		// {"code":"0","message":"ok"} gives FormResponse(0, "ok"). A missing key throws
		// JSONException, and a non-numeric code throws NumberFormatException.
		JSONObject obj = new JSONObject(json);

		int code = Integer.parseInt(obj.getString("code"));
		String mes = obj.getString("message");

		return new FormResponse(code, mes);
	}

	private static HttpEntity toEntity(HttpURLConnection conn) {
		BasicHttpEntity entity = new BasicHttpEntity();

		InputStream inputStream;
		try {
			// An HTTP error status makes getInputStream throw, so the error stream is read
			// instead, and the body of a 4xx or 5xx reply still reaches parseResponse.
			inputStream = conn.getInputStream();
		} catch (IOException e) {
			inputStream = conn.getErrorStream();
		}

		entity.setContent(inputStream);
		entity.setContentLength(conn.getContentLength());
		entity.setContentEncoding(conn.getContentEncoding());
		entity.setContentType(conn.getContentType());

		return entity;
	}
}
