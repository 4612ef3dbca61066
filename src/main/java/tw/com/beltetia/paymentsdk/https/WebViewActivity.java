/*
 * Shows the payment page in a WebView inside a layout built in code, and returns the outcome to
 * the Activity that started it. onCreate shows a progress dialog, builds a vertical layout with a
 * dark toolbar holding a close button above the WebView, configures the WebView and loads
 * PSDKActivity.url. The flow ends when the activity receives a new Intent whose data URI carries a
 * "result" query parameter. onNewIntent maps that JSON to RESULT_OK or RESULT_CANCELED and
 * finishes. The client, chrome client and close listener are all given this activity, whose
 * setPayResult and dialog methods are public.
 */
package tw.com.beltetia.paymentsdk.https;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.json.JSONObject;

import tw.com.beltetia.paymentsdk.PSDKActivity;
import tw.com.beltetia.paymentsdk.baseLib.Config;
import tw.com.beltetia.paymentsdk.baseLib.DisplayUtil;
import tw.com.beltetia.paymentsdk.baseLib.LogUtil;

/**
 * 功能說明：支付web view
 */
public class WebViewActivity extends Activity {

    private ImageView closeButton;
    /**
     * Package-visible, and reassigned every time buildContentView runs.
     */
    WebView webView;
    private ProgressDialog progressDialog;


    /**
     * 组装页面：顶部关闭栏 + WebView
     */
    private View buildContentView() {
        // Assigns the closeButton and webView fields, which initWebPage and bindCloseListener
        // read, so it must run before them.
        Log.e("WebViewActivity", "buildContentView()");

        LinearLayout linearLayout = buildParentView();
        RelativeLayout relativeLayout = buildToolbar();
        closeButton = buildCloseButton();
        webView = buildWebView();

        relativeLayout.addView(closeButton);
        linearLayout.addView(relativeLayout);
        linearLayout.addView(webView);
        return linearLayout;
    }

    private LinearLayout buildParentView() {
        Log.e("WebViewActivity", "buildParentView()");
        LinearLayout parentView = new LinearLayout(this);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(params);
        parentView.setOrientation(LinearLayout.VERTICAL);
        return parentView;
    }

    private RelativeLayout buildToolbar() {
        Log.e("WebViewActivity", "buildToolbar()");

        RelativeLayout toolbar = new RelativeLayout(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Weight 0 keeps the toolbar at its content height, leaving the remaining space to the
        // WebView.
        params.weight = 0;
        toolbar.setLayoutParams(params);
        toolbar.setBackgroundColor(Color.parseColor("#111111"));
        return toolbar;
    }

    private ImageView buildCloseButton() {
        Log.e("WebViewActivity", "buildImageClose()");

        ImageView imageView_close = new ImageView(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_END, RelativeLayout.CENTER_VERTICAL);
        imageView_close.setLayoutParams(params);
        imageView_close.setBackgroundResource(android.R.drawable.ic_menu_close_clear_cancel);
        int padding = DisplayUtil.dpToPx(WebViewActivity.this, 14);
        imageView_close.setPadding(padding, padding, padding, padding);

        return imageView_close;
    }

    private WebView buildWebView() {
        Log.e("WebViewActivity", "buildWebView()");

        WebView webView = new WebView(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With weight 1, the vertical LinearLayout gives the WebView all the height left below the
        // toolbar, despite WRAP_CONTENT.
        params.weight = 1;
        webView.setLayoutParams(params);
        return webView;
    }


    private void bindCloseListener() {
        closeButton.setOnClickListener(new CloseButtonClickListener(this));
    }


    public void initWebPage() {
        Log.e("WebViewActivity", "initWebPage()");

        // WebSettings
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);


        // Together with setSupportMultipleWindows(true), this lets page scripts open windows, and
        // those requests go to the WebChromeClient set below.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowContentAccess(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every page load go to the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);


        // Exposes MyJavaScript's annotated methods to page scripts as window.jsInterface.
        webView.addJavascriptInterface(new MyJavaScript(), "jsInterface");
        webView.setWebViewClient(new PayWebViewClient(this));
        webView.setWebChromeClient(new PayWebChromeClient(this));

        // The page URL is read from the static PSDKActivity.url at load time.
        LogUtil.log(getClass(), "URL = " + PSDKActivity.url);
        webView.loadUrl(PSDKActivity.url);
    }

    /**
     * This only records the result. It is delivered to the caller once the activity finishes.
     */
    public void setPayResult(int result, Intent data) {
        setResult(result, data);
    }


    public void showProgressDialog() {
        Log.e("WebViewActivity", "showProgressDialog()");
        // The dialog is created once and reused. Back and outside touches cannot cancel it, so it
        // stays up until dismissProgressDialog is called.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage("Loading...");
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        // The dialog is not shown while the activity is finishing, so no dialog window is attached
        // to a closing activity.
        if (!isFinishing() && !progressDialog.isShowing())
            progressDialog.show();
    }

    public void dismissProgressDialog() {
        Log.e("WebViewActivity", "dismissProgress()");
        // Any exception from dismiss is swallowed so that teardown continues.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("WebViewActivity", "onCreate()");

        // Shown before the content view exists.
        showProgressDialog();

        setContentView(buildContentView());

        // Remote WebView debugging is enabled only when the app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        initWebPage();
        bindCloseListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.e("WebViewActivity", "onDestroy()");

        // Dismissing here keeps the dialog from outliving the activity's window.
        dismissProgressDialog();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.e("WebViewActivity", "onNewIntent()");

        // Rebuilds the layout before the finish below, which replaces webView and closeButton with
        // new views that are never loaded or bound.
        setContentView(buildContentView());

        // Example: result {"returnCode":"1","payResult":"3"} gives RESULT_OK.
        // {"returnCode":"1","payResult":"0"}, or a missing key (optString returns ""), gives
        // RESULT_CANCELED. Both attach the raw JSON under Config.PaySDK_Result.
        if (intent.getData() != null && intent.getData().getQueryParameter("result") != null) {
            String result = intent.getData().getQueryParameter("result");
            LogUtil.log(getClass(), "result = ", result);
            try {
                JSONObject payResultObj = new JSONObject(result);
                if (payResultObj.optString("returnCode").equals("1") && payResultObj.optString("payResult").equals("3")) {
                    setPayResult(RESULT_OK,
                            new Intent().putExtra(Config.PaySDK_Result, result));

                } else
                    setPayResult(RESULT_CANCELED,
                            new Intent().putExtra(Config.PaySDK_Result, result));
            } catch (Exception ex) {
                // Invalid JSON sets no result here, so the caller receives any result set earlier,
                // or the default RESULT_CANCELED.
                ex.printStackTrace();
            }
        }
        // Finishes on every new Intent, whether or not a result was carried.
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.e("WebViewActivity", "onPause()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("WebViewActivity", "onResume()");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.e("WebViewActivity", "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.e("WebViewActivity", "onStop()");
    }
}
