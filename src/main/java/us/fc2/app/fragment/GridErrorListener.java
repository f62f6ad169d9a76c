/*
 * On any Volley error for an app grid page, shows the empty state and clears the loading flag so
 * that scrolling can try again.
 */
package us.fc2.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;

class GridErrorListener implements Response.ErrorListener {

    final MyAppGridFragment fragment;

    GridErrorListener(MyAppGridFragment instance) {
        fragment = instance;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        fragment.showState(2);
        fragment.loading = false;
    }
}
