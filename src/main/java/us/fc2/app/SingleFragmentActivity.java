/*
 * Hosts a single fragment named by the launching intent. On a fresh start it picks a layout with
 * or without a toolbar. It then instantiates the class in the fragment_name extra, with the whole
 * extras bundle as its arguments. The title extra, when present, sets the screen title. An intent
 * without extras finishes the activity at once.
 */
package us.fc2.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;

public class SingleFragmentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("SingleFragmentActivity", "# onCreate(Bundle)");

        if (savedInstanceState == null) {
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            if (extras == null) {
                Log.e("SingleFragmentActivity", "Error : extras is null");
                finish();
            } else {
                // Only an explicit toolbar=false removes the toolbar; a missing key or true keeps
                // it.
                if (extras.containsKey("toolbar") && !extras.getBoolean("toolbar")) {
                    setContentView(R.layout.activity_single_container_no_toolbar);
                } else {
                    setContentView(R.layout.activity_single_container);
                    Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
                    setSupportActionBar(toolbar);
                }
                attachFragment(extras);

                if (extras.containsKey("title")) {
                    setTitle(extras.getString("title"));
                }
            }
        }
    }

    private void attachFragment(Bundle extras) {
        String name = extras.getString("fragment_name");
        // Fragment.instantiate loads the class by name, so fragment_name must hold the full name
        // of a Fragment subclass. The extras become its arguments, which is how keys such as appId
        // reach it.
        Fragment fragment = Fragment.instantiate(this, name, extras);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        // The class name also serves as the fragment's tag.
        transaction.replace(R.id.content_frame, fragment, name).commit();
    }
}
