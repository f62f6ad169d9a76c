/*
 * Builds on SignInDialogFragment as a purchase confirmation. After the parent builds the view, the
 * sign-in button's text becomes the buy label and the dialog gets the password title. Once the
 * view exists, a screen view is sent to the analytics tracker.
 */
package us.fc2.app.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;

public class TermsDialogFragment extends SignInDialogFragment
    implements View.OnClickListener
{

    public TermsDialogFragment()
    {
    }

    public static TermsDialogFragment newInstance()
    {
        return new TermsDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d("ConfirmDialogFragment", "+ onCreateView(LayoutInflater, ViewGroup, Bundle)");
        // The parent's view has to contain a btn_sign_in TextView for the cast and text change
        // below.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ((TextView)view.findViewById(R.id.btn_sign_in)).setText(R.string.buy);
        // This needs the fragment shown as a dialog; getDialog() returns null when it is embedded
        // as a plain fragment.
        getDialog().setTitle(R.string.password_dialog_title);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        Tracker tracker = AppStore.tracker;
        // The screen name differs from the class name and matches the log tag used above.
        tracker.setScreenName("ConfirmDialogFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
