/*
 * Runs the account flows, choosing sign-in, registration or activation by the intent action.
 * onCreate attaches the matching fragment once, on a fresh start. The flow ends through
 * handleArguments, which copies any data into the activity result and finishes. Until then the
 * result stays RESULT_CANCELED, so a caller sees a cancel if the screen closes early.
 */
package us.fc2.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;

import us.fc2.app.fragment.ActivationFragment;
import us.fc2.app.fragment.ArgumentsHandler;
import us.fc2.app.fragment.SignInFragment;
import us.fc2.app.fragment.SignUpFragment;

public class Fc2IdActivity extends AppCompatActivity implements ArgumentsHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so any early finish below, including the empty-action case,
        // returns a cancel to the caller.
        setResult(RESULT_CANCELED);
        // Sizes the window to its content instead of filling the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(R.layout.activity_single_container);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Intent intent = getIntent();
        String action = intent.getAction();

        // Without an action there is nothing to show, so the screen closes at once with the cancel
        // result.
        if (TextUtils.isEmpty(action)) {
            finish();
            return;
        }

        // A recreated screen keeps the fragment that the system restored, with the user's input.
        if (savedInstanceState != null) {
            return;
        }

        Bundle extras = intent.getExtras();

        switch (action) {
            case "us.fc2.app.id.action.LOGIN":
                attachSignInFragment(extras);
                break;
            case "us.fc2.app.id.action.REGISTRATION":
                attachSignUpFragment();
                break;
            case "us.fc2.app.id.action.ACTIVATION":
                attachActivationFragment(extras);
                break;
            // An unknown action attaches nothing and leaves the activity open on an empty
            // container.
            default:
                break;
        }
    }

    private void attachSignUpFragment() {
        Log.d("Fc2IdActivity", "- attachSignUpFragment()");
        // Registration needs no extras, unlike the other two flows.
        SignUpFragment fragment = SignUpFragment.newInstance();

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    private void attachActivationFragment(Bundle extras) {
        Log.d("Fc2IdActivity", "- attachActivationFragment(String)");

        // Activation requires an extras bundle and throws without one. activationCode and
        // consumerKey are read from it, and a missing key is passed on as null.
        if (extras == null) {
            throw new IllegalArgumentException();
        }

        String code = extras.getString("activationCode");
        String consumerKey = extras.getString("consumerKey");
        ActivationFragment fragment = ActivationFragment.newInstanceWithKeys(code, consumerKey);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    private void attachSignInFragment(Bundle extras) {
        Log.d("Fc2IdActivity", "- attachSignInFragment()");

        // Sign-in needs the extras bundle for its consumerKey. A missing bundle throws rather than
        // showing a sign-in screen without one.
        if (extras == null) {
            throw new IllegalArgumentException();
        }

        String consumerKey = extras.getString("consumerKey");
        Log.d("Fc2IdActivity", "  Consumer Key : " + consumerKey);
        SignInFragment fragment = SignInFragment.newInstance(consumerKey);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.content_frame, fragment);
        transaction.commit();
    }

    @Override
    public void handleArguments(Bundle extras) {
        // ArgumentsHandler callback that ends the flow. Extras that are handed over are copied
        // into the result intent. With null, the result is a bare RESULT_OK. Either way the
        // activity finishes.
        Intent result = new Intent();

        if (extras != null) {
            result.putExtras(extras);
            setResult(Activity.RESULT_OK, result);
        } else {
            setResult(Activity.RESULT_OK);
        }
        finish();
    }
}
