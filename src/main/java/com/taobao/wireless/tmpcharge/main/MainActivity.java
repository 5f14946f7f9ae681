/*
 * Hosts the charge tabs. On create it starts a background auto-login, builds the tab map, which
 * holds only the mobile tab, and selects that tab. Tabs are kept in insertion order, keyed by a
 * tag string. When the tab bar is visible, each tab gets a bar view carrying the same tag, so a
 * click on it routes back to selectTabFragment. Selecting a tab calls onUnSelect on the old tab,
 * hides it, adds or shows the new one, then calls onSelect. TBSUtils and the recent-number history
 * are set up in onCreate and released in onDestroy.
 */
package com.taobao.wireless.tmpcharge.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.SsoHelper;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.base.DefTitleActivity;
import com.taobao.wireless.tmpcharge.base.TabFragment;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.tabs.mobile.TabMobileChargeFragment;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.TBSUtils;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 首页
 *
 */
public class MainActivity extends DefTitleActivity {
    /**
     * Map key and fragment tag for the mobile tab. It is also the text of the fallback bar view.
     */
    public final static String TAG_MOBILE = "MOBILE_CHARGE";		// 手机充值
    
    /**
     * Null until the first addTabFragment call creates it.
     */
    private Map<String,TabFragment> mFragments;
    private OnTagSelectListener mOnTagSelectListener;
    
    /**
     * Null until the first selection, so the first treateOldTabState finds no old tab.
     */
    private String currentTag;
    
