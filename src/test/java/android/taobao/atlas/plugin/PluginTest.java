/*
 * Exercises the plug-in runtime through Plugin, RuntimeContext, RunningMode and
 * ChargeUtils.getTtid. It covers reading back an attached context, passing the apk path and
 * process name through an intent, the exit request to the host's service, field copying between
 * contexts, and how the ttid is built in each running mode. The tests change static state, so each
 * resets the running mode and detaches the context in finally.
 */
package android.taobao.atlas.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.taobao.atlas.RunningMode;

import com.taobao.wireless.tmpcharge.AppTestBase;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PluginTest extends AppTestBase {

    @Test
    public void attachedRuntimeServesGettersIntentInfoExitCopyAndTtid() throws Exception {
        // The test application plays the host; its package info supplies the versionName used in
        // the plug-in ttid.
        Application host = RuntimeEnvironment.getApplication();
        RuntimeContext ctx = new RuntimeContext();
        ctx.mContainerApplication = host;
        ctx.mPackageInfo = host.getPackageManager().getPackageInfo(host.getPackageName(), 0);
        ctx.mProcessName = "host.ContainerService";
        ctx.mActivityName = "host.ContainerActivity";
        ctx.mPackageManager = host.getPackageManager();
        ctx.mStrApkPath = "/data/plugins/charge.apk";
        ctx.mExtras = new Bundle();
        ctx.mExtras.putString("ttid", "host_ttid");

        // Standalone: exit starts nothing and the ttid is the app's own.
        assertFalse(RunningMode.isRunAsPlugin());
        assertEquals(NetServiceProvider.DEFAULT_TTID, ChargeUtils.getTtid());
        Plugin.exit(host);
        assertNull(shadowOf(host).getNextStartedService());

        // Context first, then plug-in mode; the finally block undoes both.
        Plugin.attach(ctx);
        RunningMode.setRunAsPlugin(true);
        try {
            assertSame(host, Plugin.getContainerApplication());
            // Each getter returns the matching field of the attached context.
            assertEquals("/data/plugins/charge.apk", Plugin.getApkPath());
            assertEquals("host.ContainerService", Plugin.getProcessName());
            assertEquals("host.ContainerActivity", Plugin.getContainerActivityName());
            // The extras bundle comes back as the same object, not a copy.
            assertSame(ctx.mExtras, Plugin.getExtras());

            Intent intent = new Intent();
            // Round trip: the values written into the intent are what the intent getters return.
            Plugin.insertInfo2Intent(intent, Plugin.getApkPath(), Plugin.getProcessName());
            assertEquals("/data/plugins/charge.apk", Plugin.getApkPath(intent));
            assertEquals("host.ContainerService", Plugin.getProcessName(intent));

            // The host's ttid, then "<last package segment>_<versionName>".
            assertEquals("host_ttid" + ChargeUtils.PLUGIN_TTID_SPLITOR + "tmpcharge_1.0.0",
                    ChargeUtils.getTtid());

            // As a plug-in, exit starts a service in the host's package whose class is the process
            // name, with action EXIT_APP.
            Plugin.exit(host);
            Intent exit = shadowOf(host).getNextStartedService();
            assertEquals(Plugin.Constants.EXIT_APP, exit.getAction());
            assertEquals(host.getPackageName(), exit.getComponent().getPackageName());
            assertEquals("host.ContainerService", exit.getComponent().getClassName());

            RuntimeContext copy = new RuntimeContext();
            // copy moves every field; references such as the application, package info, package
            // manager and extras stay the same objects.
            RuntimeContext.copy(ctx, copy);
            assertSame(host, copy.mContainerApplication);
            assertSame(ctx.mPackageInfo, copy.mPackageInfo);
            assertEquals(ctx.mProcessName, copy.mProcessName);
            assertEquals(ctx.mActivityName, copy.mActivityName);
            assertSame(ctx.mPackageManager, copy.mPackageManager);
            assertEquals(ctx.mStrApkPath, copy.mStrApkPath);
            assertSame(ctx.mExtras, copy.mExtras);

            // Dynamic-deploy mode, on top of plug-in mode, makes getTtid return null.
            RunningMode.setRunAsDynamicDeploy(true);
            assertNull(ChargeUtils.getTtid());
        } finally {
            // Undone in reverse order, so a failed assertion cannot leak the modes or the attached
            // context into other tests.
            RunningMode.setRunAsDynamicDeploy(false);
            RunningMode.setRunAsPlugin(false);
            Plugin.attach(null);
        }
    }

    /** insertInfo2Intent skips nulls, keeping old values; the intent getters give null when absent. */
    @Test
    public void insertInfoSkipsNullsAndGettersGiveNullWhenAbsent() {
        Intent intent = new Intent();
        assertNull(Plugin.getApkPath(intent));
        assertNull(Plugin.getProcessName(intent));
        Plugin.insertInfo2Intent(intent, "a.apk", "svc");
        Plugin.insertInfo2Intent(intent, null, null);
        assertEquals("a.apk", Plugin.getApkPath(intent));
        assertEquals("svc", Plugin.getProcessName(intent));
    }

    /** copy injects by field name into an object of another class, private and inherited fields too. */
    @Test
    public void copyInjectsIntoForeignObject() {
        RuntimeContext src = new RuntimeContext();
        src.mContainerApplication = RuntimeEnvironment.getApplication();
        src.mStrApkPath = "/p.apk";
        // ForeignContext shares no type with RuntimeContext, so the copy can match fields only by
        // name; its application field sits private in the superclass.
        ForeignContext dst = new ForeignContext();
        RuntimeContext.copy(src, dst);
        assertSame(src.mContainerApplication, dst.app());
        assertEquals("/p.apk", dst.mStrApkPath);
    }

    private static class ForeignBase {
        private Application mContainerApplication;

        /**
         * The test can read the private inherited field only through this method.
         */
        Application app() {
            return mContainerApplication;
        }
    }

    private static class ForeignContext extends ForeignBase {
        private String mStrApkPath;
    }

    /** Plug-in ttid without a host ttid (no extras, or none in them) is the plug-in part alone. */
    @Test
    public void pluginTtidWithoutHostTtidHasNoSeparator() {
        RuntimeContext ctx = new RuntimeContext();
        Plugin.attach(ctx);
        RunningMode.setRunAsPlugin(true);
        try {
            // Runs with the context attached in plug-in mode, as in the first test, but with no
            // extras.
            assertEquals("tmpcharge_1.0.0", ChargeUtils.getTtid());
            ctx.mExtras = new Bundle();
            ctx.mExtras.putString("ttid", "");
            assertEquals("tmpcharge_1.0.0", ChargeUtils.getTtid());
        } finally {
            RunningMode.setRunAsPlugin(false);
            Plugin.attach(null);
        }
    }
}
