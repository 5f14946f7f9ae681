/*
 * Runs a payment either through a bound remote pay service or through a web page activity, and
 * helps get the service package installed. lunchPay picks the route. The web route builds a URL
 * and starts WapAliPayActivity. The service route has pay bind the service, wait on lock until
 * onServiceConnected stores the binder, run the blocking Pay call on a worker thread, and post the
 * parsed result code to the callback Handler. The static mFinishHandler is shared with
 * WapAliPayActivity, which posts MSG_WAP_PAY_FINISHED to it, so lunchPay must run before that
 * activity finishes. The install helpers copy a bundled APK from assets to the cache directory and
 * open the system installer, with preference flags and a notification limiting how often the user
 * is prompted.
 */
package com.taobao.wireless.tmpcharge.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.preference.PreferenceManager;

import com.alipay.android.app.IAliPay;
import com.alipay.android.app.IRemoteServiceCallback;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.base.BaseActivity;
import com.taobao.wireless.tmpcharge.utils.Constants;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class AlipayHelper {

    /**
     * Codes posted to the pay callback Handler. PayFinishHandler closes its activity on 102 and
     * 111, and swallows 103 and 104.
     */
    public static final int MSG_PLUGIN_PAY_FINISHED_SUCCEED = 102;
    public static final int MSG_PLUGIN_PAY_FINISHED_FAIL = 103;
    public static final int MSG_PLUGIN_PAY_FINISHED = 101;
    public static final int MSG_PLUGIN_PAY_INTERRUPT = 104;
    public static final int MSG_WAP_PAY_FINISHED = 111;

    /**
     * Action of the broadcast sent by notifyFinishPay.
     */
    public final static String FINISHPAY_ACTION = "com.taobao.wireless.tbcharge.finishPay";

    /**
     * Asset that is copied to cache/temp.apk before the installer is opened on it.
     */
    public final static String ALIPAY_PLUGIN_NAME ="alipay_plugin_2.5.0_1221.apk";

    private static int NOTIFICATION_ID = 9989;

    /**
     * Set by the static notifyInstallAliPay and cleared by destoryNotification, so
     * notifyInstallAliPay(true) can skip a repeat within this process.
     */
    private static boolean HasShowNotification = false;

    /**
     * Milliseconds the pay thread waits for the Alipay service to connect.
     */
    private static final int BIND_TIMEOUT = 15 * 1000;

    /**
     * Static so WapAliPayActivity can reach it. Each lunchPay overwrites it, so only the latest
     * callback gets the web-route finish message.
     */
    public static Handler mFinishHandler = null;

    /**
     * Guards the handoff of mAliPay from the binder connection callback to the waiting pay thread.
     */
    private Object lock = new Object();
    private IAliPay mAliPay = null;
    /**
     * Makes pay refuse a second call until the worker thread clears it, either after Pay returns
     * or on any exception.
     */
    private boolean mPaying = false;
    private BaseActivity mActivity = null;

    public AlipayHelper(BaseActivity activity) {
        mActivity = activity;
    }

    /**
     * Takes the web route when bmustWap is set or the service package is missing. Otherwise it
     * joins alipayNos with ';' into one trade number, e.g. ["A","B","C"] gives "A;B;C", and hands
     * it to pay. orderIds is only used on the web route. The boolean from pay is dropped, so a
     * call made while a service payment is running does nothing.
     */
    public void lunchPay(ArrayList<String> alipayNos, ArrayList<String> orderIds, String sessionId, String partnerID,
            Handler callback, boolean bmustWap) {
        mFinishHandler = callback;

        if (bmustWap == true || !hasAliPayPlugin(mActivity)) {
            LogUtils.v("pay 启动支付WAP");
            lunchWapPay(alipayNos, orderIds, sessionId);
        } else {
            String alipayNo = "";
            int alipayNoSize = alipayNos.size();

            for (int i = 0; i < alipayNoSize; ++i) {
                alipayNo += alipayNos.get(i);
                if (i != alipayNoSize - 1) {
                    alipayNo += ";";
                }
            }

            LogUtils.v("pay 启动支付服务");
            pay(mActivity, alipayNo, sessionId, partnerID, callback);
        }

    }

    /**
     * The status is the text between 'resultStatus={' and the next '};', and the flag is the text
     * between '&success="' and the next quote. Only status 9000 together with a flag that
     * Boolean.valueOf reads as true gives SUCCEED; e.g. 'resultStatus={9000};...&success="true"'
     * yields 102, while status 4000 or success="false" yields 103. A missing status header or
     * terminator can make substring throw, which pay's catch turns into an interrupt message.
     */
    private int getPayResult(String strRet) {
        String resultStatusHeader = "resultStatus={";
        String successHeader = "&success=\"";

        int resultStatusStart = strRet.indexOf(resultStatusHeader);
        int resultStatusEnd = strRet.indexOf("};", resultStatusHeader.length() + resultStatusStart);
        String resultStatus = strRet.substring(resultStatusHeader.length() + resultStatusStart, resultStatusEnd);

        int resultSuccessStart = strRet.indexOf(successHeader);
        int resultSuccessEnd = strRet.indexOf("\"", successHeader.length() + resultSuccessStart);

        int payResult = MSG_PLUGIN_PAY_FINISHED_FAIL;
        // Checking both positions before taking the substring makes a missing success flag a plain
        // failure rather than an exception.
        if (resultStatus.equals("9000") && resultSuccessStart > 0 && resultSuccessEnd > 0) {
            String resultSuccess = strRet.substring(successHeader.length() + resultSuccessStart, resultSuccessEnd);

            if (Boolean.valueOf(resultSuccess)) {
                payResult = MSG_PLUGIN_PAY_FINISHED_SUCCEED;
            } else {
                payResult = MSG_PLUGIN_PAY_FINISHED_FAIL;
            }
        }

        return payResult;
    }

    /**
     * One number uses ALIPAY_SINGLE_URL with that number, the first order id and the session id.
     * Several numbers use ALIPAY_MULTI_URL with the numbers joined by '%2c' (an encoded comma) and
     * the session id. An empty list leaves url null. SINGLE_TOP keeps an already-top
     * WapAliPayActivity from being stacked again.
     */
    private void lunchWapPay(ArrayList<String> alipayNos, ArrayList<String> orderIds, String sessionId) {
        Intent i = new Intent();
        i.setClass(mActivity.getApplicationContext(), WapAliPayActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        String url = null;

        int size = alipayNos.size();
        if (size == 1) {
            url = String.format(Constants.ALIPAY_SINGLE_URL, alipayNos.get(0), orderIds.get(0), sessionId);
        } else {
            String alipayNo = "";
            for (int k = 0; k < size; k++) {
                alipayNo += alipayNos.get(k);
                if (k != size - 1) {
                    alipayNo += "%2c";
                }

                // Rebuilt on every pass; the last pass, holding all numbers, gives the URL that is
                // sent, e.g. ["A","B"] ends with alipayNo "A%2cB".
                url = String.format(Constants.ALIPAY_MULTI_URL, alipayNo, sessionId);
            }
        }

        i.putExtra("url", url);
        mActivity.startActivity(i);
    }

    /**
     * Returns true before the payment ends. The result arrives later on callback: either msg.what
     * from getPayResult with the raw result text in obj, or MSG_PLUGIN_PAY_INTERRUPT with the
     * exception text. The progress dialog is dismissed on the UI thread either way. The activity
     * parameter is not read; mActivity is used instead.
     */
    public boolean pay(final Activity activity, final String tradeNO, final String externToken,
            final String partnerID, final Handler callback) {
        if (mPaying) {
            return false;
        }

        mPaying = true;
        mActivity.showProgressDialog();

        // The package is the action name minus its last dotted part, e.g.
        // 'com.alipay.android.app.IAliPay' gives 'com.alipay.android.app'. This needs one of the
        // two known packages to be installed, which lunchPay checks through hasAliPayPlugin first.
        String className = alipaySpName(mActivity);
        LogUtils.v("alipay name = " + className);
        Intent intent = new Intent(className);
        intent.setPackage(className.substring(0, className.lastIndexOf('.')));
        final boolean bound = mActivity.bindService(intent, mAliPayConnection, Context.BIND_AUTO_CREATE);

        Thread t = new Thread(new Runnable() {
            public void run() {
                try {

                    // The null check and the wait happen under the same lock that
                    // onServiceConnected takes, so its notify cannot slip in between the check and
                    // the wait.
                    synchronized (lock) {
                        // A refused bind never connects; a service still missing after the wait
                        // fails the pay below.
                        if (mAliPay == null && bound) {
                            lock.wait(BIND_TIMEOUT);
                        }
                    }
                    // Registered before Pay so the service can ask this app to start activities
                    // through mCallback while the payment runs.
                    mAliPay.registerCallback(mCallback); // 注册支付回调

                    // Blocks this worker thread until the service returns its result text, which
                    // is why this runs off the UI thread.
                    String strRet = mAliPay.Pay(tradeNO, externToken, partnerID);

                    int payResult = getPayResult(strRet);

                    LogUtils.v(" pay result string: " + strRet);
                    LogUtils.v(" pay result code: " + payResult);

                    // Cleared here and again in the catch, so every path out of the try allows the
                    // next pay call.
                    mPaying = false;

                    mAliPay.unregisterCallback(mCallback); // 取消注册

                    mActivity.unbindService(mAliPayConnection); // 若退出远程服务则取消绑定

                    Message msg = new Message();
                    msg.what = payResult;
                    msg.obj = strRet;

                    if (callback != null)
                        callback.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.v(" pay error: " + e.toString());
                    mPaying = false;

                    if (callback != null) {
                        Message msg = new Message();
                        msg.what = MSG_PLUGIN_PAY_INTERRUPT;
                        msg.obj = e.toString();

                        callback.sendMessage(msg);
                    }
                }

                // Placed after the try/catch so the dialog shown in pay is dismissed on success
                // and on failure alike.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                            mActivity.dismissProgressDialog();
                    }
                });

            }
        });
        t.start();

        return true;
    }

    /**
     * notify wakes the single pay thread waiting on lock. A disconnect only clears mAliPay, so the
     * next pay's check sees null and waits for a fresh connection.
     */
    private ServiceConnection mAliPayConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (lock) {
                mAliPay = IAliPay.Stub.asInterface(service);
                lock.notify();
            }
        }

        public void onServiceDisconnected(ComponentName name) {
            mAliPay = null;
        }
    };

    /**
     * Returns the bind action for whichever of the two known packages comes first in the installed
     * list, matched ignoring case, or an empty string when neither is installed.
     */
    public static String alipaySpName(Context context) {
        String pName = "";
        List<PackageInfo> pkgList = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pI : pkgList) {
            if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
                pName = "com.alipay.android.app.IAliPay";
                break;
            } else if (pI.packageName.equalsIgnoreCase("com.eg.android.AlipayGphone")) {
                pName = "com.eg.android.AlipayGphone.IAliPay";
                break;
            }
        }
        return pName;
    }

    /**
     * Returns whether the package is already installed. When it is not, a background thread copies
     * the APK and then opens InstallAlipayActivity, so the method returns before the copy is done.
     */
    public boolean installAliPayPlugin() {
        final boolean hasAliPayPlugin = hasAliPayPlugin(mActivity);

        if (hasAliPayPlugin == false) {
            File cacheDir = mActivity.getCacheDir();
            final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";

            Thread t = new Thread(new Runnable() {
                public void run() {
                    retrieveApkFromAssets(mActivity, ALIPAY_PLUGIN_NAME, cachePath);

                    Intent i = new Intent(mActivity, InstallAlipayActivity.class);
                    mActivity.startActivity(i);
                }
            });
            t.start();
        }
        return hasAliPayPlugin;
    }

    private static boolean retrieveApkFromAssets(Context context, String fileName, String path) {
        boolean bRet = false;

        try {

            InputStream is = context.getAssets().open(fileName);

            File file = new File(path);
            if (file.exists() == false) {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                byte[] temp = new byte[1024];
                int i = 0;
                while ((i = is.read(temp)) > 0) {
                    fos.write(temp, 0, i);
                }

                fos.close();

                bRet = true;
            }
            is.close();

            chmod("644", path);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return bRet;
    }

    /**
     * Matches only com.alipay.android.app, while alipaySpName also accepts
     * com.eg.android.AlipayGphone, so the service route needs the first package.
     */
    public static boolean hasAliPayPlugin(Context context) {
        boolean bHas = false;

        PackageManager manager = context.getPackageManager();
        List<PackageInfo> pkgList = manager.getInstalledPackages(0);

        for (int i = 0; i < pkgList.size(); i++) {
            PackageInfo pI = pkgList.get(i);
            if (pI.packageName.equalsIgnoreCase("com.alipay.android.app")) {
                bHas = true;
                break;
            }
        }
        return bHas;
    }

    /**
     * Returns the stored flag as it was before this call. With changeStatus set, the first call
     * returns false and stores true, so every later call returns true.
     */
    public static boolean hasNotifiedInstallPlugin(Context context, boolean changeStatus) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean h = sp.getBoolean("hasNotifiedInstallPlugin", false);

        if (h == false && changeStatus) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("hasNotifiedInstallPlugin", true);
            e.commit();
        }

        return h;
    }

    /**
     * Same read-then-set pattern, but always stores true: first call false, every later call true.
     */
    public boolean hasShowInstallConfirmDialog(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        boolean h = sp.getBoolean("hasShowInstallConfirmDialog", false);

        if (h == false) {
            SharedPreferences.Editor e = sp.edit();
            e.putBoolean("hasShowInstallConfirmDialog", true);
            e.commit();
        }

        return h;
    }

    /**
     * The install button cancels the install notification, copies the APK on the UI thread, opens
     * the package installer on it, and then calls okListener. Cancel only forwards to
     * cancelListener. Either listener may be null.
     */
    public static void showInstallConfirmDialog(final Context context, final DialogInterface.OnClickListener okListener,
            final DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder tDialog = new AlertDialog.Builder(context);
        tDialog.setTitle("安装提示");
        tDialog.setMessage("为了让您交易更安全，请安装支付宝安全支付服务。");
        tDialog.setPositiveButton("安装", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.cancel(NOTIFICATION_ID);

                File cacheDir = context.getCacheDir();
                final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";

                retrieveApkFromAssets(context, ALIPAY_PLUGIN_NAME, cachePath);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK lets the install screen start from a context that is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
                context.startActivity(intent);

                if (okListener != null)
                    okListener.onClick(dialog, which);
            }
        });
        tDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (cancelListener != null)
                    cancelListener.onClick(dialog, which);
            }
        });
        tDialog.show();
    }

    /**
     * Same copy-and-open steps as the dialog's install button, without the dialog or cancelling
     * the notification.
     */
    public static void installAliPay(Context context) {
        File cacheDir = context.getCacheDir();
        final String cachePath = cacheDir.getAbsolutePath() + "/temp.apk";

        retrieveApkFromAssets(context, ALIPAY_PLUGIN_NAME, cachePath);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(Uri.parse("file://" + cachePath), "application/vnd.android.package-archive");
        context.startActivity(intent);
    }

    /**
     * Lets the remote service start an activity from this app during a payment. The given bundle,
     * or a new one when null, gets CallingPid and goes into the intent. The target starts only if
     * the package manager reports it exported; an unknown component is skipped. payEnd does
     * nothing, because pay takes the result from Pay's return value.
     */
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        public void startActivity(String packageName, String className, int callingPid, Bundle bundle)
                throws RemoteException {
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            // 请用bundle封闭参数，并传入intent中。或者直接传入intent也可以
            if (bundle == null) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", callingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }

            ComponentName component = new ComponentName(packageName, className);
            try {
                ActivityInfo info = mActivity.getPackageManager().getActivityInfo(component, 0);
                if (!info.exported) {
                    return;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                return;
            }

            intent.setClassName(packageName, className);
            mActivity.startActivity(intent);
        }

        public void payEnd(boolean isSuccess, String result) throws RemoteException {

        }

        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return true;
        }

    };

    /**
     * Starts chmod as a separate process without waiting for it; only a failure to start it is
     * caught.
     */
    private static void chmod(String permission, String path) {
        try {
            String command = "chmod " + permission + " " + path;
            Runtime runtime = Runtime.getRuntime();
            runtime.exec(command);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing the package name as the receiver permission limits delivery to receivers holding a
     * permission of that name.
     */
    public static void notifyFinishPay(Context context, boolean result) {
        Intent intent = new Intent();
        intent.setAction(FINISHPAY_ACTION);
        intent.putExtra("result", result);
        context.sendBroadcast(intent, context.getPackageName());
    }

    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * Replaces any earlier install notification. The new one opens InstallAlipayActivity once
     * (FLAG_ONE_SHOT) and clears itself when tapped (FLAG_AUTO_CANCEL).
     */
    public static void notifyInstallAliPay(Context context) {
        cancelNotification(context);

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        String tickerText = "交易更安全，请安装安全支付服务。";
        int icon = R.drawable.icon;
        String contentTitle = "安装提示";
        String contentText = tickerText;

        Notification notification = new Notification(icon, tickerText, System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(context, InstallAlipayActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_ONE_SHOT);

        notification.setLatestEventInfo(context, contentTitle, contentText, pendingIntent);
        mNotificationManager.notify(NOTIFICATION_ID, notification);

        HasShowNotification = true;
    }

    /**
     * Posts the notification only if the stored preference shows it was never posted; onlyOnce
     * also skips it when one was shown in this process. The check itself sets the preference, so
     * whatever onlyOnce is, a notification is posted at most once until that preference is
     * cleared.
     */
    public void notifyInstallAliPay(boolean onlyOnce) {
        if (onlyOnce == false || HasShowNotification == false) {
            if (AlipayHelper.hasNotifiedInstallPlugin(mActivity, true) == false) {
                AlipayHelper.notifyInstallAliPay(mActivity);
            }
        }
    }

    /**
     * Resets the in-process flag and removes the notification; the stored preference stays set.
     */
    public static void destoryNotification(Context context) {
        HasShowNotification = false;
        cancelNotification(context);
    }
}
