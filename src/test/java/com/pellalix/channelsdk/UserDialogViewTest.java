/*
 * Checks the consent dialog that SplashActivity shows when no consent is saved, and the page
 * dialogs its links open. JUnit builds a new instance for each test, so the fields give every test
 * a fresh splash and its newest dialog. The tests read the dialogs' view fields directly, fire
 * clicks and span callbacks, and inspect preferences, the process kill and WebView state through
 * Robolectric shadows.
 */
package com.pellalix.channelsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Process;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Display;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class UserDialogViewTest {
    private static final String INTRO = "欢迎下载本游戏,我们非常重视个人信息和隐私保护。请在使用我们的服务前,详细阅读并同意";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Must stay above the dialog field, because that field reads the dialog this launch has just
     * shown.
     */
    private final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    private final UserDialogView dialog = (UserDialogView) ShadowDialog.getLatestDialog();

    /**
     * Same lookup as ResUtil.getDrawableID, compared against the resource a background was created
     * from.
     */
    private int drawable(String name) {
        return app.getResources().getIdentifier(name, "drawable", app.getPackageName());
    }

    /**
     * Returns the clickable span whose covered text equals the label; there must be exactly two
     * spans, and a label with no span fails the test.
     */
    private ClickableSpan link(String text) {
        Spanned content = (Spanned) dialog.yy_privacy_tv_content.getText();
        ClickableSpan[] spans = content.getSpans(0, content.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        for (ClickableSpan span : spans) {
            if (content.subSequence(content.getSpanStart(span), content.getSpanEnd(span)).toString().equals(text)) {
                return span;
            }
        }
        throw new AssertionError("no link " + text);
    }

    /**
     * Only the redirect and gesture flags vary; getUrl returns null, so these calls test the
     * decision on those flags alone.
     */
    private static WebResourceRequest request(boolean redirect, boolean gesture) {
        return new WebResourceRequest() {
            public android.net.Uri getUrl() { return null; }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return redirect; }
            public boolean hasGesture() { return gesture; }
            public String getMethod() { return null; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    @Test
    public void firstLaunchShowsTheConsentDialog() {
        assertTrue(dialog.isShowing());
        assertEquals(INTRO + "《用户协议》和《隐私政策》", dialog.yy_privacy_tv_content.getText().toString());
        for (String text : new String[]{"《用户协议》", "《隐私政策》"}) {
            TextPaint paint = new TextPaint();
            link(text).updateDrawState(paint);
            // Each link must paint in the opaque ARGB colour 0xFFE73D40, read from the paint that
            // updateDrawState sets.
            assertEquals(0xFFE73D40, paint.getColor());
        }
        assertEquals("存储权限：实现帐号、图片的缓存和使用,图片保存与分享", dialog.yy_privacy_tv_tips1.getText().toString());
        assertEquals("设备信息：读取设备唯一标识用于保护帐号安全", dialog.yy_privacy_tv_tips2.getText().toString());
        assertEquals("同意", dialog.yy_privacy_tv_confirm.getText().toString());
        assertEquals("拒绝", dialog.yy_privacy_tv_cancel.getText().toString());
        // Backgrounds are compared by the drawable resource they were created from, not by pixels.
        assertEquals(drawable("yy_center_confirm_btn_bg"), shadowOf(dialog.yy_privacy_tv_confirm.getBackground()).getCreatedFromResId());
        assertEquals(drawable("yy_center_cancel_btn_bg"), shadowOf(dialog.yy_privacy_tv_cancel.getBackground()).getCreatedFromResId());
        assertEquals(Gravity.BOTTOM, dialog.getWindow().getAttributes().gravity);
        assertFalse(shadowOf(dialog).isCancelableOnTouchOutside());
        // Back must leave the dialog showing, just as outside touches do.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
    }

    @Test
    public void confirmSavesConsentAndRunsThePermissionCheck() {
        // Granted in advance, so after saving consent the permission check goes straight to the
        // game.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.yy_privacy_tv_confirm.performClick();
        // With a default of false, this passes only if confirm wrote the flag.
        assertTrue(app.getSharedPreferences("com.paojiao.sdk.privacy_policy", Context.MODE_PRIVATE).getBoolean("pref_agree_privacy_policy", false));
        assertFalse(dialog.isShowing());
        SplashActivityTest.assertGameStarted(splash);
    }

    @Test
    public void cancelKillsTheProcess() {
        dialog.yy_privacy_tv_cancel.performClick();
        // ShadowProcess records killProcess instead of ending the JVM, so the test can check that
        // its own pid was targeted.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void linksOpenTheirPages() {
        String[][] pages = {{"《用户协议》", "用户协议", "https://directpage.example/privacy/yhxy.html"},
                {"《隐私政策》", "隐私政策", "https://directpage.example/privacy/yszc.html"}};
        for (String[] page : pages) {
            link(page[0]).onClick(dialog.yy_privacy_tv_content);
            WebViewDialog web = (WebViewDialog) ShadowDialog.getLatestDialog();
            assertTrue(web.isShowing());
            assertFalse(shadowOf(web).isCancelableOnTouchOutside());
            assertEquals(page[1], web.title.getText().toString());
            assertEquals("确定", web.confirm.getText().toString());
            assertEquals(drawable("yy_center_confirm_btn_bg2"), shadowOf(web.confirm.getBackground()).getCreatedFromResId());
            ShadowWebView shadowWeb = shadowOf(web.webView);
            assertEquals(page[2], shadowWeb.getLastLoadedUrl());
            assertEquals(80, web.webView.getSettings().getTextZoom());

            WindowManager.LayoutParams params = web.getWindow().getAttributes();
            Display display = web.getWindow().getWindowManager().getDefaultDisplay();
            assertEquals(Gravity.BOTTOM, params.gravity);
            // The window is sized from the display; for example, a 320 by 470 pixel display gives
            // 192 by 376.
            assertEquals((int) (display.getWidth() * 0.6), params.width);
            assertEquals((int) (display.getHeight() * 0.8), params.height);

            // Loads a blank page first, so a reload of the dialog's page shows up as the last
            // loaded URL.
            web.webView.loadUrl("about:blank");
            // A user-gesture navigation that is not a redirect is intercepted, and the dialog's
            // own page is loaded again.
            assertTrue(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web.webView, request(false, true)));
            assertEquals(page[2], shadowWeb.getLastLoadedUrl());
            web.webView.loadUrl("about:blank");
            // Redirects and navigations without a gesture are left to the WebView, and nothing is
            // loaded in their place.
            assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web.webView, request(true, true)));
            assertFalse(shadowWeb.getWebViewClient().shouldOverrideUrlLoading(web.webView, request(false, false)));
            assertEquals("about:blank", shadowWeb.getLastLoadedUrl());

            // Confirm closes only the page dialog; the consent dialog stays up, so the next pass
            // of the loop opens its link from the same dialog.
            web.confirm.performClick();
            assertFalse(web.isShowing());
            assertTrue(dialog.isShowing());
        }
    }
}