    private ViewGroup tabBarLayout;
    private ViewGroup tabBarViewGroup;
    private TabMobileChargeFragment mMobileFragment;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Started before the layout is set, so login runs on its own thread while the screen is
        // built.
        autoLogin();
        setContentView(R.layout.rc_activity_main);
        setLeftBtnListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    // The keyboard is hidden first, and then the superclass back handling runs
			    // directly.
			    ChargeUtils.hideSoftKeyboard(mCommonTitleLeftBtn);
				MainActivity.super.onBackPressed();
			}
		});        
        LayoutInflater inflater = LayoutInflater.from(this);
        // Must follow setContentView, because it looks up rc_tab_bar in the layout.
        initTagFragment(inflater);
        //创建历史充值号码目录
        RecentNumberManager.createHistoryDir();
        // Paired with TBSUtils.uninit in onDestroy.
        TBSUtils.init();
    }

    /**
     * Not calling super keeps FragmentActivity from saving fragment state, so a recreated activity
     * starts from the fresh tab built in onCreate instead of restoring the old fragment beside it.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	//不需要保存数据
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TBSUtils.uninit();
        // Drops the in-memory history loaded while this screen was open.
        RecentNumberManager.getInstance().clearHistroyInRAM();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    
    /**
     * 自动登录
     */
    private void autoLogin() {
            new Thread(){
                @Override
                public void run() {
                    UserAccount uah = UserAccount.getInstance();
                    // The SSO helper gets the application context before autoLogin runs on the
                    // same thread.
                    SsoHelper.getInstance().init(ChargeApplication.mAppContext);
                    uah.autoLogin();
                };
            }.start();
    }
    
    private void initTagFragment(LayoutInflater inflater) {
        tabBarViewGroup = (ViewGroup)findViewById(R.id.rc_tab_bar);
        mMobileFragment = new TabMobileChargeFragment();
        // The fragment tag and the map key are the same string, so later lookups by tag find this
        // fragment.
        mMobileFragment.setFragmentTag(TAG_MOBILE);
        addTabFragment(mMobileFragment, this, TAG_MOBILE, inflater);
        selectTabFragment(TAG_MOBILE);
    }
    
    /**
     * A repeated tag replaces the map entry but adds a second bar view. When the bar is hidden, no
     * view is created, and the tab can be reached only through selectTabFragment(tag), which then
     * passes a null bar view to onSelect.
     */
    protected void addTabFragment(TabFragment fragment,Context context,String tag,LayoutInflater inflater) {
        if (mFragments == null) {
            mFragments = new LinkedHashMap<String, TabFragment>();
        } 
        mFragments.put(tag, fragment);
        
        if (tabBarViewGroup.getVisibility() == View.VISIBLE) {
            
            View tabBarView =  fragment.getTableView(context, inflater, tabBarViewGroup);
            if (tabBarView == null) {
                tabBarView =  createDefBarView(context, inflater, tabBarViewGroup,tag);
            }
            // The view tag is the map key read by OnTagSelectListener and findViewWithTag.
            tabBarView.setTag(tag);
            tabBarViewGroup.addView(tabBarView);
            if (mOnTagSelectListener == null) {
                mOnTagSelectListener = new OnTagSelectListener();
            }
            tabBarView.setOnClickListener(mOnTagSelectListener);
        }
        
        
    }
    public String getCurrentTag() {
        return currentTag;
    }
    
    
    public TabFragment getCurrentTab() {
        return mFragments.get(currentTag);
    }
    
    private class OnTagSelectListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            // Empty tags and clicks on the tab already selected are ignored, so onSelect does not
            // fire twice.
            if (!TextUtils.isEmpty(tag) && !tag.equals(currentTag))
            selectTabFragment(tag);
        }
    }
    
    
    /**
     * Fallback bar view: a plain TextView showing the raw tag, for example "MOBILE_CHARGE".
     */
    private View createDefBarView (Context context,LayoutInflater inflater,View rootView,String tag) {
        TextView t = new TextView(context);
        t.setText(tag);
        return t;
    }
    
    
    
    /**
     * A null or empty tag throws NullPointerException. barView is null when the tab has no bar
     * view.
     */
    public void selectTabFragment(String tag){
        if (TextUtils.isEmpty(tag))
            throw new NullPointerException();
        View barView = tabBarViewGroup.findViewWithTag(tag);
        selectTabFragment(tag, barView);
        
    }    
    
    
    /**
     * An unknown tag throws IllegalAccessError. The old tab's onUnSelect runs before currentTag
     * changes. onSelect runs right after commit, and since commit is asynchronous, on the first
     * selection it can run before the fragment is attached.
     */
    private void selectTabFragment(String tag, View barView){
        TabFragment fragment = mFragments.get(tag);
        if (fragment == null) {
            throw new IllegalAccessError("has no tag in tab group!");
        }
        treateOldTabState();
        
        FragmentTransaction transaction= getSupportFragmentManager().beginTransaction();
        if (!TextUtils.isEmpty(currentTag)) {
            transaction.hide(mFragments.get(currentTag));
        }
        
        // The first time a tab is selected, replace clears whatever the container holds. After
        // that, the tab is only shown again.
        if (!fragment.isAdded()) {
            transaction.replace(R.id.rc_tab_fragment, fragment);
        } else {
            transaction.show(fragment);
        }
        
        // Allowing state loss lets the switch go through even after state has been saved, where a
        // plain commit would throw.
        transaction.commitAllowingStateLoss();
        currentTag = tag;
        fragment.onSelect(barView);
    }
    
    /**
     * Does nothing on the first selection: currentTag is null, and the map returns null for that
     * key.
     */
    private void treateOldTabState(){
        TabFragment oldFragment = mFragments.get(currentTag);
        if (oldFragment != null) {
            View barView = tabBarViewGroup.findViewWithTag(currentTag);
            oldFragment.onUnSelect(barView);
        }
    }
    
   
    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        clearOtherFragmentData();
    }
    
    private void clearOtherFragmentData() {
    	//暂时不需要回收数据
    }
    
    public interface MainOperationListener{
         void hideTabBar();
         void showTabBar();
        
    }
    
    void hiddenTabBar(){
            Animation hiddenAnimation = new TranslateAnimation(
                    0, 0, 0, tabBarLayout.getHeight()
                    );
            hiddenAnimation.setDuration(300);
            tabBarLayout.setAnimation(hiddenAnimation);
            hiddenAnimation.start();
            tabBarLayout.setVisibility(View.GONE);
    }
    
    void showTabBar(){
            Animation showAnimation = new TranslateAnimation(
                    0, 0, tabBarLayout.getHeight(), 0
                    );
            showAnimation.setDuration(300);
            tabBarLayout.setAnimation(showAnimation);
            showAnimation.start();
            showAnimation.setAnimationListener(new Animation.AnimationListener() {
                
                @Override
                public void onAnimationStart(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationRepeat(Animation animation) {
                    
                }
                
                @Override
                public void onAnimationEnd(Animation animation) {
                    tabBarLayout.setVisibility(View.VISIBLE);
                    
                }
            });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Super passes the results of activities started by fragments, such as the login request,
    	// back to those fragments.
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
    
   //触摸界面时隐藏软键盘
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Reached only by touches that no child view consumed. It hides the keyboard of the
        // focused window and returns whether a keyboard was hidden, which counts as consuming the
        // touch.
        InputMethodManager imm = (InputMethodManager) 
                getSystemService(INPUT_METHOD_SERVICE);
        
        return getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null? 
                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0) : false;
    }
}
