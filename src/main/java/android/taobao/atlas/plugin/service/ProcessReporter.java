/*
 * Server-side handler under PROCESS_REPORTER that answers each incoming call by writing the apk
 * path given at construction into the reply. The request data is not read, and a null path leaves
 * the reply empty while still returning true.
 */
package android.taobao.atlas.plugin.service;

import android.os.Parcel;
import android.taobao.atlas.log.Logger;
import android.taobao.atlas.log.LoggerFactory;

/**
 * 向远程进程上报插件的apk路径。
 */
public class ProcessReporter extends ServiceProxy {
    protected static final Logger  log = LoggerFactory.getInstance(ProcessReporter.class);
    private String apkPath;

    public ProcessReporter(String apkPath) {
        super(ProcessServiceId.PROCESS_REPORTER);
        this.apkPath = apkPath;
    }

    @Override
    protected boolean onTransact(Parcel data, Parcel reply, int userId) {
        if (log.isDebugEnabled()) {
            log.debug("apk path: " + apkPath + userId);
        }
        if (apkPath != null) {
            reply.writeString(apkPath);
        }
        return true;
    }
}
