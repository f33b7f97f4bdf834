/*
 * Shows one web page in a WebView under a custom header whose title follows the page title and
 * whose buttons go back or reload. init reads url and mode from the launching intent, builds the
 * header and WebView settings, then loads the page with mode appended. Load progress flows from
 * the WebChromeClient through a Handler to the progress bar. Links starting with sk: become in-app
 * actions, and downloads are handed to an external app. Leaving ends the activity with
 * RESULT_CANCELED and a from extra naming this class.
 */
package tech.belrovik.shuangkuai;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;

import tech.belrovik.shuangkuai.baseclass.BaseActivity;
import tech.belrovik.tools.CreateElementUtil;
import tech.belrovik.tools.FunctionUtil;
import tech.belrovik.tools.SKApplication;
import tech.belrovik.tools.TextUtil;

/**
 * 可以加载网页。
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity {

    @Bind(R.id.progressBar)
    ProgressBar progressBar;
    @Bind(R.id.webView)
    WebView webView;


    private String url;
    /**
     * Taken from the mode extra, 0 when absent, and sent to the page as a query parameter.
     */
    private int mode;
    //======消息类型
    private static final int SHOW_PROGRESS = 0;
    private static final int DISMISS_PROGRESS = 1;
    /**
     * Milliseconds the bar stays visible after the page reports 100 percent.
     */
    private static final int DELAY = 1300;//延设进度条消失时间

    private TextView title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);

        init();
    }

    private void init() {

        url = getIntent().getStringExtra("url");
        mode = getIntent().getIntExtra("mode", 0);
        frameworkInit();
        // Appends with &, so url is expected to already carry a query string: page?a=1 with mode 2
        // loads page?a=1&mode=2.
        webView.loadUrl(url + "&mode=" + mode);
    }

    //=======handler用于更新主线程中的ui====
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {


            // Runs on the main thread. SHOW_PROGRESS makes the bar visible and applies arg1 as
            // progress, DISMISS_PROGRESS hides it, and any other what returns false as unhandled.
            switch (msg.what) {
                case SHOW_PROGRESS:

                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(msg.arg1);
                    break;
                case DISMISS_PROGRESS:
                    progressBar.setVisibility(View.GONE);
                    break;
                default:
                    return false;
            }
            return true;
        }
    });

    private void frameworkInit() {
        addHeader();
        webviewInit();
    }

    private final void addHeader() {
        ((RelativeLayout) V(R.id.mainView)).addView(CreateElementUtil.createHeader(this, 2));
        V(R.id.header).setBackgroundColor(-3928794);

        title = (TextView) V(R.id.HEADER_TITLE_ID);

        title.setSingleLine();
        // Title and button sizes are multiplied by scale: the title uses 30 text units, at most
        // 420 width, one line and an end ellipsis.
        TextUtil.setTextSize(title, scale * 30);
        title.setMaxWidth((int) (scale * 420));
        title.setEllipsize(TextUtils.TruncateAt.END);

        V(R.id.HEADER_LEFT_BTN_ID).setBackgroundResource(R.drawable.button_toback_icon);
        V(R.id.HEADER_LEFT_BTN_ID).setOnClickListener(this);

        Button right = (Button) V(R.id.HEADER_RIGHT_BTN_ID);
        right.setBackgroundColor(-3928794);
        right.setText(R.string.refresh);
        right.setTextColor(getResources().getColorStateList(R.color.text_btn_selector));
        right.setOnClickListener(this);

        rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        right.setLayoutParams(rlp);

        right.setPadding(0, 0, (int) (scale * 20), 0);
        TextUtil.setTextSize(right, scale * 26);
    }

    private void webviewInit() {

        WebSettings setting = webView.getSettings();
        setting.setJavaScriptEnabled(true);//可以运行js脚本
        setting.setDefaultTextEncodingName("GBK");//设置默认编码，否则中文网页乱码或显示？？？
        setting.setJavaScriptCanOpenWindowsAutomatically(true);//可以打开modal window
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);//适应webview的大小
        setting.setSupportZoom(true);
        setting.setUseWideViewPort(true);//让网页房子那个webview一样大了
        // 不加，只显示左上角
        //加载页面宽视图模式
        setting.setLoadWithOverviewMode(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //由WebView来加载下一页面
                // 处理网页中 sk: 开头的链接
                if (url.indexOf("sk:") == 0) {
                    String action = url.split(":")[1];
                    if ("pageBack".equals(action)) {
                        exit();
                    } else if ("openQrcode".equals(action)) {
                        FunctionUtil.toQrcode(WebActivity.this);
                    } else if ("searchPage".equals(action)) {
                        FunctionUtil.toSearch(WebActivity.this,1);
                    }
                    return true;
                }
                // Any other URL returns false, so the WebView loads it itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Sets the title again when loading ends, in addition to onReceivedTitle.
                title.setText(view.getTitle());
            }
        });


        //当加载进度改变时执行

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                Message msg = handler.obtainMessage();
                msg.arg1 = newProgress;
                // Below 100 the bar shows at once. At 100 the hide is posted 1300 ms later, and
                // onDestroy drops it if the activity ends first.
                if (newProgress < 100) {
                    msg.what = SHOW_PROGRESS;
                    handler.sendMessage(msg);
                } else {
                    msg.what = DISMISS_PROGRESS;
                    handler.sendMessageDelayed(msg, DELAY);
                }
                // Also sets progress directly from the callback, ahead of the queued message.
                progressBar.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            // 获取Web页中的标题
            @Override
            public void onReceivedTitle(WebView view, String title) {
                WebActivity.this.title.setText(title);
            }
        });

        /**
         * 设置webView浏览器下载功能（使用系统浏览器）
         */

        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

                //调用外部浏览器应用进行下载
                Uri uri = Uri.parse(url);
                // Opens the download URL with ACTION_VIEW in whichever app handles it, then passes
                // this activity's class to SKApplication.close.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
                SKApplication.close(WebActivity.this.getClass());


            }
        });


    }


    /**
     * Creates a CookieSyncManager before using CookieManager, then removes every WebView cookie.
     */
    public void clearCookies() {
        CookieSyncManager.createInstance(getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Header back walks WebView history first and leaves only when none remains.
            case R.id.HEADER_LEFT_BTN_ID:
                // 处理WEBVIEW 回退机制
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    toBack();
                }
                break;
            case R.id.HEADER_RIGHT_BTN_ID:
                webView.reload();//刷新
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Hardware back skips WebView history and always leaves. Other keys return false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            toBack();
            return true;
        }
        return false;


    }

    private void toBack(){
        Intent intent1 = getIntent();
        // Returns the launching intent itself, with from set to this class's full name, under
        // RESULT_CANCELED.
        intent1.putExtra("from", getClass().getName());
        setResult(RESULT_CANCELED, intent1);
        exit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears pending progress messages, including a delayed dismiss, so none runs against the
        // views after destroy.
        handler.removeCallbacksAndMessages(null);
    }
}
