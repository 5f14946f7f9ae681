/*
 * Drives the mobile top-up tab. The user enters or picks a phone number and a face value, the
 * server is queried for the matching card item and carrier, the price is shown, and then an order
 * is created and its payment numbers are passed to the payment helper. The input keeps digits in
 * 3-4-4 groups separated by spaces. A full 13-character entry triggers the item query. The query
 * also reruns when the face value changes, a contact is picked, or connectivity changes while no
 * complete result is held. Query results live in mMobileItemBean and order results in
 * mOrderResult. Ordering first passes isAllowToCreateOrder, then either logs in or creates the
 * order.
 */
package com.taobao.wireless.tmpcharge.tabs.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.main.ChargeTabFragment;
import com.taobao.wireless.tmpcharge.main.WapBaseActivity;
import com.taobao.wireless.tmpcharge.models.MobileCatlistItemBean;
import com.taobao.wireless.tmpcharge.models.MobileEcardItemBean;
import com.taobao.wireless.tmpcharge.models.MobileItemBean;
import com.taobao.wireless.tmpcharge.models.OrderResultInfo;
import com.taobao.wireless.tmpcharge.models.OrderResultItemInfoBean;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager.NameNumberPrice;
import com.taobao.wireless.tmpcharge.net.AbstractNetReponse;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.pay.AlipayHelper;
import com.taobao.wireless.tmpcharge.pay.PayFinishHandler;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.Constants;
import com.taobao.wireless.tmpcharge.utils.JSONTools;
import com.taobao.wireless.tmpcharge.utils.LogUtils;
import com.taobao.wireless.tmpcharge.utils.TBSUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class TabMobileChargeFragment extends ChargeTabFragment{
	/**
	 * Face values shown in the price grid. A grid item's tag is its index into this array, so tag
	 * 3 maps to "50".
	 */
	private static final int[] PRICE_OPTIONS= {10,20,30,50,100,200};
	public static final String TAG_MOBILE = "MOBILE_CHARGE";
	public static final String DEFAULT_SPLITOR = " ";

	/**
	 * Request code for the contact picker started from the address-book icon; onActivityResult
	 * reads the picked row when this code comes back.
	 */
	private static final int REQUEST_CODE_CONTACTS = 101;
	
	/**
	 * Back-stack name used when the history list fragment is added, so the back key can remove it
	 * again.
	 */
	public static final String FRAGMENT_TRANSACTION = "ADD_HISTORY_LIST";

	public static final String ISP_NAME_YIDONG = "移动";
	public static final String ISP_NAME_LIANTONG = "联通";
	public static final String ISP_NAME_DIANXIN = "电信";

	/**
	 * Face value preselected when the most recent record carries no price.
	 */
	public static final String DEFAULT_SELECTED_FP_TAG = "100";
			
	/**
	 * Carrier names in the same order as the IspInfo entries built in initCurrPrice.
	 */
	private static final String [] ISP_NAME_TAGS = {ISP_NAME_YIDONG, ISP_NAME_LIANTONG, ISP_NAME_DIANXIN};
	
	private onSelectedContactListener mSelectContactListener;

	private Button mNextButton;
	private TextView mActivityDesc;

	private NameNumberPrice mHistory;
	private WebView mBanner;
	private View.OnClickListener mItemClickedListener;
	private GridView mPriceOptions;
	private MobileChargePriceOptionsAdapter mPriceOptionsAdapter;
	private ImageView mIspIcon;
	private EditText mNumberInput;
	private TextView mContactName;
	private TextView mCurrPrice;
	private TextView mIspName;
	private View mRootView;

	private ViewGroup mPriceLayout;

	private ViewGroup mHistoryListContainer;

	private HistoryListFragment mHistroyList;

	/**
	 * Carrier name and icon pairs searched by getIspIconResByName; the first entry whose name is
	 * contained in the server's carrier text wins.
	 */
	private ArrayList<IspInfo> mIspInfoList;

	/**
	 * Set while mNetChangedReceiver is registered, so repeated onResume calls do not register it
	 * twice.
	 */
	private boolean mNetWatcherIsOn;

	/**
	 * Chosen face value as a decimal string such as "100". It is sent as the second
	 * comma-separated field of the item query.
	 */
	private String mSelectedFp; 

	/**
	 * Result of the latest createOrder reply. parseOederInfoFromJson replaces it on a SUCCESS
	 * reply and clears it on any other non-null reply.
	 */
	private OrderResultInfo mOrderResult;

	private WebViewClient mWebViewClient;

	/**
	 * True while an item query is outstanding. getPhoneNumberItemInfo does nothing while it is
	 * set, and every exit path of that query resets it, so queries never overlap.
	 */
	private boolean mIsQueringEcard = false;

	/**
	 * Latest item-query result. It is null until a reply is parsed, and reset to null when the
	 * input stops being a full number. Its result field becomes "1" only after a complete parse,
	 * which isNeedReload checks.
	 */
	private MobileItemBean mMobileItemBean;

	/**
	 * Receives the payment outcome; goToPay hands it to the payment helper.
	 */
	private Handler mPayHandler;
	
	private View mNumberInputClearIconLayout;
	private View mNumberInputIconLayout;
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		mPayHandler = new PayFinishHandler(this.getActivity());
		
		mRootView = inflater.inflate(R.layout.rc_tab_mobile_charge_view, container, false);
		// Read before initChildrenViews because initNumberInput prefills the input from this
		// record through getCurrPhoneNumber.
		mHistory = RecentNumberManager.getInstance().getLastSavedPhoneNumber();
		initChildrenViews(mRootView);
		TBSUtils.create("Calls");
		return mRootView;
	}
	
	public void onResume() {
		super.onResume();
		TBSUtils.enter("Calls");
		
		// Registered only while resumed and undone in onPause, so connectivity changes cause
		// reloads only while the tab is in the foreground.
		registerNetworkChangedReceiver();
	}
	
	public void onPause() {
		super.onPause();
		TBSUtils.leave("Calls");
		
		// Clears mNetWatcherIsOn so the next onResume registers the receiver again.
		unregisterNetworkChangedReceiver();
	}


	
	public void onDestroy() {
		super.onDestroy();
		TBSUtils.destroy("Calls");
	}
	
	//---------------初始化内部控件
	private void initChildrenViews(View view) {
		initNumberInput();
		initPriceOptions();
		initCurrPrice();
		initBanner(view);
		initNextButton(view);
		initActivityDesc(view);
		
		initHistoryListFragment(view);
	}

	private void initHistoryListFragment(View view) {
		mHistoryListContainer = (ViewGroup)view.findViewById(R.id.fragment_history_list_container);
	}
	
	private void showHistoryList() {
		ArrayList<NameNumberPrice> histroys = RecentNumberManager.getInstance().getRecentPhones();
		// The list appears only when there is at least one recent number; otherwise tapping the
		// input does nothing extra.
		if(histroys == null || histroys.size() == 0) {
			//如果历史记录无
			return;
		}
		mHistoryListContainer.setVisibility(View.VISIBLE);
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		// The history fragment is created once and reused; it gets mSelectContactListener so a
		// tapped entry fills the input through setContactInfo.
		if(mHistroyList == null)
			mHistroyList = new HistoryListFragment(mSelectContactListener);
		// Adding it to the back stack lets the back key dismiss the list. The isAdded test
		// prevents a second add while it is already showing.
		if(!mHistroyList.isAdded()) {
			ft.add(R.id.fragment_history_list_container,mHistroyList,mHistroyList.getFragmentTag());
			ft.addToBackStack(FRAGMENT_TRANSACTION);
			ft.commit();
		}
	}

	private void initNumberInput() {		
		mContactName = (TextView) mRootView.findViewById(R.id.rc_id_edittext_mobile_name);
		
		mNumberInput = (EditText)mRootView.findViewById(R.id.rc_id_edittext_mobile_number_edit);

		// Callback given to HistoryListFragment. Null entries are ignored; others are written into
		// the input in grouped form.
		mSelectContactListener = new onSelectedContactListener() {
			@Override
			public void onSelectedContact(NameNumberPrice contact) {
				if(contact != null) {
					setContactInfo(contact);
				}
			}
		};

		mNumberInput.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TBSUtils.buttonClicked("Calls-phonenumberbox");
				showHistoryList();
			}
		});
		
		//初始化清空
		mNumberInputClearIconLayout = mRootView.findViewById(R.id.id_edittext_clear_icon_layout);
		mNumberInputClearIconLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mNumberInput.setText("");
			}
		});
		
		//初始化通讯录
		mNumberInputIconLayout = mRootView.findViewById(R.id.id_edittext_tongxunlu_icon_layout);
		mNumberInputIconLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				LogUtils.v("go to contacts activity");
				
				TBSUtils.buttonClicked("Calls-contactsicon");

				// The keyboard is hidden before the picker opens, so it is not left covering the
				// tab when the user returns.
				hideNumberInputIM(mNumberInput);
				Intent intent = new Intent(Intent.ACTION_PICK, Phone.CONTENT_URI);
				startActivityForResult(intent, REQUEST_CODE_CONTACTS);
			}
		});
		
		mNumberInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) {
					hideNumberInputIM(v);
				}
			}
		});

		mNumberInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reformats in two cases. One is an 11-character paste that replaces longer text.
				// The other is any insertion (count > 0) that leaves text not in grouped form,
				// e.g. typing a fourth digit turns "1381" into "138 1". Deletions do not reformat,
				// and text already grouped like "138 1234 5678" fails the second test, so the
				// rewrite does not re-enter this branch.
				if((count == 11 && count < before) || (!getIsNumberFormated(s.toString()) && count != 0)) {
					setFormatedNumber(mNumberInput, s.toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is shown only while there is text to clear.
				if(TextUtils.isEmpty(s.toString())) {
					mNumberInputClearIconLayout.setVisibility(View.GONE);
				}else {
					mNumberInputClearIconLayout.setVisibility(View.VISIBLE);
				}

				// Thirteen characters is a full 11-digit number in grouped form, for example "138
				// 1234 5678". The history list is closed and the item query runs, posted through
				// mHandler so that it runs after this text callback returns.
				if(s.toString().length() == 13) {
					mHandler.postDelayed(new Runnable() {

						@Override
						public void run() {
							removeHistoryList();
							getPhoneNumberItemInfo();
						}
					},0);
				}
				else if (s.toString().length() != 11 && s.toString().length() <= 13) {

					if(mMobileItemBean != null && mMobileItemBean.getMobileEcardBeanList() != null ) {
						mMobileItemBean.clear();
						mMobileItemBean = null;
						mContactName.setVisibility(View.GONE);
						updateUIAfterReceiMobileItemInfo(false);
					}
				}
			}
		});
		//		手机号统一加了空格，初始化时候也需要设置
		setFormatedNumber(mNumberInput,getCurrPhoneNumber());

	}
	
	/**
	 * Whole-string match against three shapes: up to three digits, then one or two space-separated
	 * groups of up to four. "138" and "138 1234 5678" match; "1381" and "13812345678" do not, so
	 * they are regrouped. Empty input counts as not formatted.
	 */
	private boolean getIsNumberFormated(String input) {
		boolean isFormated = false;
		if(TextUtils.isEmpty(input)) {
			isFormated = false;
		}else {
			Pattern allNumber = Pattern.compile("\\d{1,3}");
			Pattern pattern1 = Pattern.compile("\\d{1,3}\\s\\d{0,4}");
			Pattern pattern2 = Pattern.compile("\\d{1,3}\\s\\d{0,4}\\s\\d{0,4}");
			if(input.matches(allNumber.toString()) || input.matches(pattern1.toString()) || input.matches(pattern2.toString())) {
				isFormated = true;
			}else {
				isFormated = false;
			}
		}
		return isFormated;
	}
	
	/**
	 * Strips every non-digit, so "138-1234 5678" becomes "13812345678". Returns null for null or
	 * empty input.
	 */
	private String filterNumber(String oriText) {
		String filtered = null;
		if(!TextUtils.isEmpty(oriText)) {
			Pattern pattern = Pattern.compile("\\D");
			filtered = oriText.replaceAll(pattern.toString(), "");
		}
		return filtered;
	}

	private void removeHistoryList() {
		if(mHistroyList != null && mHistroyList.isAdded()) {
			FragmentTransaction ft = getFragmentManager().beginTransaction();
			ft.remove(mHistroyList);
			ft.commit();
		}
	}
	
	private void setContactInfo(NameNumberPrice contact) {
		if(contact != null ) {
			setFormatedNumber(mNumberInput,contact.Number);
		}
	}

	/**
	 * Keeps only digits, cuts them to Constants.PHONE_NUMBER_LEN, and writes the grouped result
	 * into the given field. Input that is empty or has no digits leaves the field unchanged.
	 */
	public void setFormatedNumber(EditText numberInput,String oriText) {
		if(TextUtils.isEmpty(oriText)) {
			return;
		}

		String modifiedText = filterNumber(oriText);
		if(TextUtils.isEmpty(modifiedText)) {
			return ;
		}
		int length = modifiedText.length();
		if(length > Constants.PHONE_NUMBER_LEN) {
			modifiedText = modifiedText.substring(0, Constants.PHONE_NUMBER_LEN);
		}
		String result = formatNumberWithSpace(modifiedText);
		ChargeUtils.setEditText(numberInput, result);
	}

	/*
	 *	将手机号按照3位数字开头、后面每4位一组显示，各组之间用空格分隔
	 * */
	private String formatNumberWithSpace(String input) {
		// Inputs shorter than four digits need no separator and are returned as is.
		int len = input.length();
		if(len < 4) {
			return input;
		}

		int start = 0;
		int end = 3;
		StringBuilder sb = new StringBuilder();

		//		先写入3位数字 接着写入分隔符
		sb.append(input.subSequence(start, end)).append(DEFAULT_SPLITOR);

		start = end;
		while(end < len) {
			end += 4;
			// Clamps the final group so substring never runs past the end of the input.
			if(end > len) {
				end = len;
			}
			String sub = input.substring(start,end);
			sb.append(sub).append(DEFAULT_SPLITOR);
			start = end;
		}
		input = sb.toString().trim();
		return input;
	}

	private String getPhoneNumberFromInput() {
		return ChargeUtils.filterNumberString(mNumberInput.getText().toString());
	}

	//有历史记录返回历史记录 无则返回支付宝绑定手机号提供默认值 否则为空
	private String getCurrPhoneNumber() {
		String ret;
		if(mHistory != null && !TextUtils.isEmpty(mHistory.Number))
			ret = mHistory.Number;
		else {
			ret =  UserAccount.getInstance().getAliPayBindingNumber();
		}
		if(TextUtils.isEmpty(ret)) 
			ret = "";
		return ret;
	}

	private void initPriceOptions() {
		mPriceOptions = (GridView) mRootView.findViewById(R.id.rc_id_gridview_charge_price_options);
		// Each grid item carries its Integer index as its tag; the click maps that index back
		// through PRICE_OPTIONS.
		mItemClickedListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onPriceOptionItemClicked((Integer)v.getTag());
			}
		};

		// Must be set before the adapter is built, since the adapter receives it to mark the
		// preselected option.
		mSelectedFp = getDefaultSelectedFp();
		mPriceOptionsAdapter = new MobileChargePriceOptionsAdapter(mParentActivity,getPriceOptionsInfo(), mItemClickedListener,mSelectedFp);
		mPriceOptions.setAdapter(mPriceOptionsAdapter);
	}

	/**
	 * 展示默认金额：若用户无充值历史金额，默认选中100元，
	 * 若用户有充值历史则用用户最近的一次金额作为默认金额
	 * */
	private String getDefaultSelectedFp() {
		String ret = null;
		NameNumberPrice lastRecord = RecentNumberManager.getInstance().getLastSavedPhoneNumber();
		if(lastRecord != null) {
			ret = lastRecord.Price;
		}
		if(TextUtils.isEmpty(ret)) {
			ret = DEFAULT_SELECTED_FP_TAG;
		}
		return ret;
	}

	private PriceOptionInfo getPriceOptionsInfo() {
		int size = PRICE_OPTIONS.length;
		// Maps index to face-value text, for example 0 to "10" and 5 to "200", with the unit label
		// passed alongside.
		HashMap<Integer, String> priceMap = new HashMap<Integer, String>(size);
		for(int i = 0; i < size; i++) {
			priceMap.put(i, String.valueOf(PRICE_OPTIONS[i]));
		}
		return new PriceOptionInfo(priceMap,"元");
	}

	private void onPriceOptionItemClicked(Integer selectedIndex) {
		// Index 3 gives "50", and the click event becomes "Calls-value50".
		mSelectedFp = String.valueOf(PRICE_OPTIONS[selectedIndex]);

		String desc="Calls-value" + mSelectedFp;
		TBSUtils.buttonClicked(desc);

		// The query reruns only for a valid number; with a partial number the new face value is
		// just remembered for the next query.
		if(checkPhoneNumberIsAvailable()) {
			getPhoneNumberItemInfo();
		}
	}

	private void initCurrPrice() {
		mPriceLayout = (ViewGroup) mRootView.findViewById(R.id.rc_id_layout_price);
		mCurrPrice = (TextView) mRootView.findViewById(R.id.rc_id_textview_curr_price);
		mIspName = (TextView) mRootView.findViewById(R.id.rc_id_textview_isp_name);
		mIspIcon = (ImageView) mRootView.findViewById(R.id.rc_id_imageview_isp_icon);

		mIspInfoList = new ArrayList<IspInfo>();
		IspInfo mobileIsp = new IspInfo(ISP_NAME_YIDONG,R.drawable.yidong);
		mIspInfoList.add(mobileIsp);
		IspInfo unicomIsp = new IspInfo(ISP_NAME_LIANTONG,R.drawable.liantong);
		mIspInfoList.add(unicomIsp);
		IspInfo telecomIsp = new IspInfo(ISP_NAME_DIANXIN,R.drawable.dianxin);
		mIspInfoList.add(telecomIsp);
	}

	private void registerNetworkChangedReceiver() {

		// The flag makes a second onResume a no-op instead of registering the same receiver again.
		if(!mNetWatcherIsOn) {	
			LogUtils.v("registerNetworkChangedReceiver");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			getActivity().registerReceiver(mNetChangedReceiver, filter);
			mNetWatcherIsOn = true;
		}

	}

	private void unregisterNetworkChangedReceiver() {
		getActivity().unregisterReceiver(mNetChangedReceiver);
		mNetWatcherIsOn = false;
	}

	private final BroadcastReceiver mNetChangedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Every connectivity broadcast, whether it reports a connection or a loss, is
			// forwarded; onNetworkConnected and getPhoneNumberItemInfo check availability
			// themselves.
			if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
				onNetworkConnected();
			}
		}
	};

	private void initBanner(View rootView) {
		mBanner = (WebView) rootView.findViewById(R.id.rc_id_webview_banner);
		initWebViewSetting();

		mWebViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				bannerTBS();
				// Every link click is handled here and never loaded inside the banner: it opens in
				// WapBaseActivity.
				TBSUtils.buttonClicked("Calls-advbanner");
				Intent intent = new Intent(getActivity(), WapBaseActivity.class);
				intent.putExtra("url", url);
				LogUtils.v("banner redirect url = " + url);
				// The banner loads its page once at setup; if offline, loadBanner hides it
				// instead.
				startActivity(intent);
				return true;
			}
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// A load error hides the banner rather than showing a browser error page inside
				// the tab.
				view.setVisibility(View.GONE);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				
			}
			
		};
		loadBanner("https://m.taobao.com/channel/act/sale/tmallb1.html");

	}
	
	private void bannerTBS() {

		TBSUtils.buttonClicked("Calls-advbanner");
	}

	private void initWebViewSetting() {
		// Transparent background, and the view cannot take focus, so touching the banner does not
		// pull focus from the number input.
		mBanner.setBackgroundColor(0);
		mBanner.setFocusableInTouchMode(false);
		mBanner.setFocusable(false);
		mBanner.getSettings();
	}

	private void initNextButton(View view) {
		mNextButton = (Button) view.findViewById(R.id.rc_id_button_main_next);
		mNextButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TBSUtils.buttonClicked("Calls-chongzhibutton");
				checkBeforeGotoCreateOrder();
			}
		});
	}
	
	private void initActivityDesc(View view) {
		mActivityDesc = (TextView) view.findViewById(R.id.id_activity_field);
	}
	
	private void updateActivityDesc(String desc,boolean isShow) {
		if(isShow) {
			mActivityDesc.setText(desc);
			mActivityDesc.setVisibility(View.VISIBLE);
		}else {
			mActivityDesc.setVisibility(View.GONE);
		}
	}

	//---------------内部控件业务逻辑

	private void loadBanner(String url) {
		LogUtils.v("loadBanner");
		// With no connectivity or no address, the banner is hidden and no client is attached; it
		// stays hidden because nothing reloads it later.
		if(ChargeUtils.hasConnectivity() == false || TextUtils.isEmpty(url)) {
			mBanner.setVisibility(View.GONE);
		}
		else {
			mBanner.loadUrl(url);
			mBanner.setVisibility(View.VISIBLE);
			
			mBanner.setWebViewClient(mWebViewClient);
						
		}
	}

	private void updateUIAfterReceiMobileItemInfo(boolean isShowPirce) {
		// The price area is filled only when asked for and when the held result reports a first
		// catalog entry with result "true"; otherwise it stays as a blank placeholder.
		if(isShowPirce && getIsNeedShowPriceField()) {
			mPriceLayout.setVisibility(View.VISIBLE);
			String price = mMobileItemBean.getRealPrice();
			String ispName = mMobileItemBean.getShowCatName();
			// An empty real price means no item for this number and value: a "sorry" message is
			// shown and the carrier name and icon are hidden.
			if(TextUtils.isEmpty(price)) {
				mCurrPrice.setText(R.string.tab_ecard_sorry_no_item);
				mCurrPrice.setVisibility(View.VISIBLE);
				mIspName.setVisibility(View.INVISIBLE);
				mIspIcon.setVisibility(View.INVISIBLE);
			}
			else {
				// Builds "<label> <price><unit>" and colours only the price. For price "98.5", the
				// span runs from the first index of "98.5" for 4 characters.
				StringBuilder sb = new StringBuilder();
				sb.append(getResource().getString(R.string.tab_mobile_curr_price_default)).
				append(" ").append(price).append(getResource().getString(R.string.tab_ecard_yuan));
				String formatPrice = sb.toString();
				int priceStart = formatPrice.indexOf(price);
				int priceEnd = priceStart + price.length();
				SpannableStringBuilder ss = new SpannableStringBuilder(formatPrice);
				int color = getResource().getColor(R.color.price_color);
				ForegroundColorSpan highLightSpan = new ForegroundColorSpan(color);
				ss.setSpan(highLightSpan, priceStart, priceEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				mCurrPrice.setText(ss);
				mIspName.setText(ispName);

				// When no carrier name matches, the icon keeps whatever image it showed before.
				int resId = getIspIconResByName(ispName);
				if(resId != -1) {
					mIspIcon.setImageResource(resId);							
				}

				mCurrPrice.setVisibility(View.VISIBLE);
				mIspName.setVisibility(View.VISIBLE);
				mIspIcon.setVisibility(View.VISIBLE);
			}

		}else {
			// 这里如果直接设置成 gone布局就会被折叠起来 设置成invisible只是不可见占据空间依旧存在
			mPriceLayout.setVisibility(View.INVISIBLE);
		}
	}

	private int getIspIconResByName(String ispName) {
		// Returns -1 for an empty name or when no known carrier name is contained in it.
		if(!TextUtils.isEmpty(ispName)) {
			int iconId = -1;
			int size = mIspInfoList.size();
			for(int index = 0; index < size; index++) {
				IspInfo isp = mIspInfoList.get(index);
				String name = isp.mName;
				
//				如果某运营商名称包含了运营商名称则就认为该区域是那个运营商
//				Eg 合肥电信-》认为是电信 合肥移动-》认为是移动
				if(ispName.contains(name)) {
					iconId = isp.mIconId;
					break;
				}
			}
			return iconId;
		}
		return -1;
	}

	private void updateActivityInfo() {
		String activity = mMobileItemBean.getActivityDesc();
		// An empty activity description hides the activity line; otherwise the text is shown.
		if(TextUtils.isEmpty(activity)) {
			updateActivityDesc(null, false);
		}else {
			updateActivityDesc(activity, true);
		}
	}
	
	private void refreshPhoneNumberInfo(ContactInfo contact) {
		// Used for contact-picker results. A null contact leaves the input as it is, and an empty
		// number clears it. A number that is not 11 digits starting with 1 is still written but
		// triggers a toast and no query; a valid one is written and queried immediately.
		if (contact != null) {
			String phoneNumber = contact.mNumber;
			if(TextUtils.isEmpty(phoneNumber)) {
				mNumberInput.setText("");
			}
			else {
				LogUtils.v("number  = " + phoneNumber);
				phoneNumber = ChargeUtils.getTrimedMobileNumber(phoneNumber);

				if(phoneNumber.length() != Constants.PHONE_NUMBER_LEN || !phoneNumber.startsWith("1")) {
					ChargeUtils.showToast(mParentActivity, R.string.neccessory_info_lack_toast_mobile_number);
					ChargeUtils.setEditText(mNumberInput, phoneNumber);
				}
				else {
					ChargeUtils.setEditText(mNumberInput, phoneNumber);
					getPhoneNumberItemInfo();
				}
			}
		}
	}

	private void getPhoneNumberItemInfo() {
		// Skips silently when offline or while a query is running, which also stops the text
		// watcher and the contact path from starting a duplicate.
		if(ChargeUtils.isNetworkAvailable() && !mIsQueringEcard) {	
			mIsQueringEcard = true;
			hideNumberInputIM(mNumberInput);
			
			// Resetting this first makes the retry dialog appear unless parseItemFromJson marks
			// the reply usable. The dialog's positive button reruns the whole query.
			setNetApiSuccessed(false);
			RetryDialogMode mode = new RetryDialogMode() {
				
				@Override
				public void onRetryDialogPosBtnClicked() {
					getPhoneNumberItemInfo();
				}
				
				@Override
				public boolean isNeedShowRetryDialog() {
					return !isNetApiSuccessed();
				}
			};
			showProgressDialog(PROGRESS_DIALOG_DELAY, mode);
			AbstractNetReponse response = new AbstractNetReponse() {
				@Override
				public void onReponse(JSONObject obj, boolean isSuccess) {
					// A reply that arrives after the retry dialog opened is ignored. The UI update
					// is posted through mHandler instead of running inside this callback.
					if(isSuccess  && !isRetryDialogShowing()) {

						LogUtils.v("queryEcard onSuccess res = " + obj.toString());
						parseItemFromJson(obj);
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								updateUIAfterReceiMobileItemInfo(true);
								updateActivityInfo();
							}
						});
					}
					// Runs for success and failure alike, so the dialog closes and the busy flag
					// clears even when nothing was parsed.
					dismissProgressDialogInUIThread();
					mIsQueringEcard = false;
				}
			};

			StringBuilder sb = new StringBuilder();
			String number = getPhoneNumberFromInput();
			// An input with no digits ends the query at once, undoing the dialog and flag set
			// above.
			if(TextUtils.isEmpty(number)) {
				dismissProgressDialog();
				mIsQueringEcard = false;
			}else {
				// Request string is "number,faceValue,userId", for example "13812345678,100,<user
				// id>".
				sb.append(number).append(",").append(getCurrSelectedFp());
				sb.append(",").append(UserAccount.getInstance().USER_ID);
				NetServiceProvider.queryEcard(sb.toString(), response);
			}

		}
	}

	private boolean getIsNeedShowPriceField() {
		// True only when a result exists, its catalog list is non-empty, and the first entry's
		// result is the string "true".
		boolean ret = true;
		if(mMobileItemBean == null) {
			ret = false;
		}
		else {
			ArrayList<MobileCatlistItemBean> catList = mMobileItemBean.getMobileCatItemBeanList();
			if(catList == null || catList.size() <= 0) {
				ret = false;
			}
			else {
				if(!catList.get(0).getResult().equals("true")) {
					ret = false;
				}
			}
		}
		return ret;
	}

	//	取支付宝绑定的手机号码
	private String parseAliPayPhoneFromJson(JSONObject jobj) {
		// Returns the "mobile" field only when the numeric "result" is 1; otherwise null.
		String mobile = null;
		if(jobj != null && jobj.optString("result") != null && jobj.optInt("result") == 1) {
			mobile = jobj.optString("mobile");
		}
		return mobile;
	}

