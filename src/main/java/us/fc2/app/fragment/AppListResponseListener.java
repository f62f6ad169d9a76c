/*
 * Handles each page reply to the app grid request. It first clears the loading flag. A body with
 * error_code leads to either a sign-in dialog or a message dialog; otherwise the parsed apps are
 * appended to the grid adapter and the pagination is recorded. It writes MyAppGridFragment's
 * loading, totalPages and currentPage, which GridScrollListener reads to decide whether to fetch
 * another page.
 */
package us.fc2.app.fragment;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.google.gson.Gson;

import java.util.List;

import us.fc2.app.R;
import us.fc2.app.model.App;
import us.fc2.app.model.AppList;
import us.fc2.app.model.CommonApiResponse;
import us.fc2.app.model.Pagination;

class AppListResponseListener implements Response.Listener<String> {

    final MyAppGridFragment fragment;

    AppListResponseListener(MyAppGridFragment instance) {
        fragment = instance;
    }

    @Override
    public void onResponse(String response) {
        Log.d("MyAppGridFragment", "+ onResponse(String)");
        Log.d("MyAppGridFragment", response);

        // Cleared first so every outcome, early returns included, lets scrolling request again.
        fragment.loading = false;

        if (TextUtils.isEmpty(response)) {
            Log.e("MyAppGridFragment", "  response is empty");
            fragment.showState(2);
            return;
        }

        Gson gson = new Gson();

        // A plain substring test picks this path, so any body that contains error_code anywhere is
        // parsed as CommonApiResponse and not as an app list.
        if (response.contains("error_code")) {
            CommonApiResponse apiResponse = gson.fromJson(response, CommonApiResponse.class);
            if (apiResponse.hasError()) {
                if (apiResponse.isAuthorizationError()) {
                    SignInDialogFragment dialog = SignInDialogFragment.newInstance();
                    // Cancelling this dialog is what finally shows the empty state, through
                    // AuthCancelListener.
                    dialog.setOnCancelListener(new AuthCancelListener(this));
                    if (fragment.getActivity() != null && !fragment.getActivity().isFinishing()) {
                        dialog.show(fragment.getChildFragmentManager(), "");
                    }
                } else if (fragment.getActivity() != null) {
                    fragment.showMessageDialog(R.string.error_cannot_get_the_data);
                }
            }
            // Only the sign-in dialog keeps the spinner, until it is cancelled.
            if (!apiResponse.isAuthorizationError()) {
                fragment.showState(2);
            }
            return;
        }

        // The grid is only added to and never cleared here; onRefresh clears it before asking for
        // page 1.
        AppList appList = gson.fromJson(response, AppList.class);
        List<App> apps = appList.getApps();

        if (apps == null || apps.isEmpty()) {
            // A later page without apps keeps the apps already shown.
            fragment.showState(fragment.gridAdapter.isEmpty() ? 2 : 0);
        } else {
            fragment.gridAdapter.addApps(apps);
            fragment.gridAdapter.notifyDataSetChanged();
            fragment.showState(0);
        }

        // Values are replaced only when pagination is present. For example, total 3 with current 2
        // allows one more page, while a missing pagination keeps the old values.
        Pagination pagination = appList.getPagination();
        if (pagination != null) {
            fragment.totalPages = pagination.getTotalPage();
            fragment.currentPage = pagination.getCurrentPage();
        }
    }
}
