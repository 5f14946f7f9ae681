/*
 * Drives ServiceProxyMgr against a fake host service bound through Robolectric. Proxies such as
 * ComponentStarter, DataProxy and PluginExit send framed calls to the host, and the manager's
 * local channel dispatches host calls to registered proxies such as ProcessReporter. The tests
 * cover rebinding after a disconnect, the status codes of transact, the rules for registering
 * service ids, and when a pending exit is sent or dropped. Each test builds a fresh singleton,
 * then destroys it and detaches the context in finally.
 */
package android.taobao.atlas.plugin.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import android.taobao.atlas.plugin.Plugin;
import android.taobao.atlas.plugin.RuntimeContext;

import com.taobao.wireless.tmpcharge.AppTestBase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

public class ServiceProxyMgrTest extends AppTestBase {
    private static final String HOST_SERVICE = "host.ContainerService";

    /**
     * The host's service: unpacks each frame (pid, length, payload) and answers data requests.
     */
    private static class HostService extends Binder {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Each frame starts with the sender's pid, which the fake ignores, then the payload
            // length and the payload bytes.
            data.readInt();
            byte[] bytes = new byte[data.readInt()];
            data.readByteArray(bytes);
            Parcel payload = Parcel.obtain();
            payload.unmarshall(bytes, 0, bytes.length);
            payload.setDataPosition(0);
            // The transaction code selects the service; each branch records the call so tests can
            // compare the exact sequence.
            if (code == ProcessServiceId.COMPONENT_STARTER) {
                int command = payload.readInt();
                Intent intent = (Intent) payload.readValue(Intent.class.getClassLoader());
                calls.add("start" + command + ":" + intent.getComponent().getClassName());
            } else if (code == ProcessServiceId.DATA_SERVICE) {
                int processId = payload.readInt();
                calls.add("data:" + processId);
                reply.writeString("data of " + processId);
            } else if (code == ProcessServiceId.PLUGIN_EXIT) {
                calls.add("exit:" + payload.readString());
            }
            payload.recycle();
            return true;
        }
    }

    /**
     * Each test gets a fresh manager: the singleton is never reset by destroy. An unbind calls no
     * onServiceDisconnected, as on Android.
     */
    @Before
    public void freshManager() {
        // Clears the singleton field by reflection so state from an earlier test does not carry
        // over.
        ReflectionHelpers.setStaticField(ServiceProxyMgr.class, "instance", null);
        shadowOf(RuntimeEnvironment.getApplication()).setUnbindServiceCallsOnServiceDisconnected(false);
    }

    /**
     * Attaches a context whose container application does the binding, routes a bind to
     * HOST_SERVICE to the given binder, and starts the manager. The connection is delivered only
     * when the main looper runs.
     */
    private static ServiceProxyMgr initWith(Application app, Binder host) {
        RuntimeContext ctx = new RuntimeContext();
        ctx.mContainerApplication = app;
        Plugin.attach(ctx);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HOST_SERVICE), host);
        ServiceProxyMgr mgr = ServiceProxyMgr.getInstance();
        mgr.init(HOST_SERVICE);
        return mgr;
    }

    @Test
    public void proxiesReachHostServiceAndExitIsResentAfterRebind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostService host = new HostService();
        ServiceProxyMgr mgr = initWith(app, host);
        // Running the looper completes the bind before any proxy call.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            // Reaches the host as command 1 with the intent's class name.
            new ComponentStarter().startActivity(new Intent().setClassName(app, "plugin.Screen"));
            assertEquals("data of 7", new DataProxy().getData(7));
            assertEquals(Arrays.asList("start1:plugin.Screen", "data:7"), host.calls);

            // The host asks the plug-in's channel for the apk path.
            new ProcessReporter("/data/plugins/charge.apk");
            Parcel frame = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            // A frame like the one HostService unpacks: a pid, then a zero length and an empty
            // payload, since the reporter needs no arguments.
            frame.writeInt(android.os.Process.myPid());
            frame.writeInt(0);
            frame.writeByteArray(new byte[0]);
            // The local channel is the binder the host would call; it finds the ProcessReporter by
            // its id and replies with its path.
            assertTrue(mgr.getLoaclChannel().transact(ProcessServiceId.PROCESS_REPORTER, frame, reply, 0));
            assertEquals("/data/plugins/charge.apk", reply.readString());

            // The host goes away: the exit waits for the rebind, then is sent once.
            ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
            connection.onServiceDisconnected(new ComponentName(app, HOST_SERVICE));
            host.calls.clear();
            // The exit cannot reach the host now, so nothing is recorded until the looper runs and
            // the rebind completes.
            new PluginExit().exit("user_quit");
            assertTrue(host.calls.isEmpty());
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList("exit:user_quit"), host.calls);
            assertEquals("data of 8", new DataProxy().getData(8));
        } finally {
            mgr.destroy();
            Plugin.attach(null);
        }
    }

    /** transact: REBIND (one bind while pending), FAILED when the host refuses, CANNOTBIND when bind is refused. */
    @Test
    public void transactResultsFollowBinderAndBindState() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A bare Binder answers false to these codes, standing in for a host that refuses the
        // request.
        ServiceProxyMgr mgr = initWith(app, new Binder());
        Parcel p = Parcel.obtain();
        try {
            // Before the first connection arrives, transact reports REBIND.
            assertEquals(ServiceProxyMgr.REMOTE_IPC_REBIND, mgr.transact(ProcessServiceId.DATA_SERVICE, p, p, 0));
            shadowOf(Looper.getMainLooper()).idle();
            // init and the first transact together leave a single connection, so a pending bind is
            // not repeated.
            assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
            // Now connected, the refusal from the bare Binder comes back as FAILED.
            assertEquals(ServiceProxyMgr.REMOTE_REQUEST_FAILED, mgr.transact(ProcessServiceId.DATA_SERVICE, p, p, 0));

            shadowOf(app).getBoundServiceConnections().get(0).onServiceDisconnected(null);
            // After a disconnect, a bind that the system refuses gives CANNOTBIND.
            shadowOf(app).declareComponentUnbindable(new ComponentName(app, HOST_SERVICE));
            assertEquals(ServiceProxyMgr.REMOTE_IPC_CANNOTBIND, mgr.transact(ProcessServiceId.DATA_SERVICE, p, p, 0));
        } finally {
            p.recycle();
            mgr.destroy();
            Plugin.attach(null);
        }
    }

    /** Id rules (-1, another class's id, same class replaces); channel refuses unknown ids; no-path reporter replies nothing. */
    @Test
    public void serviceIdRulesAndChannelDispatch() throws Exception {
        ServiceProxyMgr mgr = initWith(RuntimeEnvironment.getApplication(), new Binder());
        try {
            DataProxy data = new DataProxy();
            assertThrows(RuntimeException.class, () -> mgr.registerServiceProxy(ServiceProxyMgr.INVALIDATE_SERVICE_ID, data));
            // Constructing a proxy registers it under its id, so COMPONENT_STARTER is now taken by
            // another class.
            new ComponentStarter();
            assertThrows(RuntimeException.class, () -> mgr.registerServiceProxy(ProcessServiceId.COMPONENT_STARTER, data));
            // A second proxy of the same class replaces the first under DATA_SERVICE, which the
            // test reads from mServiceProxys directly.
            DataProxy second = new DataProxy();
            assertSame(second, mgr.mServiceProxys.get(ProcessServiceId.DATA_SERVICE));

            // Without a path the reporter still handles the call but writes no reply.
            ProcessReporter reporter = new ProcessReporter(null);
            Parcel frame = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            frame.writeInt(0);
            frame.writeInt(0);
            frame.writeByteArray(new byte[0]);
            assertTrue(mgr.getLoaclChannel().transact(ProcessServiceId.PROCESS_REPORTER, frame, reply, 0));
            assertEquals(0, reply.dataSize());
            // release unregisters the reporter, so the channel no longer knows the id and returns
            // false.
            reporter.release();
            frame.setDataPosition(0);
            assertFalse(mgr.getLoaclChannel().transact(ProcessServiceId.PROCESS_REPORTER, frame, reply, 0));
        } finally {
            mgr.destroy();
            Plugin.attach(null);
        }
    }

    /** A pending exit is dropped by chearState and by a definite (failed) resend: later binds send nothing. */
    @Test
    public void pendingExitClearedByStateResetAndFailedResend() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostService host = new HostService();
        ServiceProxyMgr mgr = initWith(app, host);
        try {
            PluginExit exit = new PluginExit();
            // Issued before the looper runs, so the exit is still pending when chearState drops
            // it.
            exit.exit("a");
            exit.chearState();
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.calls.isEmpty());

            ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
            // Disconnected again, exit b waits for a connection.
            connection.onServiceDisconnected(null);
            exit.exit("b");
            // Connecting to a bare Binder makes the resend of b fail, which drops the exit instead
            // of keeping it for a later bind.
            connection.onServiceConnected(null, new Binder());
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(host.calls.isEmpty());
        } finally {
            mgr.destroy();
            Plugin.attach(null);
        }
    }
}
