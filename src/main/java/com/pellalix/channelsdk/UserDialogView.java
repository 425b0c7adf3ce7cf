/*
 * Shows a consent dialog, anchored to the bottom of the screen, that explains the requested
 * permissions and links to a user agreement and a privacy policy, each of which opens a
 * WebViewDialog. onCreate inflates a layout looked up by name through ResUtil, then initView binds
 * the views and wires the buttons, and then setTvContent builds the clickable intro text. initView
 * must run first because setTvContent writes to a view that initView binds. Callers set both click
 * listeners before show(). Confirming saves the consent flag that SplashActivity reads and then
 * calls the caller's listener, while cancelling only calls its listener.
 */
package com.pellalix.channelsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class UserDialogView extends Dialog {
    /**
     * These stay null until show() runs onCreate, which binds them in initView.
     */
    public TextView yy_privacy_tv_content;
    public TextView yy_privacy_tv_content2;
    public TextView yy_privacy_tv_confirm;
    public TextView yy_privacy_tv_cancel;
    public TextView yy_privacy_tv_tips1;
    public TextView yy_privacy_tv_tips2;

    private View.OnClickListener confirmListener;
    private View.OnClickListener cancelListener;
    /**
     * The context passed to the constructor, used as the parent of the WebViewDialogs opened from
     * the links.
     */
    private Context mContext;

    public UserDialogView(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    public UserDialogView(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        this.mContext = context;
    }

    /**
     * This cancelListener parameter is the framework's cancel callback, separate from the
     * click-listener field set by setOnCancelListener(View.OnClickListener).
     */
    protected UserDialogView(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.mContext = context;
    }

    private void initView(){
        // IDs are looked up by name at runtime, so the inflated layout must define every name;
        // otherwise findViewById returns null and the setText calls below fail.
        yy_privacy_tv_content = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_content"));
        yy_privacy_tv_content2 = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_content2"));
        yy_privacy_tv_tips1 = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_tips1"));
        yy_privacy_tv_tips2 = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_tips2"));
        yy_privacy_tv_confirm = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_confirm"));
        yy_privacy_tv_cancel = findViewById(ResUtil.getResID(getContext(),"yy_privacy_tv_cancel"));
        yy_privacy_tv_content2.setText("为了提供完整的游戏体验,我们会向您申请必要的权限和信息。您可选择同意或拒绝权限申请,如果拒绝可能会导致部分游戏体验异常。权限和信息包括：");
        yy_privacy_tv_tips1.setText("存储权限：实现帐号、图片的缓存和使用,图片保存与分享");
        yy_privacy_tv_tips2.setText("设备信息：读取设备唯一标识用于保护帐号安全");
        yy_privacy_tv_confirm.setBackgroundResource(ResUtil.getDrawableID(getContext(),"yy_center_confirm_btn_bg"));
        yy_privacy_tv_cancel.setBackgroundResource(ResUtil.getDrawableID(getContext(),"yy_center_cancel_btn_bg"));
        yy_privacy_tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener the button does nothing: the dialog stays open and
                // consent is not saved.
                if(confirmListener != null){
                    dismiss();
                    SharedPreferences settings = getContext().getSharedPreferences("com.paojiao.sdk.privacy_policy",Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = settings.edit();
                    editor.putBoolean("pref_agree_privacy_policy",true);
                    // commit() writes synchronously, so the flag is stored before the caller's
                    // listener runs and possibly leaves this screen.
                    editor.commit();
                    confirmListener.onClick(v);
                }
            }
        });
        yy_privacy_tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener, tapping cancel does nothing, and touches outside are
                // disabled in onCreate, so the dialog stays open.
                if(cancelListener != null){
                    cancelListener.onClick(v);
                }
            }
        });
    }

    private void setTvContent(){
        StringBuilder builder = new StringBuilder();
        builder.append("欢迎下载本游戏,我们非常重视个人信息和隐私保护。请在使用我们的服务前,详细阅读并同意");
        builder.append("《用户协议》");
        builder.append("和");
        builder.append("《隐私政策》");
        // The prefix is 42 characters and each bracketed title is 6, so the agreement link spans
        // 42–48, the joining character sits at 48, and the policy link spans 49–55, which is the
        // end of the text; editing any of the appended strings shifts these offsets.
        int agreementStart = "欢迎下载本游戏,我们非常重视个人信息和隐私保护。请在使用我们的服务前,详细阅读并同意".length();
        int agreementEnd = agreementStart + "《用户协议》".length();
        int policyStart = agreementEnd + "和".length();
        int policyEnd = builder.toString().length();
        SpannableString spannableString = new SpannableString(builder.toString());
        // Neither span calls super in updateDrawState, so the links are recolored but not
        // underlined.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Each tap creates a new WebViewDialog; touches outside it are disabled right
                // after show, so only its confirm button closes it.
                WebViewDialog dialog = new WebViewDialog(mContext,"用户协议","https://directpage.example/privacy/yhxy.html");
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FFE73D40"));
            }
        }, agreementStart, agreementEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                WebViewDialog dialog = new WebViewDialog(mContext,"隐私政策","https://directpage.example/privacy/yszc.html");
                dialog.show();
                dialog.setCanceledOnTouchOutside(false);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(Color.parseColor("#FFE73D40"));
            }
        }, policyStart, policyEnd, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        yy_privacy_tv_content.setText(spannableString);
        // A transparent highlight removes the colored flash when a link is pressed;
        // LinkMovementMethod is what lets the ClickableSpans receive taps at all.
        yy_privacy_tv_content.setHighlightColor(Color.parseColor("#00000000"));
        yy_privacy_tv_content.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResUtil.getResLayoutID(getContext(),"user_layout"));
        initView();
        setTvContent();
        getWindow().setGravity(Gravity.BOTTOM);
        // Neither outside touches nor Back can close the dialog, so the user must choose between
        // confirm and cancel.
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
    }

    public void setOnCancelListener(View.OnClickListener listener){
        this.cancelListener = listener;
    }

    public void setOnConfirmListener(View.OnClickListener listener){
        this.confirmListener = listener;
    }
}
