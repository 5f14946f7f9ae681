/*
 * Builds the contact list for the mobile tab and filters it as the user types. Recent numbers are
 * loaded at construction under a title row. StartInitData then reads phone contacts on a worker
 * thread, gives each a pinyin-based sort key, mixes in letter header rows (items whose number is
 * null), sorts, drops headers with no contacts below them and creates the adapter. mItemList,
 * mSideIndeces and mAdapter are shared: a search builds a filtered copy with its own headers, and
 * both paths refill mSideIndeces so the side index bar jumps to the rows shown. The search
 * listener casts mAdapter, so data preparation must finish before the user types.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.main.NoContactsErrorPageFragment;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.tabs.IListHelper;
import com.taobao.wireless.tmpcharge.tabs.IListInitStateListener;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.PinYinHelperWraper;
import com.taobao.wireless.tmpcharge.views.ButtonEditText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PhoneNumberListHelper implements IListHelper {
    /**
     * A row of the list, where an item with a null number is a section header named by its letter
     * or title. sortName joins one piece per name character, and sortNameList keeps those pieces
     * in order for initial-letter search.
     */
    public static class PhoneBookItem {
        public String name;
        public String number;
        public String sortName;
        public ArrayList<String> sortNameList = new ArrayList<String>();
    }
    
    public static final String PHONE_NUMBER_INFO_NAME  =   "phone_number_info_name";
    public static final String PHONE_NUMBER_INFO_NUMBER =  "phone_number_info_number";
    
    /**
     * Null when there are no recent phones; otherwise index 0 is a title header followed by the
     * recent entries, and mRecentCount counts that header too.
     */
    private ArrayList<PhoneBookItem> mRecentNumbers;
    private int mRecentCount = 0;
    /**
     * Header name to its position in the list the adapter shows, for jumping from the side index bar.
     */
    private HashMap<String, Integer> mSideIndeces = new HashMap<String, Integer>();
    private ArrayList<PhoneBookItem> mItemList = new ArrayList<PhoneBookItem>();
    /**
     * Header capitals found by the current search; cleared at the start of each search.
     */
    private HashSet<String> nameCapitalSet = new HashSet<String>();
   
    
    private BaseAdapter mAdapter;
    
    Context mContext;
    IListInitStateListener mListener;
    
    private View.OnClickListener mItemClickListener;
    Comparator<PhoneBookItem> mComparator;
    
    
    class PhoneNumberSearchResult {
        ArrayList<PhoneBookItem> contactList = new ArrayList<PhoneBookItem>();
        HashSet<String> nameCapitalSet = new HashSet<String>();
        
        void addToResultList(final PhoneBookItem item) {
            contactList.add(item);
        }
        
        ArrayList<PhoneBookItem> getContactList() {
            return contactList;
        }
        
        void clearContactList() {
            contactList.clear();
        }
        
        void resetContactList(final ArrayList<PhoneBookItem> newList) {
            contactList.clear();
            contactList.addAll(newList);
        }
        
        void addToCapitalSet(final String capital) {
            nameCapitalSet.add(capital);
        }
        
        HashSet<String> getCapitalSet() {
            return nameCapitalSet;
        }
        
        void clearCapitalSet() {
            nameCapitalSet.clear();
        }
        
        void reset() {
            clearContactList();
            clearCapitalSet();
        }
        
        int size() {
            return contactList.size();
        }
    }
    
    /**
     * mContext is set before init because getRecentNumbers reads a string resource through it.
     */
    public PhoneNumberListHelper(Context context, IListInitStateListener lsner) {
        mContext = context;
        mListener = lsner;
        init();
    }
    
    private void init() {
        getRecentNumbers();
        
        mItemClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // The clicked view's tag is expected to hold its PhoneBookItem; name and number go
                // to the listener as intent extras under the two keys above.
                PhoneBookItem bean =  (PhoneBookItem) v.getTag();
                intent.putExtra(PHONE_NUMBER_INFO_NAME, bean.name);
                intent.putExtra(PHONE_NUMBER_INFO_NUMBER, bean.number);
                mListener.onListItemClicked(intent);
            }
        };
        
        // Orders by sortName with String.compareTo, so a sortName starting with a digit, or an
        // empty one, sorts before the letter headers. On a tie the item with an empty number goes
        // first, so a contact named "A" (sortName "a") falls just below the "a" header; two
        // contacts with equal keys are ordered by number.
        mComparator = new Comparator<PhoneBookItem>() {

            @Override
            public int compare(PhoneBookItem lhs, PhoneBookItem rhs) {
                int ret =  lhs.sortName.compareTo(rhs.sortName);
                if (ret == 0) {
                    if (TextUtils.isEmpty(lhs.number)) {
                        ret = -1;
                    } else if (TextUtils.isEmpty(rhs.number)) {
                        ret = 1;
                    } else {
                        ret = lhs.number.compareTo(rhs.number);
                    }
                }
                return ret;
            }

        };
    }
    
    /**
     * Data is prepared on a new thread, so the listener's started and finished callbacks run on
     * that thread. The finally block makes the finished callback fire even if preparation throws,
     * and in that case mAdapter is not assigned.
     */
    private void doPrepareDataAsync(final Context context) {
        new Thread() {

            @Override
            public void run() {
                try {
                    initListDataStarted();
                    prepareData(context);
                    mAdapter = new PhoneBookListAdapter(mItemList,
                            mRecentNumbers, mItemClickListener);
                } catch (Exception e) {

                } finally {
                    initListDataFinished();
                }
            }

        }.start();
    }
    
    /**
     * Rebuilds mItemList from scratch. The projection puts the number at column 0 and the display
     * name at column 1, which the getString indexes rely on; rows whose trimmed number comes back
     * null are skipped.
     */
    private void prepareData(final Context context) {
        mItemList.clear();
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ECLAIR) {
            Cursor phoneCursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null,
                    null, Phone.DISPLAY_NAME);
            while (phoneCursor.moveToNext()) {
                String contactName = phoneCursor.getString(1);
                String userNumber = phoneCursor.getString(0);
                PhoneBookItem item = new PhoneBookItem();
                item.number = ChargeUtils.getTrimedMobileNumber(userNumber);
                if (item.number != null) {
                    item.name = contactName;
                    processPhoneBookItemSortName(item);
                    mItemList.add(item);
                }
            }
            
            phoneCursor.close();
            
        } else {
            Cursor cursor = context.getContentResolver().query(
                    Phone.CONTENT_URI,
                    new String[] { Phone.NUMBER, Phone.DISPLAY_NAME }, null,
                    null, Phone.DISPLAY_NAME);
            while (cursor.moveToNext()) {
                String contactName = cursor.getString(1);
                String userNumber = cursor.getString(0);
                PhoneBookItem item = new PhoneBookItem();
                item.number = ChargeUtils.getTrimedMobileNumber(userNumber);
                if (item.number != null) {
                    item.name = contactName;
                    processPhoneBookItemSortName(item);
                    mItemList.add(item);
                }
            }
            cursor.close();
        }
        
        // Adds 26 headers A to Z with lowercase sortNames so that after sorting each one sits
        // right above the contacts whose key starts with that letter.
        for (char c = 'A'; c <= 'Z'; c++) {
            PhoneBookItem pbi = new PhoneBookItem();
            pbi.name = "" + c;
            pbi.sortName = pbi.name.toLowerCase();
            mItemList.add(pbi);
        }
        
        Collections.sort(mItemList, mComparator);
        
        int size = mItemList.size();
        // Walks backward from the second-to-last row and removes any header directly followed by
        // another header, because its letter has no contacts; going backward keeps i + 1 valid
        // after a removal. Example: [a, b, bai] becomes [b, bai].
        for (int i = size  - 2; i >=0; i--) {
            if ((mItemList.get(i).number == null)
                    && (mItemList.get(i + 1).number == null)) {
                mItemList.remove(i);
            }
        }
        
        size = mItemList.size();
        // The last row has no successor to check, so a trailing header such as an empty Z is
        // removed here. The list cannot be empty at this point because the backward pass never
        // removes the final element.
        if (mItemList.get(size - 1).number == null) {
            mItemList.remove(size - 1);
        }
        
        // A contact at the top sorts before "a", for example a key that starts with a digit or is
        // empty, so those rows get a "#" header above them.
        if (mItemList.size() > 0 && mItemList.get(0).number != null) {
            PhoneBookItem pbi = new PhoneBookItem();
            pbi.name = "#";
            pbi.sortName = pbi.name;
            mItemList.add(0, pbi);
        }
        
        indexSections(mItemList);
    }

    /**
     * Refills mSideIndeces with the header positions of the list the adapter shows next.
     */
    private void indexSections(ArrayList<PhoneBookItem> list) {
        // Example: [#, contact, A, contact] maps # to 0 and A to 2; contact rows are skipped
        // because their number is non-null.
        mSideIndeces.clear();
        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).number == null) {
                mSideIndeces.put(list.get(i).name, i);
            }
        }
    }
    
    /**
     * Builds the sort key one character at a time, using the first reading the pinyin helper
     * returns and otherwise the lowercased character itself. Example: if the helper has no reading
     * for Latin letters, "Bob" gets sortName "bob" and sortNameList [b, o, b]. A null or empty
     * name gets an empty sortName and no pieces.
     */
    private void processPhoneBookItemSortName(PhoneBookItem item) {
        if (item.name != null && !item.name.equals("")) {
            int count = item.name.length();
            item.sortName = "";
            for (int i = 0; i < count; i++) {
                String[] arrStrings = PinYinHelperWraper.getInstance()
                        .toHanyuPinyinStringArray(item.name.charAt(i));
                if (arrStrings != null && arrStrings.length > 0) {
                    item.sortName += arrStrings[0];
                    item.sortNameList.add(arrStrings[0]);
                }else{
                    String str = "" + item.name.toLowerCase().charAt(i);
                    item.sortName += str;
                    item.sortNameList.add(str);
                }
            }
        } else {
            item.sortName = "";
        }
    }

    /**
     * Copies each recent entry into a PhoneBookItem and puts a header with the localized history
     * title at index 0. With no recent phones, mRecentNumbers ends up null and mRecentCount keeps
     * 0.
     */
    private void getRecentNumbers(){
        RecentNumberManager manager = RecentNumberManager.getInstance();
        ArrayList<RecentNumberManager.NameNumberPrice> array = manager.getRecentPhones();
        if (array != null && array.size() > 0) {
            int size = array.size();
            mRecentNumbers = new ArrayList<PhoneBookItem>();
            for (int i = 0; i < size; i++) {
                PhoneBookItem item = new PhoneBookItem();
                RecentNumberManager.NameNumberPrice nnp = array.get(i);
                item.number = nnp.Number;
                item.name = nnp.Name;
                mRecentNumbers.add(item);
            }
            if(mRecentNumbers.size() > 0){
                PhoneBookItem item = new PhoneBookItem();
                item.name = mContext.getResources().getString(R.string.tab_mobile_history_title);
                mRecentNumbers.add(0, item);
            }
            mRecentCount = mRecentNumbers.size();
        } else {
            if (mRecentNumbers != null) {
                mRecentNumbers.clear();
                mRecentNumbers = null;
            }
            
        }
    }
    
    @Override
    public void initDataResource(List<Object> datas) {

    }

    @Override
    public BaseAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public int getTopItemsCount() {
        return mRecentCount;
    }

    @Override
    public void initListDataStarted() {
        mListener.onListDataInitStarted();
    }

    @Override
    public void initListDataFinished() {
        mListener.onListDataInitFinished();
    }

    @Override
    public void StartInitData() {
        doPrepareDataAsync(mContext);
    }

    @Override
    public List<String> getIndexViewContent() {
        ArrayList<String> indeces = new ArrayList<String>();
        indeces.add("#");
        for (char i = 'A'; i <= 'Z'; i++) {
            indeces.add("" + i);
        }
        return indeces;
    }

    @Override
    public HashMap<String, Integer> getIndexRegionMap() {
        return mSideIndeces;
    }
    
    @Override
    public String getTitle() {
        return mContext.getResources().getString(R.string.tab_mobile_contants_title);
    }
    
    @Override
    public Fragment getErrorPageFragment() {
        return new NoContactsErrorPageFragment();
    }
    
    @Override
    public boolean isNeedSearch() {
        return true;
    }
    
    @Override
    public ButtonEditText.TextChangedListener getTextChangedLisner() {
        // Empty text restores the full list and re-indexes its headers; other text swaps in a
        // filtered list indexed by updateSearchResultList. In both cases the listener receives the
        // adapter so the view can refresh.
        return new ButtonEditText.TextChangedListener() {
            @Override
            public void onTextChanged(String currText) {
                if (TextUtils.isEmpty(currText)) {
                    indexSections(mItemList);
                    ((PhoneBookListAdapter) mAdapter).resetDataSet(mItemList);
                } else {
                    ArrayList<PhoneBookItem> searResultList = updateSearchResultList(currText);
                    if(searResultList == null) {
                       indexSections(mItemList);
                       ((PhoneBookListAdapter) mAdapter).resetDataSet(mItemList);   
                    } else {
                        ((PhoneBookListAdapter) mAdapter).resetDataSet(searResultList);
                    }
                }
                mListener.onAdapterUpdated(mAdapter);
            }
        };
    }
    
    /**
     * Filters mItemList with isSearchMatched, which never accepts headers, and records one capital
     * per match: the uppercased first character of its sortName when that starts with a Latin
     * letter, otherwise #. A header is added for each letter capital before sorting, so searching
     * zh over contacts with sortNames zhang and zhou gives [Z, zhang, zhou].
     */
    private ArrayList<PhoneBookItem> updateSearchResultList(String currText) {
        ArrayList<PhoneBookItem> result = new ArrayList<PhoneBookItem>();
        nameCapitalSet.clear();
        
        for (PhoneBookItem item : mItemList) {
            if (isSearchMatched(item, currText)) {
                result.add(item);
                
                if(!TextUtils.isEmpty(item.sortName)) {
                  //determine the capital
                    char first = item.sortName.charAt(0);
                    Pattern pattern;
                    Matcher allLetterMatcher ;
                            
                    pattern = Pattern.compile("^[a-zA-Z].*$");
                    allLetterMatcher = pattern.matcher(item.sortName);
                    if (allLetterMatcher.matches()) {
                        nameCapitalSet.add(("" + first).toUpperCase());
                        continue;
                    } 
                    nameCapitalSet.add("#");
                }
            }
        }
        
        // # is left out of this loop and handled after sorting, where it is added only if a
        // contact ends up first.
        for (String c : nameCapitalSet) {
            if (!c.equals("#")) {
                PhoneBookItem pbi = new PhoneBookItem();
                pbi.name = c;
                pbi.sortName = pbi.name.toLowerCase();
                result.add(pbi);
           }
        }
        
        Collections.sort(result, mComparator);
        // The set holds # only if some item matched, so result is non-empty when get(0) runs.
        if (nameCapitalSet.contains("#") && result.get(0).number != null) {
            PhoneBookItem pbi = new PhoneBookItem();
            pbi.name = "#";
            pbi.sortName = pbi.name;
            result.add(0, pbi);
        }
        
        indexSections(result);
        
        return result;
    }
    
    /**
     * Header rows have empty numbers and never match. The tests run in order, each only if the
     * earlier ones failed: name substring, then pinyin matching for all-letter queries, then
     * number substring for all-digit queries.
     */
    private boolean isSearchMatched(PhoneBookItem item, String currText) {
        boolean ret = false;
        if (TextUtils.isEmpty(item.number)) {
            ret = false;
        } else {
            // The name is checked against the lowercased query and its fully uppercased form, so
            // "ab" matches a name containing ab or AB but not Ab.
            String s = currText.toLowerCase();
            String upcaseCase = s.toUpperCase();

            // A contact without a display name can still match by its number.
            if (item.name != null && (item.name.contains(s)
                    || item.name.contains(upcaseCase))) {
                ret = true;
            } else if (item.sortNameList != null
                    && item.sortNameList.size() > 0) {
                // By using different policy to match the input between english
                // letters and non-english char

                // only english letter in input, match first sortName to the
                // input
                Pattern pattern = Pattern.compile("^[a-zA-Z]+$");
                Matcher matcher = pattern.matcher(s);
                if (matcher.matches()) {
                    if (item.sortName.startsWith(s)) {
                        ret = true;
                    }

                    for (String pinyinItem : item.sortNameList) {
                        if (pinyinItem.startsWith(s)) {
                            ret = true;
                            break;
                        }
                    }
                    
                    // Initials match: each query letter must equal the first character of the
                    // piece at the same position. Example: pieces [wang, xiao] match wx, but a
                    // query longer than the piece count never matches.
                    if (!ret) {
                        int inputSize = s.length();
                        int sortNameListSize = item.sortNameList.size();
                        boolean capitalMatched = true;
                        if (inputSize <= sortNameListSize) {
                            for (int i = 0; i < inputSize; i++) {
                                if (s.charAt(i) != item.sortNameList.get(i)
                                        .charAt(0)) {
                                    capitalMatched = false;
                                    break;
                                }
                            }
                            if (capitalMatched) {
                                ret = true;
                            }
                        }
                    }
                }
            }
            
            // Example: query 88 matches any number containing 88; queries with letters or other
            // characters skip this test.
            if (!ret) {
               if (!TextUtils.isEmpty(item.number)) {
                  Pattern pattern;Matcher matcher;
                  pattern = Pattern.compile("^[0-9]+$");
                  matcher = pattern.matcher(s);
                  if (matcher.matches()) {
                      if (item.number.contains(s)) {
                          ret = true;
                      }
                  }
               }
           }
        }
        
        return ret;
    }
}
