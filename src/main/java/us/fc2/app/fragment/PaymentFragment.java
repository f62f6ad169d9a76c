/*
 * Shows a payment page in a WebView and finishes the host activity when the page reports success.
 * newInstance stores a URL and optional HTML source in the arguments. onViewCreated loads the
 * source with the URL as base, or else the URL alone, with JavaScript on and form saving and app
 * cache off. The inner client logs each load, and in onPageFinished compares the finished URL with
 * two fixed success URLs to show a toast, send an analytics event and finish the activity. The
 * back key steps back through WebView history, and the WebView is cleared on low memory and
 * destroyed with the fragment.
 */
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

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import us.fc2.app.AppStore;
import us.fc2.app.R;

public class PaymentFragment extends Fragment
    implements View.OnKeyListener
{

    public PaymentFragment()
    {
    }

    /**
     * Either value may be null; onViewCreated prefers source over url.
     */
    public static PaymentFragment newInstance(String url, String source)
    {
        PaymentFragment fragment = new PaymentFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("source", source);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_easy_payment, container, false);
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        // Lets the root view take focus in touch mode; it carries the back-key listener.
        view.setFocusableInTouchMode(true);
        view.setOnKeyListener(this);
        Bundle arguments = getArguments();
        String source = arguments.getString("source");
        String url = arguments.getString("url");
        webView = (WebView)view.findViewById(R.id.web_view);
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setWebViewClient(new PaymentWebViewClient());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // The WebView doesn't store entered form data, and its app cache is off.
        settings.setSaveFormData(false);
        settings.setAppCacheEnabled(false);
        // With both present, source is rendered as HTML and url serves as its base for relative
        // links and history. With neither, nothing is loaded.
        if(!TextUtils.isEmpty(source))
            webView.loadDataWithBaseURL(url, source, "text/html", "utf-8", "");
        else
        if(!TextUtils.isEmpty(url))
            webView.loadUrl(url);
        progressBar = (ProgressBar)view.findViewById(R.id.progress_bar);
        // Shown until the client's onPageFinished hides it.
        progressBar.setVisibility(View.VISIBLE);
        Tracker tracker = AppStore.tracker;
        tracker.setScreenName("EasyPaymentFragment");
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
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
            // Drops the cache including disk files, the form data and the back history. After
            // clearHistory, back presses go straight to the host.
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
            ViewGroup parent = (ViewGroup)webView.getParent();
            if(parent != null)
            {
                parent.removeView(webView);
            }
            // destroy comes last; the WebView can't be used after it.
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event)
    {
        Log.d("EasyPaymentFragment", "+ onKey(View, int, KeyEvent)");
        // Returning true swallows the event, so the host doesn't also handle back.
        boolean consumed = false;
        // Without WebView history, back is not consumed and goes on to the host.
        if(keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack())
        {
            // Both key down and key up arrive here; go back only once per press
            if(event.getAction() == KeyEvent.ACTION_UP)
                webView.goBack();
            // Key down is consumed too, so the host sees neither half of the press.
            consumed = true;
        }
        return consumed;
    }

    private void finishScreen()
    {
        // Finishes the whole host activity, not just this fragment; does nothing when detached.
        Log.d("EasyPaymentFragment", "- finishScreen()");
        if(getActivity() != null)
            getActivity().finish();
    }

    private ProgressBar progressBar;
    private WebView webView;

    /**
     * Only onPageFinished changes behaviour; every other override logs and defers to
     * WebViewClient.
     */
    class PaymentWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            Log.d("EasyPaymentFragment", "+ onPageStarted(WebView, String, Bitmap)");
            Log.d("EasyPaymentFragment", "  url : " + url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            Log.d("EasyPaymentFragment", "+ shouldInterceptRequest(WebView, String)");
            Log.d("EasyPaymentFragment", "  url : " + url);
            // Returning super's null lets the WebView fetch each resource itself.
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            Log.d("EasyPaymentFragment", "+ onReceivedError(WebView, int, String, String)");
            Log.d("EasyPaymentFragment", "  error : " + errorCode + ". " + description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event)
        {
            Log.d("EasyPaymentFragment", "+ shouldOverrideKeyEvent(WebView, KeyEvent)");
            Log.d("EasyPaymentFragment", "  KeyEvent : " + event);
            return super.shouldOverrideKeyEvent(view, event);
        }

        @Override
        public void onPageFinished(WebView webview, String s)
        {
            super.onPageFinished(webview, s);
            Log.d("EasyPaymentFragment", "+ onPageFinished(WebView, String)");
            Log.d("EasyPaymentFragment", (new StringBuilder()).append("  url : ").append(s).toString());
            // Only an exact string match counts, so a success URL with any extra parameter or
            // fragment won't close the screen.
            if(s.equals("https://secure.id.shop.example/api/quickCharge.php?mode=success") || s.equals("https://secure.id.shop-cn.example/api/quickCharge.php?mode=success"))
            {
                Toast.makeText(PaymentFragment.this.getActivity(), R.string.info_purchase_successful, Toast.LENGTH_SHORT).show();
                AppStore.tracker.send((new HitBuilders.EventBuilder()).setCategory("EasyPaymentFragment").setAction("complete").setLabel("Purchase complete").build());
                finishScreen();
            }
            // Runs for every finished page, including after the success branch has finished the
            // activity.
            progressBar.setVisibility(View.GONE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            Log.d("EasyPaymentFragment", "+ shouldOverrideUrlLoading(WebView, String)");
            Log.d("EasyPaymentFragment", "  url : " + url);
            // super returns false, so every link loads inside this WebView.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            Log.d("EasyPaymentFragment", "+ onLoadResource(WebView, String)");
            Log.d("EasyPaymentFragment", "  url : " + url);
            super.onLoadResource(view, url);
        }
    }

}
