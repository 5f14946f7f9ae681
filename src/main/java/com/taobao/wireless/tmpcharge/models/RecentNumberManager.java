/*
 * Keeps the logged-in user's recent phone, QQ and game charge entries, at most five per list with
 * the newest first. Each list is cached in memory and saved to a file under the app's
 * charge_history directory, with the user id at the end of the file name; createHistoryDir creates
 * that directory through FileManager. Getters load a list from its file on first use and drop the
 * cached copy when no one is logged in. saveHistoryInfo routes a new entry by charge type to a put
 * method, which moves an equal entry to the front, trims the oldest when the list is full and
 * rewrites the file.
 */
package com.taobao.wireless.tmpcharge.models;

import android.text.TextUtils;

import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.utils.Constants;
import com.taobao.wireless.tmpcharge.utils.FileManager;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 记录最近充过值的手机号、QQ号和游戏账号
 */
public class RecentNumberManager {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static RecentNumberManager          mInstance   = new RecentNumberManager();
    /**
     * Cap per list: a put into a full list of five removes index 4 before adding at index 0.
     */
    private static final int                    mMaxNum     = 5;
    private static final boolean                mIsCanSaveMobileHistory = true;

    
    /**
     * Built at class load from ChargeApplication.mAppContext, so that context must be set before
     * this class is first used, or class initialization fails.
     */
    public static String               CHARGE_HISTORY_DIRPATH    = ChargeApplication.mAppContext.getFilesDir()
                                                                         + "/charge_history";

    /**
     * Paths are prefixes completed with the user id; for example, user 123 saves phones to
     * charge_history/mobile_charge_history_123.
     */
    private static String                       MOBILE_CHARGE_HISTORY_FILEPATH = CHARGE_HISTORY_DIRPATH
                                                                         + "/mobile_charge_history_";
    private static String                       QQ_CHARGE_HISTORY_FILEPATH     = CHARGE_HISTORY_DIRPATH
                                                                         + "/qq_charge_history_";
    private static String                       GAME_CHARGE_HISTORY_FILEPATH   = CHARGE_HISTORY_DIRPATH
                                                                         + "/game_charge_history_";


    /**
     * Null means not loaded yet or cleared; the next getter call while logged in loads it from the
     * user's file.
     */
    private ArrayList<NameNumberPrice>          mRecentPhones = null;
    private ArrayList<ChargeHistory>            mRecentQQs    = null;
    private ArrayList<ChargeHistory>            mRecentGames  = null;


    private RecentNumberManager() {
    }

    /**
     * 获取充手机、充QQ、充游戏的最近列表管理器
     */
    public static RecentNumberManager getInstance() {
        return mInstance;
    }

    public static void createHistoryDir() {
        FileManager.createDirectory(CHARGE_HISTORY_DIRPATH);
    }

    /**
     * 清除当前账号下的缓存，在切换账号的时候需要主动调下
     */
    public synchronized void clearHistroyInRAM() {
        // Only memory is dropped and the files remain, so the next getter reads the file of
        // whichever user is logged in then.
        if (mRecentPhones != null) {
            mRecentPhones.clear();
            mRecentPhones = null;
        }

        if (mRecentQQs != null) {
            mRecentQQs.clear();
            mRecentQQs = null;
        }

        if (mRecentGames != null) {
            mRecentGames.clear();
            mRecentGames = null;
        }
    }

    /**
     * 获取最后一次记录的手机号
     */
    public synchronized NameNumberPrice getLastSavedPhoneNumber() {
        ArrayList<NameNumberPrice> recentNums = getRecentPhones();
        if (recentNums != null && recentNums.size() > 0) {
            return recentNums.get(0);
        }

        return null;
    }

