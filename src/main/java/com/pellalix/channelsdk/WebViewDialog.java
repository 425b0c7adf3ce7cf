/*
 * Shows a single web page under a title, in a dialog anchored to the bottom of the screen, with a
 * confirm button that closes it. Only the three-argument constructor sets the title and URL.
 * onCreate inflates the layout, sizes the window to a fraction of the display, and then calls
 * initView, which binds the views and starts loading the page.
 */
package com.pellalix.channelsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewDialog extends Dialog {
    public TextView title;
    public TextView confirm;
    public WebView webView;
    /**
     * Set only by the (Context, String, String) constructor; with the other constructors both
     * remain null.
     */
    private String titleName, url;

    public WebViewDialog(@NonNull Context context) {
        super(context);
    }

    public WebViewDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public WebViewDialog(Context context, String title, String url) {
        super(context);
        titleName = title;
        this.url = url;
    }

    protected WebViewDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Must run after setContentView, because the views it binds exist only once the layout is
     * inflated.
     */
    private void initView() {
        title = findViewById(ResUtil.getResID(getContext(),"yy_web_tv_title"));
        confirm = findViewById(ResUtil.getResID(getContext(),"yy_web_tv_confirm"));
        webView = findViewById(ResUtil.getResID(getContext(),"yy_web_view"));
        title.setText(titleName);
        confirm.setText("确定");
        confirm.setBackgroundResource(ResUtil.getDrawableID(getContext(), "yy_center_confirm_btn_bg2"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        // A text zoom of 80 renders page text at 80% of its normal size, to fit the reduced
        // window.
        webView.getSettings().setTextZoom(80);
        webView.loadUrl(url);
        // Every navigation the user starts is cancelled by returning true and replaced with a
        // reload of the starting URL, so the dialog stays on that one page. Redirects and
        // navigations the page makes by itself go ahead, as a reload would only repeat them.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request.isRedirect() || !request.hasGesture()) {
                    return false;
                }
                webView.loadUrl(url);
                return true;
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResLayoutID(getContext(),"webview_layout"));
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        Display d = window.getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // For example, a 1080×1920 display gives a window 648 wide and 1536 high; the int cast
        // drops any fraction.
        p.height = (int)(d.getHeight() * 0.8); // 高度设置为屏幕的0.8
        p.width = (int)(d.getWidth() * 0.6);
        window.setAttributes(p);
        initView();
    }
}
