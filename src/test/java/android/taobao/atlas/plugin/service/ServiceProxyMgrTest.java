package android.taobao.atlas.plugin.service;

import static org.junit.Assert.assertEquals;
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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class ServiceProxyMgrTest extends AppTestBase {
    private static final String HOST_SERVICE = "host.ContainerService";

    /**
     * The host's service: unpacks each frame (pid, length, payload) and answers data requests.
     */
    private static class HostService extends Binder {
        final List<String> calls = new ArrayList<String>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.readInt();
            byte[] bytes = new byte[data.readInt()];
            data.readByteArray(bytes);
            Parcel payload = Parcel.obtain();
            payload.unmarshall(bytes, 0, bytes.length);
            payload.setDataPosition(0);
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

    @Test
    public void proxiesReachHostServiceAndExitIsResentAfterRebind() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        RuntimeContext ctx = new RuntimeContext();
        ctx.mContainerApplication = app;
        Plugin.attach(ctx);
        HostService host = new HostService();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, HOST_SERVICE), host);

        ServiceProxyMgr mgr = ServiceProxyMgr.getInstance();
        mgr.init(HOST_SERVICE);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            new ComponentStarter().startActivity(new Intent().setClassName(app, "plugin.Screen"));
            assertEquals("data of 7", new DataProxy().getData(7));
            assertEquals(Arrays.asList("start1:plugin.Screen", "data:7"), host.calls);

            // The host asks the plug-in's channel for the apk path.
            new ProcessReporter("/data/plugins/charge.apk");
            Parcel frame = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            frame.writeInt(android.os.Process.myPid());
            frame.writeInt(0);
            frame.writeByteArray(new byte[0]);
            assertTrue(mgr.getLoaclChannel().transact(ProcessServiceId.PROCESS_REPORTER, frame, reply, 0));
            assertEquals("/data/plugins/charge.apk", reply.readString());

            // The host goes away: the exit waits for the rebind, then is sent once.
            ServiceConnection connection = shadowOf(app).getBoundServiceConnections().get(0);
            connection.onServiceDisconnected(new ComponentName(app, HOST_SERVICE));
            host.calls.clear();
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
}
