/*
 * Reacts to a failed network request from the detail screen by showing the cannot-get-data error
 * dialog and turning installing back on, so the user can try again.
 */
package us.fc2.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class AppErrorListener implements Response.ErrorListener {
    final AppDetailActivity activity;

    AppErrorListener(AppDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        activity.showErrorDialog(R.string.error_cannot_get_the_data);
        activity.setInstallEnabled(true);
    }
}
