/*
 * Drives SplashActivity under Robolectric once consent is saved. It checks the launcher entry, the
 * check for the phone-state and storage permissions, the shortcut below API 23 and the answers to
 * the permission request. assertGameStarted is shared with UserDialogViewTest.
 */
package com.pellalix.channelsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.pellalix.unity.NirvanaPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Both permissions, in the order the splash is expected to request them; assertArrayEquals
     * compares order too.
     */
    private static final String[] BOTH = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void consentSaved() {
        // Runs before each test so the splash skips its consent dialog; commit writes
        // synchronously, so the flag is in place before setup reads it.
        app.getSharedPreferences("com.paojiao.sdk.privacy_policy", Context.MODE_PRIVATE).edit()
                .putBoolean("pref_agree_privacy_policy", true).commit();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /**
     * Passes only if the first activity the splash started is the game activity and the splash is
     * finishing; getNextStartedActivity removes that intent from the queue.
     */
    static void assertGameStarted(SplashActivity splash) {
        assertEquals(NirvanaPlayerActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void launcherStartsSplash() {
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
    }

    @Test
    public void returningLaunchWithBothPermissionsGoesStraightToTheGame() {
        shadowOf(app).grantPermissions(BOTH);
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        assertGameStarted(splash);
    }

    @Test
    public void oneMissingPermissionRequestsBothWithCode1() {
        // Only one permission is held, yet the request must ask for both with request code 1, and
        // the splash must stay open waiting for the answer.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        SplashActivity splash = launch();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(BOTH, request.requestedPermissions);
        assertEquals(1, request.requestCode);
        assertFalse(splash.isFinishing());
    }

    @Test
    public void belowApi23TheGameStartsAtOnce() {
        int sdk = Build.VERSION.SDK_INT;
        // Reports API 22, where runtime permissions do not exist; finally restores the real value
        // even when the assertion fails.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
        try {
            assertGameStarted(launch());
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }

    @Test
    public void permissionAnswers() {
        SplashActivity splash = launch();
        // An empty result array must change nothing, with no alert and no finish.
        splash.onRequestPermissionsResult(1, BOTH, new int[0]);
        assertFalse(splash.isFinishing());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        splash.onRequestPermissionsResult(1, BOTH, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("提示", shadowOf(dialog).getTitle());
        assertEquals("请到设置打开应用权限并重启游戏！", shadowOf(dialog).getMessage());
        // Back must not close the alert, so the game cannot be reached from here without both
        // permissions.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(splash.isFinishing());

        // Granting both later on the same activity still hands over to the game.
        splash.onRequestPermissionsResult(1, BOTH, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertGameStarted(splash);
    }
}
