/*
 * Runs one form post on a worker thread: it picks the URL, sends the request, parses the reply and
 * hands the outcome to the owning client. Each caught failure type maps to its own error code
 * through deliverError: 10 for I/O, 11 for parse and 12 for JSON problems.
 */
package us.fc2.util.form;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.json.JSONException;

class FormRequestTask implements Runnable {
	private final FormApiClient owner;

	FormRequestTask(FormApiClient owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		String url = owner.request.getUrl();
		// An empty URL from the request falls back to the default post address.
		if (TextUtils.isEmpty(url)) {
			url = "https://form.example/api/textForm/post/";
		}
		Log.d("FormApi", "request url : " + url);

		try {
			final HttpResponse response = owner.sendPost(url);

			// Json のパース
			final FormResponse result = owner.parseResponse(response);

			owner.deliverResult(result);
		} catch (IOException e) {
			owner.deliverError(10, e.getLocalizedMessage());
		} catch (ParseException e) {
			owner.deliverError(11, e.getLocalizedMessage());
		} catch (JSONException e) {
			owner.deliverError(12, e.getLocalizedMessage());
		}
	}
}
