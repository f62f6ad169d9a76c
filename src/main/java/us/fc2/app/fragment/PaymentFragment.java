package us.fc2.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import us.fc2.app.AppStore;
import us.fc2.app.R;

/**
 * Shows a payment page in a WebView, loaded from HTML source or from a URL passed as arguments.
 * The activity finishes when one of two fixed success URLs finishes loading.
 */
public class PaymentFragment extends Fragment
    implements View.OnKeyListener
{

    public PaymentFragment()
    {
    }

    public static PaymentFragment newInstance(String url, String source)
    {
        PaymentFragment paymentfragment = new PaymentFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("source", source);
        paymentfragment.setArguments(bundle);
        return paymentfragment;
    }

    @Override
    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        return layoutinflater.inflate(R.layout.fragment_easy_payment, viewgroup, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Lets the root view take key events so onKey sees the back key.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        Bundle arguments = getArguments();
        String source = arguments.getString("source");
        String url = arguments.getString("url");
        webView = (WebView)view.findViewById(R.id.web_view);
        // Gives the WebView focus in the FOCUS_DOWN direction so page forms can take input.
        webView.requestFocus(130);
        webView.setWebViewClient(new PaymentWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Form data is not saved and the app cache is off, so the WebView does not keep entered
        // payment details.
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(false);
        // Source takes precedence over url, and url then only serves as the base for relative
        // links. If both are empty nothing loads, and the progress bar stays visible.
        if(!TextUtils.isEmpty(source))
            webView.loadDataWithBaseURL(url, source, "text/html", "utf-8", "");
        else
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        progressBar.setVisibility(0);
        com.google.android.gms.analytics.Tracker tracker = AppStore.tracker;
        tracker.setScreenName("EasyPaymentFragment");
        tracker.send((new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder()).build());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if(webView != null)
            webView.onResume();
    }

    @Override
    public void onLowMemory()
    {
        super.onLowMemory();
        if(webView != null)
        {
            // Clearing history also means the back key no longer steps through earlier pages.
            webView.clearCache(true);
            webView.clearFormData();
            webView.clearHistory();
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // The fragment's view is already gone here, so the WebView leaves its own parent.
        if(webView != null)
        {
            // The WebView is detached from the layout before destroy() is called.
            ViewGroup viewgroup = (ViewGroup)webView.getParent();
            if(viewgroup != null)
            {
                viewgroup.removeView(webView);
            }
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyevent)
    {
        Log.d("EasyPaymentFragment", "+ onKey(View, int, KeyEvent)");
        boolean flag = false;
        // Key code 4 is back. Without WebView history, back is not consumed and goes on to the
        // host.
        if(i == 4 && webView.canGoBack())
        {
            // Both key down and key up arrive here; go back only once per press
            if(keyevent.getAction() == KeyEvent.ACTION_UP)
                webView.goBack();
            // Both the down and up events are consumed so the host does not also act on back.
            flag = true;
        }
        return flag;
    }

    private void finishScreen()
    {
        Log.d("EasyPaymentFragment", "- finishScreen()");
        if(getActivity() != null)
            getActivity().finish();
    }

    private ProgressBar progressBar;
    private WebView webView;

    class PaymentWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView webview, String s, Bitmap bitmap)
        {
            Log.d("EasyPaymentFragment", "+ onPageStarted(WebView, String, Bitmap)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            super.onPageStarted(webview, s, bitmap);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView webview, String s)
        {
            Log.d("EasyPaymentFragment", "+ shouldInterceptRequest(WebView, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            return super.shouldInterceptRequest(webview, s);
        }

        @Override
        public void onReceivedError(WebView webview, int i, String s, String failingUrl)
        {
            Log.d("EasyPaymentFragment", "+ onReceivedError(WebView, int, String, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  error : ").append(i).append(". ").append(s).toString());
            super.onReceivedError(webview, i, s, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView webview, KeyEvent keyevent)
        {
            Log.d("EasyPaymentFragment", "+ shouldOverrideKeyEvent(WebView, KeyEvent)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  KeyEvent : ").append(keyevent).toString());
            return super.shouldOverrideKeyEvent(webview, keyevent);
        }

        @Override
        public void onPageFinished(WebView webview, String s)
        {
            super.onPageFinished(webview, s);
            Log.d("EasyPaymentFragment", "+ onPageFinished(WebView, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            // This is an exact string match, so extra or reordered query parameters do not count
            // as success.
            if(s.equals("https://secure.id.shop.example/api/quickCharge.php?mode=success") || s.equals("https://secure.id.shop-cn.example/api/quickCharge.php?mode=success"))
            {
                Toast.makeText(PaymentFragment.this.getActivity(), R.string.info_purchase_successful, 0).show();
                AppStore.tracker.send((new com.google.android.gms.analytics.HitBuilders.EventBuilder()).setCategory("EasyPaymentFragment").setAction("complete").setLabel("Purchase complete").build());
                // This finishes the whole activity, not just this fragment.
                finishScreen();
            }
            // The progress bar is hidden after every page, including the success page.
            progressBar.setVisibility(8);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView webview, String s)
        {
            Log.d("EasyPaymentFragment", "+ shouldOverrideUrlLoading(WebView, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            return super.shouldOverrideUrlLoading(webview, s);
        }

        @Override
        public void onLoadResource(WebView webview, String s)
        {
            Log.d("EasyPaymentFragment", "+ onLoadResource(WebView, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            super.onLoadResource(webview, s);
        }
    }

}
