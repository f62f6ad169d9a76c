/*
 * Lets the user write a comment with a star rating for one app and post it to the server. The app
 * ID comes from the fragment arguments. The send menu action reads the text field and the rating
 * bar and queues a POST request. Its success and error answers go to CommentPostListener and
 * CommentErrorListener, which call back into showErrorDialog and closeEditor; that is why those
 * two methods are package-visible.
 */
package us.fc2.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RatingBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.AttachedActivityFragment;

public class CommentEditorFragment extends AttachedActivityFragment {

    private long appId;
    /**
     * Both listeners hold this fragment and are reused for every post made from it.
     */
    private Response.Listener<String> successListener = new CommentPostListener(this);

    private Response.ErrorListener errorListener = new CommentErrorListener(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d("CommentEditorFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");

        View view = inflater.inflate(R.layout.fragment_review, container, false);
        // Without this call onCreateOptionsMenu is not called, and the send action never appears.
        setHasOptionsMenu(true);
        // The arguments must exist, or this call throws. A missing "appId" key yields 0.
        appId = getArguments().getLong("appId");

        // Show toolbar title.
        getActivity().setTitle(R.string.write_review);

        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("CommentEditorFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }



    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.fragment_review, menu);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_now:
                String comment = getCommentText();
                float rating = getRating();
                // The text and rating are sent as they were read; this method applies no checks to
                // them.
                postComment(appId, comment, rating);
                break;
        }

        return super.onOptionsItemSelected(item);
    }


    final void showErrorDialog(int messageId) {
        // Builds a dialog with an empty title and the given message. It is shown on the child
        // fragment manager, so it belongs to this editor.
        AlertDialogFragment fragment = AlertDialogFragment.create("", getString(messageId), 0);
        fragment.setPositiveButton(R.string.close, new DismissDialogListener(this));
        fragment.show(getChildFragmentManager(), "");

    }


    final void closeEditor() {
        FragmentManager manager = getFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.remove(this);
        transaction.commit();
        // Removes this fragment, then pops the top back stack entry at once instead of queuing the
        // pop.
        manager.popBackStackImmediate();
    }


    private String getCommentText() {
        String comment = "";
        View rootView = getView();
        // Returns an empty string when the view no longer exists.
        if (rootView != null) {
            EditText commentEdit = (EditText) rootView.findViewById(R.id.field_comment);
            comment = commentEdit.getText().toString();
        }

        return comment;
    }


    private float getRating() {
        float rating = 0;
        View rootView = getView();
        // The rating stays 0 when the view no longer exists.
        if (rootView != null) {
            RatingBar bar = (RatingBar) rootView.findViewById(R.id.rating_bar);
            rating = bar.getRating();
        }

        return rating;
    }


    private void postComment(long appId, String comment, float rating) {

        // The URL carries only m=put_comment and the current language. The comment fields travel
        // in the POST body.
        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "put_comment");
        builder.appendQueryParameter("lang", AppStore.getLanguage());
        String requestUrl = builder.build().toString();

        AppsRequest request =
                new AppsRequest(
                        Request.Method.POST,
                        requestUrl,
                        successListener,
                        errorListener,
                        getActivity());

        // Set parameters.
        request.putParam("app_id", String.valueOf(appId));
        request.putParam("app_comment", comment);
        // String.valueOf keeps the decimal part of a float, so 4 stars is sent as "4.0" and three
        // and a half as "3.5".
        request.putParam("app_rate", String.valueOf(rating));
        request.addUserInfo();

        // The shared queue passes the answer to successListener or errorListener.
        AppStore.requestQueue.add(request);
    }

}