private void parseItemFromJson(JSONObject jobj) {
		
		// The bean is cleared before any validation, so a rejected reply leaves an empty result
		// rather than the previous number's data.
		if(mMobileItemBean == null) {
			mMobileItemBean = new MobileItemBean();
		}
		mMobileItemBean.clear();
		
		//先检查返回的json格式是否符合规定
		if(!ChargeUtils.checkJsonIsAvailable(jobj)) {
			return ;
		}
		 
		JSONObject data = JSONTools.getJsonObjValue(jobj, "data");

		JSONArray ecardList = JSONTools.getJsonArrayValue(data, "ecardList");
		JSONArray catList = JSONTools.getJsonArrayValue(data, "catList");
		
//		判空以及加入ecardList与catList长度一致判断
		if(ecardList == null || catList == null || ecardList.length() != catList.length()) {
			return ;
		}
		
		// Marked successful once the shape is valid, even if the carrier check below rejects the
		// number. In that case isAllowToCreateOrder then fails on the empty lists.
		setNetApiSuccessed(true);
		int count = ecardList.length();
//		当获取到的catList长度大于0时候 且输入的手机号码不属于该地区的 也不需要继续执行下去 	
		if(catList.length() > 0 && !catList.optJSONObject(0).optString("result").equals("true")) {
			showToastOnUiThread(R.string.neccessory_info_lack_toast_mobile_number);
			return ;
		}

		ArrayList<MobileEcardItemBean> ecardBeanList = new ArrayList<MobileEcardItemBean>();
		ArrayList<MobileCatlistItemBean> catItemBeanList = new ArrayList<MobileCatlistItemBean>();
		
		// Builds one card bean and one catalog bean per index, copying each field by name; missing
		// fields are whatever JSONTools returns for them.
		for(int i = 0;i < count ;i++) {
			MobileEcardItemBean eb = new MobileEcardItemBean();
			eb.setFacePrice(JSONTools.getStringFieldFromArray(ecardList, i, "facePrice"));
			eb.setItemId(JSONTools.getStringFieldFromArray(ecardList, i, "itemId"));
			eb.setItemName(JSONTools.getStringFieldFromArray(ecardList, i, "itemName"));
			eb.setMobile(JSONTools.getStringFieldFromArray(ecardList, i, "mobile"));
			eb.setPromotionPrice(JSONTools.getStringFieldFromArray(ecardList, i, "promotionPrice"));
			eb.setResult(JSONTools.getStringFieldFromArray(ecardList, i, "result"));
			eb.setSeller(JSONTools.getStringFieldFromArray(ecardList, i, "seller"));
			eb.setActivityDesc(JSONTools.getStringFieldFromArray(ecardList, i, "czActivityDesc"));
			ecardBeanList.add(eb);
			
			MobileCatlistItemBean cb = new MobileCatlistItemBean();
			cb.setAreaName(JSONTools.getStringFieldFromArray(catList, i, "areaname"));
			cb.setCatName(JSONTools.getStringFieldFromArray(catList, i, "catName"));
			cb.setMobile(JSONTools.getStringFieldFromArray(catList, i, "mobile"));
			cb.setResult(JSONTools.getStringFieldFromArray(catList, i, "result"));
			cb.setShowCatName(JSONTools.getStringFieldFromArray(catList, i, "showCatname"));
			catItemBeanList.add(cb);
		}
		
		mMobileItemBean.setMobileCatItemBeanList(catItemBeanList);
		mMobileItemBean.setMobileEcardBeanList(ecardBeanList);
		// "1" marks a complete parse; isNeedReload treats anything else as a reason to query
		// again.
		mMobileItemBean.setResult("1");

	}

	private String getCurrSelectedFp() {
		return mSelectedFp;
	}

	//	构造createOrder接口参数
	private String getOrderDataParam () {
		
		// Order body built from the held result: the account number, face price, item id and a
		// fixed type of "mobile". createOrder parses the string back into a JSONObject.
		JSONObject params = new JSONObject();
		JSONTools.put(params, "account", 
				mMobileItemBean.getMobileNumber());
		JSONTools.put(params, "facePrice", 
				mMobileItemBean.getFacePrice());
		JSONTools.put(params, "itemId", 
				mMobileItemBean.getFaceItemID());
		JSONTools.put(params, "type", 
				"mobile");
		return params.toString();
	}

	private NameNumberPrice getHistoryInfo() {
		// History entry saved after a successful order; the name is left null and only the number
		// and face price are kept.
		return new NameNumberPrice(null,mMobileItemBean.getMobileNumber(),mMobileItemBean.getFacePrice());
	}

	private boolean checkPhoneNumberIsAvailable() {
		// Needs network and a number of exactly 11 digits starting with 1: "13812345678" passes,
		// while "23812345678" or "1381234567" fail.
		boolean ret = true;
		if(!ChargeUtils.isNetworkAvailable()) {
			ret = false;
			
		}else {
			String number = getPhoneNumberFromInput();
			if(TextUtils.isEmpty(number) || number.length() != Constants.PHONE_NUMBER_LEN || 
					!number.matches("^1[0-9]{10}$")) {
				ret = false;
			}
		}
		return ret;
	}
	
	//----------------内部控件辅助类
	private ContactInfo getContactPhone(Cursor cursor) {
		// Reads the display name and number from the cursor's current row. Any failure, such as a
		// missing column, is logged and null is returned, which refreshPhoneNumberInfo ignores.
		ContactInfo contact = null;
		try {
			int nameFieldColumnIndex = cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME);
			int phoneColumnIndex = cursor.getColumnIndex(Phone.NUMBER);
			String name = cursor.getString(nameFieldColumnIndex);
			String phoneNumber = cursor.getString(phoneColumnIndex);
			phoneNumber = ChargeUtils.getTrimedMobileNumber(phoneNumber);
			contact = new ContactInfo(name, phoneNumber);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contact;
	}
	
	/**
	 * Name and number taken from one picked contact row.
	 */
	class ContactInfo {
		String mName;
		String mNumber;
		ContactInfo(String name,String number) {
			mName = name;
			mNumber = number;
		}
	}
	
	/**
	 * Carrier display name paired with its icon resource.
	 */
	class IspInfo {
		String mName;
		int mIconId;
		IspInfo(String name,int id) {
			mName = name;
			mIconId = id;
		}
	}
	
	/**
	 * Callback through which the history list reports the entry the user picked.
	 */
	public interface onSelectedContactListener {
		void onSelectedContact(NameNumberPrice contact);
	}

	//-----------------创建订单
	public void checkBeforeGotoCreateOrder() {
		// Network and all order preconditions must pass first; then a logged-in user goes straight
		// to order creation, and anyone else to login.
		if(!ChargeUtils.isNetworkAvailable() || !isAllowToCreateOrder()) {
			return ;
		}

		UserAccount ua = UserAccount.getInstance();
		if(ua.isLogin()){
			createOrder();
		}else {			
			goToLogin();
		}
	}

	/**
	 * Checks in order and toasts the first failure: a valid number, a usable last query reply,
	 * non-empty card and catalog lists, a first catalog result of "true", and a first promotion
	 * price above zero. The keyboard is hidden first so the toast is visible.
	 */
	@Override
	public boolean isAllowToCreateOrder() {
		boolean ret = true;

		hideNumberInputIM(mNumberInput);
		
		if(!checkPhoneNumberIsAvailable()) {
			ChargeUtils.showToast(mParentActivity, R.string.neccessory_info_lack_toast_mobile_number);
			ret = false;
		}
		else if(!isNetApiSuccessed()) {
			ChargeUtils.showToast(mParentActivity, R.string.neccessory_info_lack_toast_keyinfo);
			ret = false;
		}
		else {
			ArrayList<MobileCatlistItemBean> catList = mMobileItemBean.getMobileCatItemBeanList();
			ArrayList<MobileEcardItemBean> ecardList = mMobileItemBean.getMobileEcardBeanList();
			if(ecardList == null || ecardList.size() <= 0 || catList == null || catList.size() <= 0) {
				ChargeUtils.showToast(mParentActivity, R.string.neccessory_info_lack_toast_mobile_number);
				ret = false;
			}
			else {
				if(!catList.get(0).getResult().equals("true")) {
					ChargeUtils.showToast(mParentActivity, R.string.neccessory_info_lack_toast_mobile_number);
					ret = false;
				}
				else {
					String price = ecardList.get(0).getPromotionPrice();
					// Parsed as a double, so "0" and "0.00" both count as no item, while "49.8"
					// passes.
					if(TextUtils.isEmpty(price) || Double.valueOf(price) <= 0) {
						ChargeUtils.showToast(mParentActivity, R.string.tab_ecard_no_item);
						ret = false;
					}
				}
			}
		}
		
		return ret;
	}

	/**
	 * Marks whether the current createOrder reply led to payment; reset at each call and checked
	 * at the end of the reply handler to pick the failure path.
	 */
	boolean mIsOrderDone = false;
	@Override
	protected void createOrder()  {
		showProgressDialog(PROGRESS_DIALOG_DELAY, null);
		mIsOrderDone = false;
		AbstractNetReponse response = new AbstractNetReponse() {
			@Override
			public void onReponse(JSONObject obj, boolean isSuccess) {
				if(isSuccess) {
					LogUtils.v("createOrder onSuccess res = " + obj.toString());
					parseOederInfoFromJson(obj);

					// A usable order is saved to history before payment starts, and payment begins
					// on the posted runnable after the dialog closes.
					if(mOrderResult != null && mOrderResult.isAvailable()) {
						saveChargeRecord();
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								dismissProgressDialog();
								goToPay();
							}
						});

						mIsOrderDone = true;
					}
				}
				// On failure, the server's error message is preferred when present; otherwise a
				// generic order-error toast is shown.
				if(!mIsOrderDone) {
					dismissProgressDialogInUIThread();
					//failed
					if(mOrderResult != null) {
						String desc = mOrderResult.getErrorMsg();
						if(!TextUtils.isEmpty(desc)) {
							mParentActivity.showToast(desc);
							return ;
						}
					}
					mParentActivity.showToast(getResources().getString(R.string.creat_order_error_toast));
				}
			}
		};

		JSONObject data = JSONTools.parserJsonObject(getOrderDataParam());
		String sid = UserAccount.getInstance().SESSION_ID;
		String ecode = UserAccount.getInstance().ECODE;
		NetServiceProvider.createOrder(ecode, sid, data, response);
	}
	
	protected void parseOederInfoFromJson(JSONObject jobj) {
		
		// A null reply or one whose "ret" text lacks SUCCESS clears the held order, so an old
		// order cannot reach goToPay from this reply.
		if(jobj == null) {
			//出现异常,清除数据
			clearOrderResult();
			return;
		}
		String api_result = jobj.optString("ret");
		
		if(TextUtils.isEmpty(api_result) || !api_result.contains("SUCCESS")) {
			//清除数据
			clearOrderResult();
			return;
		}
    
		mOrderResult = new OrderResultInfo(jobj);
	}
	
	private void clearOrderResult() {
		if(mOrderResult != null) {
			mOrderResult.clear();
			mOrderResult = null;
		}
	}
	

	private void saveChargeRecord() {
		// Saved under the mobile charge type so it feeds getLastSavedPhoneNumber, which supplies
		// the next prefilled number and default face value.
		LogUtils.v("saveChargeRecord " + getHistoryInfo().toString());
		RecentNumberManager.getInstance().saveHistoryInfo(Constants.ORDER_CHARGE_TYPE_MOBILE
				, getHistoryInfo());
	}

	@Override
	public void goToPay() {
		
		AlipayHelper aliHelper = new AlipayHelper(mParentActivity);
		
		// Nothing happens when the order holds no items.
		ArrayList<OrderResultItemInfoBean> orderResultList = mOrderResult.getmOrderResultList();
		if(orderResultList == null || orderResultList.size() <= 0) {
			return ;
		}
		
		int size = orderResultList.size();
		ArrayList<String> alipayNos = new ArrayList<String>(size);
		ArrayList<String> orderIds = new ArrayList<String>(size);
		
		initPayParams(orderResultList,alipayNos,orderIds);
		UserAccount ua = UserAccount.getInstance();
		// The payment numbers and order ids are passed as parallel lists together with the session
		// id.
		aliHelper.lunchPay(alipayNos, orderIds, ua.SESSION_ID, "PARTNER_TAOBAO_ORDER", mPayHandler, false);
	}
	
	/**
	 * Fills the two output lists in the same item order, so index i of alipayNos and orderIds
	 * belong to the same order item. Both lists are emptied first.
	 */
	private void initPayParams(ArrayList<OrderResultItemInfoBean> input,ArrayList<String> alipayNos
			,ArrayList<String> orderIds) {
		if(input == null || alipayNos == null || alipayNos == null) {
			return ;
		}
		
		alipayNos.clear();
		orderIds.clear();
		for(OrderResultItemInfoBean item :input) {
			alipayNos.add(item.getPayOrderId());
			orderIds.add(item.getOrderId());
		}
	}

	/**
	 * Builds the tab header label from rc_tab_item_view with the mobile tab title.
	 */
	public View getTableView(Context context, LayoutInflater inflater,
			View rootView) {
		TextView lableView = (TextView) inflater.inflate(R.layout.rc_tab_item_view,null,false);
		lableView.setText(R.string.tab_mobile_tab_title);
		return lableView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode) {
		case REQUEST_CODE_CONTACTS:
			// The picked contact's URI is queried and only its first row is used. A refused
			// permission shows a toast, and the cursor is closed in finally on every path.
			if(data != null) {
				Cursor c = null;
				try {
					Uri contactData = data.getData();
					c = mParentActivity.getContentResolver().query(contactData, null, null, null, null);
					if (c != null) { 
						if(c.moveToFirst()) {
							refreshPhoneNumberInfo(getContactPhone(c));
						}
					}
				} catch (SecurityException e) {
					ChargeUtils.showToast(mParentActivity, R.string.cannot_access_contacts);
					e.printStackTrace();
				}catch(Exception e) {
					e.printStackTrace();
				}finally {
					if(c != null) {
						c.close();
					}
				}
			}
			break;
		// The login request code starts SSO login.
		case REQUEST_CDOE_LOGIN:
			launchSSOLogin();
			break;
		}
	}
	
	/**
	 * Same address that initBanner loads into the banner.
	 */
	public String getBannerUrl() {
		return "https://m.taobao.com/channel/act/sale/tmallb1.html";
	}
	
	@Override
	public void onNetworkConnected() {
		// Called on each connectivity broadcast; it only queries when no complete result is held
		// and no query is running.
		if(isNeedReload()) {
			getPhoneNumberItemInfo();
		}
	}
	
	protected boolean isNeedReload() {
		// True when idle and either no result is held or its result is not "1", i.e. the last
		// query never parsed fully.
		return (!mIsQueringEcard) && (mMobileItemBean == null || mMobileItemBean.getResult() == null
				|| !mMobileItemBean.getResult().equals("1") );
	}

}