    /**
     * 存储新的最后一次充过的手机号
     * 
     * @param history
     *            充过的手机号
     */
    private synchronized boolean putRecentPhone(NameNumberPrice history) {
        if (history == null) {
            return false;
        }
        // Called for its side effect of loading or dropping mRecentPhones; when logged out the
        // field ends up null and false is returned.
        getRecentPhones();
        if (mRecentPhones != null) {
            int nCount = mRecentPhones.size();
            for (int i = 0; i < nCount; i++) {
                // Equality is by Number only, so recharging a number removes its old entry, and
                // the new one, with its new price and name, goes to the front.
                if (mRecentPhones.get(i).isSameRecent(history)) {
                    mRecentPhones.remove(i);
                    nCount--;
                    break;
                }
            }

            // Counted after the duplicate removal: five entries with a match become four and
            // nothing is trimmed; five without a match lose index 4, so the list holds five after
            // the insert.
            if (nCount == mMaxNum) {
                // remove last one
                mRecentPhones.remove(mMaxNum - 1);
            }
            mRecentPhones.add(0, history);

            // The memory list is already updated here, so with an empty user id the new entry
            // stays in RAM only and false is returned.
            String userId = UserAccount.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                return false;
            }

            String user_path = MOBILE_CHARGE_HISTORY_FILEPATH + userId;
            FileManager.ERRORCODE ec = FileManager.saveObject(mRecentPhones, user_path);
            return ec == FileManager.ERRORCODE.OK;
        }
        return false;
    }

    /**
     * 移除一条手机号记录
     */
    public synchronized ArrayList<NameNumberPrice> removeRecentPhoneByIndex(int index) {
        getRecentPhones();
        // An index out of range, negative included, changes nothing and skips the save. The save
        // result is not reported, and null comes back when logged out.
        if (mRecentPhones != null && mRecentPhones.size() > index && index >= 0) {
            mRecentPhones.remove(index);
            saveRecentPhones();
        }

        return mRecentPhones;
    }

    /**
     * 保存最后一次充过的所有手机号
     */
    private boolean saveRecentPhones() {
        // Not synchronized itself; its only caller, removeRecentPhoneByIndex, already holds the
        // lock. Returns false without writing when the user id is empty.
        String userId = UserAccount.getInstance().getUserId();
        if (!TextUtils.isEmpty(userId)) {
            String user_path = MOBILE_CHARGE_HISTORY_FILEPATH + userId;
            FileManager.ERRORCODE ec = FileManager.saveObject(mRecentPhones, user_path);
            if (ec == FileManager.ERRORCODE.OK) {
                return true;
            }
        }
        return false;
    }

    /**
     * 存储新的最后一次充过的QQ号
     * 
     * @param history
     *            充过的QQ号
     */
    private synchronized boolean putRecentQQ(ChargeHistory history) {
        // Loads only when the cache is null; when logged out, getRecentQQs keeps it null and the
        // method returns false.
        if (mRecentQQs == null) {
            getRecentQQs();
        }
        if (mRecentQQs != null) {
            int size = mRecentQQs.size();
            for (int i = 0; i < size; i++) {
                // Same move-to-front and five-entry trim as the phone list, with equality decided
                // by ChargeHistory.isSameRecent.
                if (mRecentQQs.get(i).isSameRecent(history)) {
                    mRecentQQs.remove(i);
                    size--;
                    break;
                }
            }

            if (size == mMaxNum) {
                // remove last one
                mRecentQQs.remove(mMaxNum - 1);
            }

            mRecentQQs.add(0, history);

            String userId = UserAccount.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                return false;
            }

            String user_path = QQ_CHARGE_HISTORY_FILEPATH + userId;
            FileManager.ERRORCODE ec = FileManager.saveObject(mRecentQQs, user_path);
            return ec == FileManager.ERRORCODE.OK;
        }
        return false;
    }

    /**
     * 存储新的最后一次充游戏的账号
     * 
     * @param history
     *            充游戏的账号
     */
    private synchronized boolean putRecentGame(ChargeHistory history) {
        // Loads only when the cache is null, then follows the same dedupe, trim and save steps as
        // the QQ list, writing to the game file.
        if (mRecentGames == null) {
            getRecentGames();
        }
        if (mRecentGames != null) {
            int size = mRecentGames.size();
            for (int i = 0; i < size; i++) {
                if (mRecentGames.get(i).isSameRecent(history)) {
                    mRecentGames.remove(i);
                    size--;
                    break;
                }
            }

            if (size == mMaxNum) {
                // remove last one
                mRecentGames.remove(mMaxNum - 1);
            }

            mRecentGames.add(0, history);

            String userId = UserAccount.getInstance().getUserId();
            if (TextUtils.isEmpty(userId)) {
                return false;
            }

            String user_path = GAME_CHARGE_HISTORY_FILEPATH + userId;
            FileManager.ERRORCODE ec = FileManager.saveObject(mRecentGames, user_path);
            LogUtils.v("putRecentGame count = " + size);
            LogUtils.v("putRecentGame userId = " + userId);
            return ec == FileManager.ERRORCODE.OK;
        }
        return false;
    }

    /**
     * 获取历史充值手机号，未登录时返回 null
     * 
     * @return 历史记录列表
     */
    public synchronized ArrayList<NameNumberPrice> getRecentPhones() {
        // Logged out: the cache is dropped and null is returned. Logged in: the file is read again
        // when the cache is null or empty, unlike the QQ and game getters, which read it only when
        // null.
        if (!UserAccount.getInstance().isLogin() || !mIsCanSaveMobileHistory) {
            if (mRecentPhones != null) {
                mRecentPhones.clear();
                mRecentPhones = null;
            }
        } else {
            if (mRecentPhones == null || mRecentPhones.size() == 0) {
                String userId = UserAccount.getInstance().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return null;
                }
                String user_path = MOBILE_CHARGE_HISTORY_FILEPATH + userId;
                // The file content is cast unchecked. When loadObject returns null the cache
                // becomes an empty list, so a logged-in caller with a user id gets a non-null
                // list.
                mRecentPhones = (ArrayList<NameNumberPrice>) FileManager.loadObject(user_path);
                if (mRecentPhones == null) {
                    mRecentPhones = new ArrayList<RecentNumberManager.NameNumberPrice>();
                }
            }
            return mRecentPhones;
        }

        return null;
    }

    /**
     * 获取历史充值QQ号，未登录时返回 null
     * 
     * @return 历史记录列表
     */
    public synchronized ArrayList<ChargeHistory> getRecentQQs() {
        // Same login rule as getRecentPhones, but a loaded empty list is kept instead of being
        // read again.
        if (!UserAccount.getInstance().isLogin()) {
            if (mRecentQQs != null) {
                mRecentQQs.clear();
                mRecentQQs = null;
            }
        } else {
            if (mRecentQQs == null) {
                String userId = UserAccount.getInstance().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return null;
                }
                String user_path = QQ_CHARGE_HISTORY_FILEPATH + userId;
                mRecentQQs = (ArrayList<ChargeHistory>) FileManager.loadObject(user_path);
                if (mRecentQQs == null) {
                    mRecentQQs = new ArrayList<ChargeHistory>();
                }
            }
            return mRecentQQs;
        }

        return null;
    }

    /**
     * 获取最后一次充过的QQ号
     */
    public synchronized ChargeHistory getLastSavedQQHistory() {
        ArrayList<ChargeHistory> recentQQHistorys = getRecentQQs();
        if (recentQQHistorys != null && recentQQHistorys.size() > 0) {
            return recentQQHistorys.get(0);
        }

        return null;
    }

    /**
     * 获取最后一次充游戏的进入账号
     */
    public synchronized ChargeHistory getLastSavedGameHistory() {
        ArrayList<ChargeHistory> recentGameHistorys = getRecentGames();
        if (recentGameHistorys != null && recentGameHistorys.size() > 0) {
            return recentGameHistorys.get(0);
        }

        return null;
    }

    /**
     * 获取历史充值游戏账号，未登录时返回 null
     * 
     * @return 历史记录列表
     */
    public synchronized ArrayList<ChargeHistory> getRecentGames() {
        if (!UserAccount.getInstance().isLogin()) {
            if (mRecentGames != null) {
                mRecentGames.clear();
                mRecentGames = null;
            }
        } else {
            if (mRecentGames == null) {
                String userId = UserAccount.getInstance().getUserId();
                if (TextUtils.isEmpty(userId)) {
                    return null;
                }
                String user_path = GAME_CHARGE_HISTORY_FILEPATH + userId;
                mRecentGames = (ArrayList<ChargeHistory>) FileManager.loadObject(user_path);
                if (mRecentGames == null) {
                    mRecentGames = new ArrayList<ChargeHistory>();
                }
                LogUtils.v("getRecentGames userId = " + userId);
                LogUtils.v("getRecentGames mRecentGames count = " + mRecentGames.size());
            }
            return mRecentGames;
        }
        return null;
    }

    /**
     * Does nothing when logged out or for a type outside the three cases. info must be a
     * NameNumberPrice for mobile and a ChargeHistory otherwise, else the cast throws
     * ClassCastException. The put result is discarded.
     */
    public void saveHistoryInfo(int currentType, Serializable info) {
        if (UserAccount.getInstance().isLogin()) {
            switch (currentType) {
            case Constants.ORDER_CHARGE_TYPE_MOBILE:
                putRecentPhone((NameNumberPrice) info);
                break;
            case Constants.ORDER_CHARGE_TYPE_QQ:
                // QB
                putRecentQQ((ChargeHistory) info);
                break;
            case Constants.ORDER_CHARGE_TYPE_GAME:
                // game
                putRecentGame((ChargeHistory) info);
                break;
            }
        }
    }

    /**
     * One recent phone entry. It is saved inside the serialized list, so the fixed
     * serialVersionUID lets files written earlier be read back while the fields stay compatible.
     */
    public static class NameNumberPrice implements Serializable {
        private static final long serialVersionUID = 3364239471022500038L;
        public String             Number;
        public String             Price;
        public String             Name;

        public NameNumberPrice() {

        }

        public NameNumberPrice(String name, String number, String price) {
            this.Name = name;
            this.Number = number;
            this.Price = price;
        }

        /**
         * 根据名字、充值号码、金额的字符串转换为NameNumberPrice对象
         * 
         * @param str
         * @return NameNumberPrice
         */
        public static NameNumberPrice fromString(String str) {
            // Parses Number:Price:Name; for example, 123:30:home gives Number 123, Price 30, Name
            // home. Returns null when the first colon is missing or at the start, or when the
            // second colon is missing or right after the first. Name keeps any later colons, a
            // trailing colon gives an empty Name, and a null str throws.
            NameNumberPrice nnp = new NameNumberPrice();
            int idx1 = str.indexOf(':');
            if (idx1 > 0) {
                nnp.Number = str.substring(0, idx1);
                // 去掉Number部分后的字符串
                String tmpStr = str.substring(idx1 + 1);
                int idx2 = tmpStr.indexOf(':');
                if (idx2 > 0) {
                    nnp.Price = tmpStr.substring(0, idx2);
                    if (tmpStr.length() > idx2) {
                        nnp.Name = tmpStr.substring(idx2 + 1);
                    } else {
                        nnp.Name = "";
                    }
                } else {
                    nnp = null;
                }
            } else {
                nnp = null;
            }
            return nnp;
        }

        @Override
        public String toString() {
            // Writes an empty string into Name itself when it is null or empty, so the output
            // always has three parts. It parses back through fromString when Number and Price are
            // non-empty and free of colons.
            if (TextUtils.isEmpty(Name)) {
                Name = "";
            }
            return Number + ":" + Price + ":" + Name;
        }

        public boolean isSameRecent(NameNumberPrice nameNumberPrice) {

            // Compares Number only, with two nulls counted as equal; Price and Name are ignored,
            // and a null argument never matches.
            if (nameNumberPrice == null) {
                return false;
            }

            if (nameNumberPrice.Number == null && Number == null) {
                return true;
            } else if (nameNumberPrice.Number != null && Number == null) {
                return false;
            } else if (nameNumberPrice.Number == null && Number != null) {
                return false;
            }

            return nameNumberPrice.Number.equals(Number);
        }
    }

}
