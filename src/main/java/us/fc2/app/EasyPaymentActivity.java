/*
 * Hosts a PaymentFragment built from the "url" and "source" intent extras. It is added only on
 * first creation, because after recreation the fragment manager restores the existing fragment and
 * adding it again would create a duplicate.
 */
package us.fc2.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import us.fc2.app.fragment.PaymentFragment;

public class EasyPaymentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_easy_payment);

        if (null == savedInstanceState) {
            Intent intent = getIntent();
            String host = intent.getStringExtra("source");
            String url = intent.getStringExtra("url");
            PaymentFragment paymentFragment = PaymentFragment.newInstance(url, host);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_payment, paymentFragment, "").commit();
        }
    }
}
