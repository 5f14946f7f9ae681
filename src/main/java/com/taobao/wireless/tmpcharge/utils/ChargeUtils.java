/*
 * Static helpers for the charging screens. They read a channel source from the bundled
 * config.properties asset and map it to a ttid, clean up and check mobile numbers, look up a
 * contact name, convert between dp and px, show and hide the keyboard, show toasts, check the
 * network, hash and hex-decode strings, and check a JSON reply by its result markers.
 * getClientSource must run before TTID and CLIENT_SOURCE hold anything but their defaults. getTtid
 * builds its id from the runtime mode and never reads TTID. dip2px and px2dip share one lazily
 * cached display density, and several helpers reach the application context through
 * ChargeApplication instead of a parameter.
 */
package com.taobao.wireless.tmpcharge.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.taobao.atlas.RunningMode;
import android.taobao.atlas.plugin.Plugin;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChargeUtils {

    /**
     * Not read in this class; getDefaultPreference opens the file named by DEFAULT_PREFERENCES, a
     * different name.
     */
    public static final String DEFAULT_PREFERENCE = "charge_default_preference";
    public static final int REQ_SELECT_NUMBER = 2012;

    /**
     * A phone number paired with a display name; the fixed serialVersionUID keeps instances
     * serialized by one build readable by another as long as the fields match.
     */
    public static class NumberNamePair implements Serializable {
        private static final long serialVersionUID = -5504121579399488876L;
        public String Number;
        public String Name;

        public NumberNamePair() {
        }

        public NumberNamePair(String number, String name) {
            this.Number = number;
            this.Name = name;
        }
    }

    public static final String DEFAULT_PREFERENCES = "default_prefs";
    /**
     * Face values kept as strings in ascending order.
     */
    public static final String[] FACE_PRICE_ARRAY = new String[] {
            "10", "20", "30", "50", "100", "200", "300", "500"
    };

    /**
     * Replaced by getClientSource with the second column of the matching TTID_TABLE row; it keeps
     * this default when no row matches or the asset cannot be read.
     */
    public static String TTID = "default_ttid"; // 渠道号
    public static String TYPEQQ = "QQ"; // QQ充值
    public static String TYPEGAME = "GAME"; // 游戏充值
    public static String TYPEPHONE = "PHONE"; // 手机充值
    /**
     * Each row is {client source, ttid}. getClientSource scans the rows in order and stops at the
     * first whose first column equals CLIENT_SOURCE exactly, case included, so row order decides
     * which entry wins if a source repeats.
     */
    private static String[][] TTID_TABLE = {
            {
                    "3G", "223200@chongzhi_android_1.0.0"
            }, {
                    "360", "270200@chongzhi_android_1.0.0"
            }, {
                    "Ucsky_web", "240200@chongzhi_android_1.0.0"
            }, {
                    "Sina", "230200@chongzhi_android_1.0.0"
            }, {
                    "Android_market_web", "218200@chongzhi_android_1.0.0"
            }, {
                    "Android_web", "207200@chongzhi_android_1.0.0"
            }, {
                    "Zhangshang_app_store", "217200@chongzhi_android_1.0.0"
            }, {
                    "Jifeng_web", "220200@chongzhi_android_1.0.0"
            }, {
                    "Tencent_download", "500058@chongzhi_android_1.0.0"
            }, {
                    "91_assistant", "208200@chongzhi_android_1.0.0"
            }, {
                    "android_market", "212200@chongzhi_android_1.0.0"
            }, {
                    "Wandoujia", "500063@chongzhi_android_1.0.0"
            }, {
                    "Qiku", "600352@chongzhi_android_1.0.0"
            }, {
                    "Lenovo_lephone_app_store", "203200chongzhi_android_1.0.0"
            }, {
                    "Taobao_chongzhi_web", "700060@chongzhi_android_1.0.0"
            }, {
                    "Taobao_download_wap", "206200@chongzhi_android_1.0.0"
            }, {
                    "Taobao_offical_web", "215200@chongzhi_android_1.0.0"
            }, {
                    "wosou", "700199@chongzhi_android_1.0.0"
            }, {
                    "qilizi", "700198@chongzhi_android_1.0.0"
            }, {
                    "baoping", "276200@chongzhi_android_1.0.0"
            }, {
                    "feipeng_download", "700072@chongzhi_android_1.0.0"
            }, {
                    "youyi_market", "222200@chongzhi_android_1.0.0"
            }, {
                    "antapp", "278200@chongzhi_android_1.0.0"
            }, {
                    "endu_web", "251200@chongzhi_android_1.0.0"
            }, {
                    "sohu", "238200@chongzhi_android_1.0.0"
            }, {
                    "163app", "600214@chongzhi_android_1.0.0"
            }, {
                    "dangle_web", "221200@chongzhi_android_1.0.0"
            }, {
                    "aimi_software", "250200@chongzhi_android_1.0.0"
            }, {
                    "anfeng_download", "279200@chongzhi_android_1.0.0"
            }, {
                    "wangwang", "220200@chongzhi_android_1.0.0"
            }, {
                    "anzhi_market", "219200@chongzhi_android_1.0.0"
            }
    };

    /**
     * Overwritten from the CLIENT_SOURCE key of the asset; "default" matches no TTID_TABLE row, so
     * without that key TTID is left unchanged.
     */
    public static String CLIENT_SOURCE = "default";
    /**
     * Placed between the master ttid and the plugin ttid by getTtid, through buildPluginTtid.
     */
    public static final String PLUGIN_TTID_SPLITOR = "[]";
    public static final String AVAILABAL_PHONE_NUMBER_HEAD = "1";

    private final static String assetFileName = "config.properties";

    // 获取渠道号
    public static void getClientSource(Context context) {
        // Any IOException, including a missing config.properties, is swallowed and leaves
        // CLIENT_SOURCE and TTID as they were.
        AssetManager aManager = context.getAssets();
        try {
            Properties p = new Properties();
            InputStream in = aManager.open(assetFileName);
            p.load(in);
            if (p.containsKey("CLIENT_SOURCE")) {
                ChargeUtils.CLIENT_SOURCE = p.getProperty("CLIENT_SOURCE");
            }
            in.close();
            // Linear lookup: for example, if the asset sets CLIENT_SOURCE to Sina, the loop stops
            // at that row and TTID takes its second column.
            int size = TTID_TABLE.length;
            for (int i = 0; i < size; i++) {
                if (CLIENT_SOURCE.equals(TTID_TABLE[i][0])) {
                    TTID = TTID_TABLE[i][1];
                    break;
                }
            }
        } catch (IOException e) {
            return;
        }
    }

    public static final String ERROR_READABLE_NAME = "未知号码";

    /**
     * Only spaces and hyphens are removed before matching, so "+86 138-0000-0000" becomes
     * "+8613800000000" and matches, while "(138)…" fails because the parentheses remain. A null
     * argument throws a NullPointerException.
     */
    public static boolean isMobileNumber(String number) {
        number = number.replace(" ", "");
        number = number.replace("-", "");
        return number.matches("(\\+86|86|086|0086)?1\\d{10}");
    }

    public static String getTrimedMobileNumber(String number) {
        // Null or empty input gives null, not an empty string.
        if (TextUtils.isEmpty(number)) {
            return null;
        }
        // The pattern string \D is reused with replaceAll to drop every non-digit, so "+" is
        // already gone and only the 86, 086 and 0086 prefixes can match below.
        Pattern pattern = Pattern.compile("\\D");
        String p = pattern.toString();
        String output = number.replaceAll(p, "");
        int len = output.length();
        // Keeps the last 11 digits when the digits form a bare or prefixed mobile number or are
        // longer than 11. For example, "+86 138 0000 0000" becomes "8613800000000" (13 digits),
        // then "13800000000". Shorter strings come back as their digits only, and "abc" gives "".
        if (output.matches("(\\+86|86|086|0086)?1\\d{10}") || len > Constants.PHONE_NUMBER_LEN) {
            output = output.substring(len - Constants.PHONE_NUMBER_LEN);
        }
        return output;
    }

    /**
     * The LIKE "%number" filter matches any stored number that ends with the given digits; only
     * the first row's display name is used.
     */
    public static String queryShowNameForNumber(String number, Context context) {
        String name = "";
        // The SDK string is parsed as an int. From ECLAIR on, the query goes to the phone data
        // table; below it, the same projection and filter go to the contacts table.
        if (Integer.valueOf(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR) {
            Cursor cur = context.getContentResolver().query(
                    CommonDataKinds.Phone.CONTENT_URI, new String[] {
                        CommonDataKinds.Phone.DISPLAY_NAME
                    }, CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] {
                        "%" + number
                    }, null);
            if (cur.moveToNext()) {
                name = cur.getString(0);
            }
            cur.close();
        } else {
            Cursor cur = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, new String[] {
                        CommonDataKinds.Phone.DISPLAY_NAME
                    }, CommonDataKinds.Phone.NUMBER + " LIKE ?", new String[] {
                        "%" + number
                    }, null);
            if (cur.moveToNext()) {
                name = cur.getString(0);
            }
            cur.close();
        }

        // A missing, null or blank name becomes ERROR_READABLE_NAME, so a completed query always
        // returns non-empty text.
        if (name == null || TextUtils.isEmpty(name.trim())) {
            name = ERROR_READABLE_NAME;
        }
        return name;
    }

    public static void setTextCursor(Editable text, int pos) {
        Selection.setSelection(text, pos);
    }
    
    /**
     * Places the cursor at content.length(), so content must be no longer than the editable's
     * text. Null or empty content leaves the selection as it is.
     */
    public static void setTextCursorToEnd(Editable text, String content) {
        if (!TextUtils.isEmpty(content)) {
            Selection.setSelection(text, content.length());
        }
    }

    /**
     * -1 means the density has not been read yet. The first dip2px or px2dip call caches the
     * density of the context it was given, and later calls ignore their own context's density.
     */
    private static float mScale = -1;

    public static int dip2px(Context context, float dpValue) {
        if (mScale < 0) {
            mScale = context.getResources().getDisplayMetrics().density;
        }
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel: 7dp at
        // density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * mScale + 0.5f);
    }

    public static int px2dip(Context context, float pxValue) {
        if (mScale < 0) {
            mScale = context.getResources().getDisplayMetrics().density;
        }
        // Same rounding in reverse: 100px at density 1.5 gives 66.67 + 0.5, which truncates to 67.
        return (int) (pxValue / mScale + 0.5f);
    }

    public static int screenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int screenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * The context stored in ChargeApplication; hasConnectivity, isNetworkAvailable,
     * getPublicKestort and the keyboard helpers depend on it.
     */
    public static Context getApplicationContext() {
        return ChargeApplication.getContext();
    }

    public static SharedPreferences getDefaultPreference(Context ctx) {
        return ctx.getSharedPreferences(ChargeUtils.DEFAULT_PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Takes two hex characters per byte from the front and ignores a trailing odd character, since
     * len is length / 2. Values over 128 are shifted by 256 into the signed byte range. ISO8859-1
     * maps each byte to one char, so "4142" gives "AB". Non-hex input throws inside the try, is
     * printed, and the method returns "".
     */
    public static String hexToString(String strValue) {
        int len = strValue.length() / 2;
        String strReturn = "";
        byte[] byteData = new byte[len];
        try {
            for (int i = 0; i < len; i++) {
                String strHex = strValue.substring(0, 2);
                strValue = strValue.substring(2);
                int intHex = Integer.parseInt(strHex, 16);
                if (intHex > 128)
                    intHex = intHex - 256;
                byteData[i] = (byte) intHex;
            }
            strReturn = new String(byteData, "ISO8859-1");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return strReturn;
    }

    /**
     * Hashes input.getBytes() in the platform default charset. BigInteger(1, …) treats the digest
     * as positive, and toString(16) drops leading zeros, which the loop pads back to 32
     * characters. A digest starting with 0x0a would otherwise give 31 characters. If MD5 is
     * unavailable, the input comes back unhashed.
     */
    public static String md5(String input) {
        String md5 = null;

        try {
            // Create MD5 Hash
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(input.getBytes());
            byte[] messageDigest = digest.digest();

            // Create Hex String
            BigInteger num = new BigInteger(1, messageDigest);
            md5 = num.toString(16);

            // Zero pad to the full 32 chars
            while (md5.length() < 32)
                md5 = "0" + md5;

            return md5;
        } catch (NoSuchAlgorithmException e) {
            return input;
        }
    }

    /**
     * Copies the stream one byte at a time into memory and always closes both streams. A null
     * stream gives null, an empty stream gives an empty array, and an IOException while reading
     * gives null after its stack trace is printed.
     */
    public static byte[] convertStreamToByte(InputStream in) {
        if (in == null) {
            return null;
        }
        ByteArrayOutputStream bytestream = new ByteArrayOutputStream();

        byte ret[] = null;
        try {
            int ch;
            while ((ch = in.read()) != -1) {
                bytestream.write(ch);
            }

            ret = bytestream.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                bytestream.close();
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return ret;
    }

    /**
     * Uses isAvailable on the active network, unlike hasConnectivity, which uses isConnected; with
     * no active network the result is false.
     */
    public static boolean isNetworkEnabled(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null ? info.isAvailable() : false;
    }

    /**
     * Non-focusable or null views are ignored.
     */
    public static void showSoftKeyboard(View view) {
        if (view != null && view.isFocusable()) {
            /* delay the show of input soft keyboard */
            ChargeApplication.getApplicationHandler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    // The input method manager comes from the application context when the
                    // Runnable runs, not when it is posted.
                    InputMethodManager imm = (InputMethodManager) ChargeApplication.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(view, 0);
                }
            }, 500);
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view != null) {
            // HIDE_NOT_ALWAYS hides the keyboard unless it was opened explicitly by the user; a
            // null view is ignored.
            InputMethodManager imm = (InputMethodManager) ChargeApplication.getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resourceId) {
        // Resolves the resource id to text through the given context before showing it.
        String msg = context.getResources().getString(resourceId);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when three things hold: the top-level "ret" array's JSON text contains SUCCESS
     * anywhere, "data" is a non-empty object, and data.result equals "1" exactly. For example,
     * {"ret":["SUCCESS::x"],"data":{"result":"1"}} is true, while the same reply with "data":{} is
     * false. A null json is false.
     */
    public static boolean checkJsonIsAvailable(JSONObject json) {
        boolean ret = false;
        if (null != json) {
            /* check the state tag on the topest layer */
            JSONArray result = JSONTools.getJsonArrayValue(json, Constants.MTOP_API_RESULT_TAG);
            if (result != null && result.toString().contains(Constants.MTOP_API_SUCCESS)) {
                /* check the data state tag on the data layer */
                JSONObject data = JSONTools.getJsonObjValue(json, "data");
                if (data != null && data.length() != 0) {
                    String dataRet = JSONTools.getStringValue(data, "result");
                    if (dataRet != null && dataRet.equals(Constants.MTOP_API_DATA_RESULT_OK)) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }
    
    /**
     * Keeps only the ASCII digits 0 to 9, in order. Empty input gives "", and null throws a
     * NullPointerException.
     */
    public static String numberFilter(String input){
        StringBuilder sb = new StringBuilder();
        int inputSize = input.length();
        for(int i = 0; i < inputSize; i++){
            char tmp = input.charAt(i);
            if(tmp >= '0' && tmp <= '9'){
                sb.append(tmp);
            }
        }
        return sb.toString();
    }
    
    /**
     * False when there is no connectivity service, no active network, or the active network is not
     * connected.
     */
    public static boolean hasConnectivity() {
        boolean hasNet = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo ni = mConnectivityManager.getActiveNetworkInfo();
            if (ni != null) {
                hasNet = ni.isConnected();
            }
        }
        return hasNet;
    }

    /**
     * Besides returning false when offline, it shows toast_net_return_error through the
     * application context, so callers get a toast as a side effect and should call it on a thread
     * with a Looper.
     */
    public static boolean isNetworkAvailable() {
        boolean ret = true;
        if (!hasConnectivity()) {
            showToast(getApplicationContext(), R.string.toast_net_return_error);
            ret = false;
        }
        return ret;

    }
    
    /**
     * Reads the app's own signing certificates and returns the first one as a hex character
     * string, also logging it. It returns null if the package lookup fails.
     */
    public static String getPublicKestort() {

        Context context = getApplicationContext();
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if (info != null && info.signatures[0] != null) {
            
            LogUtils.v("getPublicKestort = " + info.signatures[0].toCharsString());
            
            return info.signatures[0].toCharsString();
        }
        return null;
    }

    /**
     * Moves the cursor to the end of the text just set: "123" leaves the cursor at 3.
     */
    public static void setEditText(EditText target, String text) {
        target.setText(text);
        Selection.setSelection(target.getEditableText(), target.getText().toString().length());
    }
    
    /**
     * The splitor is added only after a non-empty master ttid. So ("a", "b", "[]") gives "a[]b",
     * an empty master gives "b", an empty plugin gives "a[]", and both empty give "".
     */
    public static String buildPluginTtid(String masterTtid, String pluginTtid, String splitor) {
        StringBuilder sb = new StringBuilder();
        if(!TextUtils.isEmpty(masterTtid)){
            sb.append(masterTtid).append(splitor);
        }
        if(!TextUtils.isEmpty(pluginTtid)){
            sb.append(pluginTtid);
        }
        LogUtils.v("ttid result = " + sb.toString());
        return sb.toString();
    }

    /**
     * Dynamic-deploy mode is checked first and returns null, even if plugin mode is also reported.
     * In plugin mode the result joins the host's "ttid" extra with this package's id. Otherwise it
     * is NetServiceProvider.DEFAULT_TTID.
     */
    public static String getTtid() {
        String ttid = null;
        if(RunningMode.isRunAsDynamicDeploy()){
            return ttid;
        }else if(RunningMode.isRunAsPlugin()){
            String masterTtid = null;
            if(Plugin.getExtras() != null){
                masterTtid = Plugin.getExtras().getString("ttid");
            }
            
            String pluginTtid = null;
            try {
                Context myselt = ChargeApplication.getContext();
                PackageInfo info = myselt.getPackageManager().getPackageInfo(myselt.getPackageName(), 0);
                // Uses the last segment of the package name, or the whole name when there is no
                // dot, because lastIndexOf gives -1 and adding 1 gives 0. With version 1.0, a
                // package ending in ".tmpcharge" yields "tmpcharge_1.0".
                String appName = info.packageName.substring(info.packageName.lastIndexOf(".") + 1);
                String versionName = info.versionName;
                pluginTtid = appName + "_" + versionName;
                
                LogUtils.v("ttid pluginName = " + pluginTtid);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            
            // If the package lookup failed, pluginTtid stays null and the result holds only the
            // master part followed by the splitor.
            ttid = buildPluginTtid(masterTtid, pluginTtid, PLUGIN_TTID_SPLITOR);
        }else{
            ttid = NetServiceProvider.DEFAULT_TTID;
        }
        
        return ttid;
    }
    
    /**
     * Null or empty input gives null; otherwise every match of \D is removed.
     */
    public static String filterNumberString(String oriText){
        String ret = null;
        if(!TextUtils.isEmpty(oriText)){
            Pattern pattern = Pattern.compile("\\D");
            String p = pattern.toString();
            ret = oriText.replaceAll(p, "");
        }
        return ret;
    }
    
}
