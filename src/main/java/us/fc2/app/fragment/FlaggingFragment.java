/*
 * Shows a report form for one app, looked up by the "appId" argument, and posts the user's message
 * to the API. onViewCreated reads the app, fills in the icon, title and publisher, and enables the
 * form; without arguments the fragment removes itself. The send menu item calls submitReport. It
 * checks the message, builds a POST carrying the app id and a body with the chosen objection, app
 * details and device details, queues it and shows the progress bar. FlaggingResponseListener and
 * FlaggingErrorListener finish the round trip by clearing the sending flag, reporting the outcome
 * and restoring the form.
 */
package us.fc2.app.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageLoader;

import us.fc2.app.AppStore;
import us.fc2.app.R;
import us.fc2.app.data.AppHelper;
import us.fc2.app.model.App;
import us.fc2.app.model.AppsRequest;
import us.fc2.util.AlertDialogFragment;
import us.fc2.util.form.DeviceInfo;

/**
 * 通報フォームを表示するためのフラグメント
 *
 */
public class FlaggingFragment extends Fragment {

    /**
     * Set in onViewCreated from the appId argument; read by bindApp and submitReport.
     */
    private App app;
    /**
     * Recreated with each new view and used only by bindApp to load the icon.
     */
    private ImageLoader imageLoader;

    /** 現在送信中であるか(多重送信の抑止の為のフラグ) */
    boolean sending = false;
    //----------------------------------------------------------------------
    // Volley
    //----------------------------------------------------------------------
    private Response.Listener<String> responseListener
            = new FlaggingResponseListener(this);

    /**
     * Both callbacks reset sending and call setLoading(FORM_VIEW) on this fragment, so the form is
     * usable again after any outcome.
     */
    private Response.ErrorListener errorListener = new FlaggingErrorListener(this);

    //region# Override Methods

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The options menu must be enabled for onCreateOptionsMenu to run and the send item to
        // appear.
        setHasOptionsMenu(true);
        final View rootView = inflater.inflate(R.layout.fragment_flagging,
                container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Built for each new view on the shared AppStore.requestQueue, with AppStore.bitmapCache
        // passed as the loader's image cache.
        imageLoader = new ImageLoader(
                AppStore.requestQueue, AppStore.bitmapCache);

        Bundle args = getArguments();
        if (args != null) {
            // getLong yields 0 when "appId" is absent from a non-null bundle.
            final long appId = args.getLong("appId");
            //------------------------------------------------------------------
            // App情報を取得し画面に描画
            //------------------------------------------------------------------
            app = AppHelper.getAppById(getActivity(), appId);
            // Runs after the view exists, so bindApp and setLoading find their widgets.
            bindApp();
            //------------------------------------------------------------------
            // ローディングを解除
            //------------------------------------------------------------------
            setLoading(FORM_VIEW);
        } else {
            // 引数がおかしいため、入力画面を表示せずに画面を閉じる
            Log.d("FlaggingFragment", "  data is empty");
            // With no arguments the form is never bound; close removes this fragment and pops the
            // back stack at once.
            close();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        Log.d("FlaggingFragment", "+ onCreateOptionsMenu(Menu, MenuInflater)");
        super.onCreateOptionsMenu(menu, inflater);

        // The menu resource supplies the action_send_now item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.fragment_mail_form, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_send_now:
                submitReport();
                break;
        }
        // Every item, the send item included, returns the superclass result.
        return super.onOptionsItemSelected(item);
    }
    //endregion

    //region# Non-Public Methods

    /** Fragmentを画面に描画する */
    private void bindApp() {
        View rootView = getView();
        // Without a view nothing is bound.
        if (rootView != null) {
            //------------------------------------------------------------------
            // アイコン画像をセットする(ネットワークからロード)
            //------------------------------------------------------------------
            ImageLoader.ImageListener listener = ImageLoader
                    .getImageListener(
                            (ImageView) rootView.findViewById(R.id.image_icon),
                            R.drawable.ic_action_search,
                            R.drawable.ic_action_search);
            // Volley's default image listener shows the search drawable while loading and on
            // error, then sets the icon once the URL has loaded.
            imageLoader.get(app.getIconUrl(), listener);
            //------------------------------------------------------------------
            // アプリ情報表示行をセットする
            //------------------------------------------------------------------
            TextView titleView
                    = (TextView) rootView.findViewById(R.id.text_title);
            titleView.setText(app.getTitle());
            // タイトルを長い場合にスクロールさせる為に選択する
            titleView.setSelected(true);

            TextView publisherView = (TextView) rootView
                    .findViewById(R.id.text_publisher);
            publisherView.setText(app.getPublisher());
        }
    }

