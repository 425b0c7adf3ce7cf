/*
 * Gates entry into the game behind a one-time privacy consent and two runtime permissions, phone
 * state and external storage. onCreate reads a saved consent flag; without it, a UserDialogView is
 * shown whose confirm button saves the flag and then runs the permission check, while its cancel
 * button kills the process. The permission check either calls startMain at once or asks the
 * system, whose answer arrives in onRequestPermissionsResult and leads either to startMain or to a
 * dialog that exits. startMain is the only way forward, and it always replaces this activity with
 * NirvanaPlayerActivity.
 */
package com.pellalix.channelsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;

import com.pellalix.unity.NirvanaPlayerActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 启动页面
 */
public class SplashActivity extends Activity  {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The file and key must match what UserDialogView writes on confirm; a missing key reads
        // as false, so a first launch always shows the consent dialog.
        SharedPreferences settings = this.getSharedPreferences("com.paojiao.sdk.privacy_policy",MODE_PRIVATE);
        boolean agreed = settings.getBoolean("pref_agree_privacy_policy",false);
        if(!agreed){
            // The dialog calls the confirm listener below only after it has committed the flag, so
            // the next launch takes the else branch.
            UserDialogView view = new UserDialogView(this);
            view.setOnCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Refusing consent ends the whole process rather than just finishing this
                    // activity.
                    Process.killProcess(Process.myPid());
                }
            });
            view.setOnConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permissions exist only from API 23; below that they are granted at
                    // install time, so the game starts directly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // 需要获取动态权限

                        try {
                            // Both permissions must already be granted; if either is missing, both
                            // are requested together and the answer comes back through
                            // onRequestPermissionsResult with request code 1.
                            if (ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) { //已有所需权限
                                // 确定权限满足，才调用相关业务代码
                                startMain();
                            } else {
                                // 没有权限就直接申请
                                ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                            }
                        } catch (Exception e) {
                            // If the check itself throws, the request is made anyway, so the
                            // result callback still decides.
                            ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    } else {
                        startMain();
                    }
                }
            });
            view.show();
        }else {
            // Same check as in the confirm handler, for users who consented on an earlier launch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        startMain();
                    } else {
                        // 没有权限就直接申请
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                    }
                } catch (Exception e) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            } else {
                startMain();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // requestCode is logged but never compared, so every permission result is treated as the
        // answer to the request made in onCreate.
        Log.e("TAG", "onRequestPermissionsResult: requestCode:"+ requestCode);
        // An empty result array means the request was interrupted; in that case nothing is done
        // and no activity is started.
        if (grantResults.length > 0){//有权限申请结果返回
            //失败的权限列表
            List<String> errorResultAllPermissionList = new ArrayList<>();
            // grantResults and permissions are parallel arrays; for example, granted phone state
            // with denied storage leaves only the storage permission in the list.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED){
                    errorResultAllPermissionList.add(permissions[i]);
                }
            }
            // Only a fully granted set continues; a single denial is enough to reach the exit
            // dialog.
            if (errorResultAllPermissionList.isEmpty()){
                Log.i("==================", "3333333333333333");
                startMain();
            } else {
                // The button finishes the activity and then ends the VM, so this screen offers no
                // retry; Back and outside touches cannot close the dialog.
                new AlertDialog.Builder(this)
                        .setCancelable(false)
                        .setTitle("提示")
                        .setMessage("请到设置打开应用权限并重启游戏！")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                                System.exit(0);//直接退出APP
                            }
                        }).create().show();
            }
        }

    }

    /**
     * Calling finish() after startActivity removes the splash from the back stack, so Back from
     * the game does not return here.
     */
    public void startMain(){
        Intent intent = new Intent(this,NirvanaPlayerActivity.class);
        startActivity(intent);
        this.finish();
    }
}
