/*
 * Tests AlipayHelper and InstallAlipayActivity under Robolectric. It covers the once-only
 * install-confirm flag, the install notification, and the install flow that copies the plugin apk
 * from the assets and starts the package installer. It also covers the finish-pay broadcast, a pay
 * whose bind to the plugin service is refused, and the parsing of the plugin's result string by
 * getPayResult. Shadows stand in for the notification manager, started activities, broadcasts and
 * the package manager, and waitFor covers the steps that finish in the background.
 */
package com.taobao.wireless.tmpcharge.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.base.BaseActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

public class AlipayHelperTest extends AppTestBase {

    /**
     * Job 10: the once-only flags, the install notification, installAliPayPlugin opening
     * InstallAlipayActivity whose confirm dialog installs the apk from the assets, and the
     * finish-pay broadcast.
     */
    @Test
    public void installHelp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        AlipayHelper helper = new AlipayHelper(activity);
        ShadowNotificationManager notifications = shadowOf(
                (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        ShadowApplication shadowApp = shadowOf(app);

        // The first call answers false and the same call answers true afterwards, so the check
        // also records that the dialog was shown.
        assertFalse(helper.hasShowInstallConfirmDialog(app));
        assertTrue(helper.hasShowInstallConfirmDialog(app));

        try {
            // With true, one notification is posted, and its content intent opens
            // InstallAlipayActivity.
            helper.notifyInstallAliPay(true);
            List<Notification> posted = notifications.getAllNotifications();
            assertEquals(1, posted.size());
            assertEquals(InstallAlipayActivity.class.getName(),
                    shadowOf(posted.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
            AlipayHelper.cancelNotification(app);
            assertEquals(0, notifications.size());
            // With false, notifyInstallAliPay posts nothing, so the count stays at zero after the
            // cancel.
            helper.notifyInstallAliPay(false);
            assertEquals(0, notifications.size());
        } finally {
            // Runs even when an assert above fails, so no notification is left for later tests.
            AlipayHelper.destoryNotification(app);
        }

        // installAliPayPlugin answers false and starts InstallAlipayActivity; the start is awaited
        // instead of being read at once.
        assertFalse(helper.installAliPayPlugin());
        waitFor(() -> shadowApp.peekNextStartedActivity() != null);
        Intent open = shadowApp.getNextStartedActivity();
        assertEquals(InstallAlipayActivity.class.getName(), open.getComponent().getClassName());
        // The captured intent is replayed so the activity gets the same extras; its setup shows
        // the confirm dialog.
        InstallAlipayActivity install = Robolectric.buildActivity(InstallAlipayActivity.class, open).setup().get();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(confirm.isShowing());
        // Confirming leads to the installer intent; idling the main looper lets any posted work
        // run before that intent is read.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent installApk = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installApk.getAction());
        assertEquals("application/vnd.android.package-archive", installApk.getType());
        File apk = new File(installApk.getData().getPath());
        // The copied file must be as long as the asset stream reports, so the copy is whole.
        assertEquals(app.getAssets().open(AlipayHelper.ALIPAY_PLUGIN_NAME).available(), apk.length());
        assertTrue(install.isFinishing());
        // The copy is left readable for the installer, writable by the app alone.
        Set<PosixFilePermission> own = PosixFilePermissions.fromString("rw-------");
        // The mode is first narrowed to owner-only, so the test can see installAliPay widen it
        // again.
        Files.setPosixFilePermissions(apk.toPath(), own);
        AlipayHelper.installAliPay(app);
        // installAliPay changes the mode in the background, so the test waits for any change and
        // then asserts rw-r--r--.
        waitFor(() -> !own.equals(Files.getPosixFilePermissions(apk.toPath())));
        assertEquals(PosixFilePermissions.fromString("rw-r--r--"), Files.getPosixFilePermissions(apk.toPath()));

        AlipayHelper.notifyFinishPay(app, true);
        List<Intent> broadcasts = shadowApp.getBroadcastIntents();
        // The last broadcast is taken because earlier steps may have sent others.
        Intent finished = broadcasts.get(broadcasts.size() - 1);
        assertEquals(AlipayHelper.FINISHPAY_ACTION, finished.getAction());
        assertTrue(finished.getBooleanExtra("result", false));
    }

    /** A refused bind to the Alipay service ends the pay as interrupted, and a later pay may start. */
    @Test
    public void refusedBindInterruptsPay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // The plugin package is installed in the shadow package manager so that pay reaches the
        // service bind, and the IAliPay action is then made unbindable so the bind is refused.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.alipay.android.app";
        shadowOf(app.getPackageManager()).installPackage(alipay);
        shadowOf(app).declareActionUnbindable("com.alipay.android.app.IAliPay");
        final List<Integer> results = new ArrayList<Integer>();
        Handler callback = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                results.add(msg.what);
            }
        };
        AlipayHelper helper = new AlipayHelper(activity);
        // pay answers true even though the bind will fail; the failure arrives later as a message
        // to callback.
        assertTrue(helper.pay(activity, "2001", "s1", "PARTNER_TAOBAO_ORDER", callback));
        waitFor(() -> !results.isEmpty());
        assertEquals(AlipayHelper.MSG_PLUGIN_PAY_INTERRUPT, (int) results.get(0));
        // A second pay accepted right after the interrupt shows the failed pay did not leave the
        // helper busy.
        assertTrue(helper.pay(activity, "2001", "s1", "PARTNER_TAOBAO_ORDER", callback));
    }

    /** getPayResult: paid only for resultStatus 9000 with success "true"; 9000 with "false" or no success is not. */
    @Test
    public void payResult() {
        // The helper is built with a null activity; getPayResult is reached by reflection and
        // works without one here.
        AlipayHelper helper = new AlipayHelper(null);
        String paid = "resultStatus={9000};memo={};result={trade_no=\"1\"&success=\"%s\"}";
        // Each answer pairs with the expected code at the same index; the third has status 9000
        // but an empty result, so the status alone does not count as paid.
        String[] answers = { String.format(paid, "true"), String.format(paid, "false"), "resultStatus={9000};memo={};result={}" };
        int[] results = { AlipayHelper.MSG_PLUGIN_PAY_FINISHED_SUCCEED, AlipayHelper.MSG_PLUGIN_PAY_FINISHED_FAIL,
                AlipayHelper.MSG_PLUGIN_PAY_FINISHED_FAIL };
        for (int i = 0; i < answers.length; i++) {
            assertEquals(answers[i], results[i], (int) ReflectionHelpers.callInstanceMethod(helper, "getPayResult",
                    ClassParameter.from(String.class, answers[i])));
        }
    }
}