    /** 報告送信 */
    private void submitReport() {
        // 多重送信防止
        if (sending) {
            return;
        }
        // Raised before the checks; an empty message lowers it again here, and the Volley
        // listeners lower it when the request ends.
        sending = true;

        View rootView = getView();
        if (rootView == null) {
            return;
        }
        //----------------------------------------------------------------------
        // メッセージ入力欄の取得
        //----------------------------------------------------------------------
        EditText messageView
                = (EditText) rootView.findViewById(R.id.field_message);
        String message = messageView.getText().toString();
        // An empty message is flagged on the field itself and nothing is sent.
        if (TextUtils.isEmpty(message)) {
            messageView.setError(getString(R.string.error_message_is_empty));
            sending = false;
            return;
        }
        //----------------------------------------------------------------------
        // 異議申し立て項目の取得
        //----------------------------------------------------------------------
        Spinner spinner
                = (Spinner) rootView.findViewById(R.id.spinner_objection);
        // A position outside the string array, such as the -1 a Spinner reports with no selection,
        // falls back to the other-objection text in getObjectionText.
        int position = spinner.getSelectedItemPosition();
        String objection = getObjectionText(position);

        //----------------------------------------------------------------------
        // リクエストURI
        //----------------------------------------------------------------------
        Uri.Builder builder = AppStore.getApiUri().buildUpon();
        builder.appendQueryParameter("m", "report");
        builder.appendQueryParameter("lang", AppStore.getLanguage());

        // The request URI is the API base with m=report and the current language added as query
        // parameters.
        String requestUri = builder.build().toString();
        Log.d("FlaggingFragment", "  request : " + requestUri);

        //----------------------------------------------------------------------
        // 送信メッセージを生成する
        //----------------------------------------------------------------------
        final String appId = String.valueOf(app.getId());
        // Link to the app on the site, keyed by app_id, appended at the end of the message body.
        final String infoUri
                = AppStore.getSiteUri().buildUpon()
                .appendQueryParameter("app_id", appId).build().toString();

        AppsRequest request = new AppsRequest(Request.Method.POST, requestUri,
                responseListener, errorListener, getActivity());
        request.putParam("app_id", appId);
        // The body puts the objection and the user's text first. Between two identical separator
        // lines follow labelled lines for the title and package, the version name with the code in
        // parentheses, the Android version, the device model, the country with the language, and
        // infoUri.
        request.putParam("msg", objection + " : " + message
                + "\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n"
                + getString(R.string.app_info) + " : "
                + app.getTitle() + " - " + app.getPackageName() + "\n"
                + getString(R.string.app_version) + " : "
                + app.getVersionName() + "(" + app.getVersionCode() + ")\n"
                + getString(R.string.os_info) + " : "
                + DeviceInfo.getAndroidVersion() + "\n"
                + getString(R.string.device_info) + " : "
                + DeviceInfo.getDeviceModel() + "\n"
                + getString(R.string.country) + " : "
                + DeviceInfo.getCountryName() + " / "
                + DeviceInfo.getLanguageName() + "\n"
                + infoUri
                + "\n\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\u2501\n");
        request.addUserInfo();
        // Queued on the shared AppStore.requestQueue; the progress bar is shown next, and the
        // listeners restore the form when the request ends.
        AppStore.requestQueue.add(request);
        //----------------------------------------------------------------------
        // ローディング開始
        //----------------------------------------------------------------------
        setLoading(LOADING);

    }

    /** エラーダイアログを表示する */
    final void showError(int messageId) {
        // アクティビティを保っていない場合は実行しない
        if (getActivity() == null) {
            return;
        }
        // Uses an empty title and tag, and the single button only closes the dialog through
        // FlaggingDismissListener.
        AlertDialogFragment dialogFragment
                = AlertDialogFragment.create("",
                getString(messageId), 0);
        dialogFragment.setPositiveButton(R.string.close,
                new FlaggingDismissListener(this));
        dialogFragment.show(getChildFragmentManager(), "");
    }

    /** 画面を閉じる */
    final void close() {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.remove(this);
        ft.commit();
        // The remove is committed, and popBackStackImmediate then pops the top back-stack entry at
        // once.
        fm.popBackStackImmediate();
    }

    /**
     * View states for setLoading: FORM_VIEW enables the form container and hides the progress bar,
     * LOADING disables it and shows the bar, and any other value changes nothing.
     */
    final static int FORM_VIEW = 0;
    final static int LOADING = 1;

    /**
     * Does nothing once the view is gone, so the Volley listeners can call it after the screen has
     * closed.
     */
    final void setLoading(int state) {
        View rootView = getView();
        if (rootView == null) {
            return;
        }

        final View form = rootView.findViewById(R.id.container_form);
        final View progress = rootView.findViewById(R.id.progress_bar);
        switch (state) {
            case FORM_VIEW:
                form.setEnabled(true);
                progress.setVisibility(View.GONE);
                break;
            case LOADING:
                form.setEnabled(false);
                progress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /** 選択された異議申し立て項目の文字列を返す。 */
    private String getObjectionText(int position) {
        String[] entries = getActivity().getResources()
                .getStringArray(R.array.flagging_entries);
        final String objection = position >= 0 && position < entries.length
                ? entries[position]
                : getString(R.string.flag_other_objection);

        return objection;
    }
    //endregion
}
