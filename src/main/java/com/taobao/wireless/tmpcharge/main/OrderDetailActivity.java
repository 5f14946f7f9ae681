/*
 * Shows an order summary passed in through intent extras, then creates the order on the server and
 * hands the result to Alipay. Tapping the button checks the network and the login state. A
 * logged-in user goes straight to createOrder; otherwise the user is sent to the host app's login
 * screen, whose result starts an SSO login on a worker thread that, on success, messages mHandler
 * to create the order. The order callback parses the reply into mOrderResult, saves the
 * recent-number history and posts goToPay to the main thread, or posts an error toast instead.
 * Each lifecycle step also logs a page event chosen by mChargeType.
 */
package com.taobao.wireless.tmpcharge.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.atlas.RunningMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.base.DefTitleActivity;
import com.taobao.wireless.tmpcharge.models.OrderInfoItemBean;
import com.taobao.wireless.tmpcharge.models.OrderResultInfo;
import com.taobao.wireless.tmpcharge.models.OrderResultItemInfoBean;
import com.taobao.wireless.tmpcharge.models.RecentNumberManager;
import com.taobao.wireless.tmpcharge.net.AbstractNetReponse;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.pay.AlipayHelper;
import com.taobao.wireless.tmpcharge.pay.PayFinishHandler;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.Constants;
import com.taobao.wireless.tmpcharge.utils.JSONTools;
import com.taobao.wireless.tmpcharge.utils.LogUtils;
import com.taobao.wireless.tmpcharge.utils.TBSUtils;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

public class OrderDetailActivity extends DefTitleActivity{
	/**
	 * What-codes understood only by the handler built in onCreate.
	 */
	private static final int HANDLER_SSO_LOGIN_FAIL_GOTO_LOGIN = 1;
	private static final int HANDLER_SSO_LOGIN_SUCCESS = 2;
	private static final int HANDLER_SHOW_TOAST = 3;
	public static final int REQUEST_CODE_PHONE = 1;
	public static final int REQUEST_CODE_QQ = 2;
	public static final int REQUEST_CODE_GAME = 3;
	public static final int RESULT_CODE_SAVE_HISTORY_OK = 1;
	public static final int RESULT_CODE_SAVE_HISTORY_FAIL = 2;
	/**
	 * Prefix put in front of the price text; getPriceTextSpan finds the start of the enlarged part
	 * by searching for it.
	 */
	public static final String YUAN_SYMBOL = "￥";
	
	private static final int LOGIN_REQUEST_CDOE = 1;
	/**
	 * Handed to the pay call in goToPay to receive the pay outcome.
	 */
	private Handler mPayHandler = new PayFinishHandler(this);
	
	/**
	 * Replaced in onCreate by a handler that dispatches the what-codes above. It is created on the
	 * main thread, so messages sent from the network callback or the SSO thread do their work on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(); 
	private ListView mListView;
	private TextView mRealPriceValue;
	private String mRealPrice;
	private Button mButton;
	private ArrayList<OrderInfoItemBean> mOrderInfo;
	private String mOrderParams;
	private OrderResultInfo mOrderResult;
	private int mChargeType;
	/**
	 * Reset on each createOrder call; it tells the response callback that the success path has
	 * already taken over, so the error branch is skipped.
	 */
	boolean mIsOrderDone = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rc_order_detail_view);

		setTitle(R.string.order_page_title);
		
		Intent intent = getIntent();
		// This list backs OrderDetailListAdapter; if the extra is missing the field stays null and
		// the list shows zero rows.
		mOrderInfo = (ArrayList<OrderInfoItemBean>) intent.getSerializableExtra("order_list_data_tag");
		mOrderParams = intent.getStringExtra("order_api_params_tag");
		
		// Defaults to 0 when absent; a value outside the three charge-type constants turns off
		// every TBS call in this class.
		mChargeType = intent.getIntExtra("order_charge_type_tag", 0);
		mRealPrice = intent.getStringExtra("order_real_price_tag");
		// Builds symbol + amount + unit, e.g. "30.00" becomes "￥30.00元", which is the form
		// getPriceTextSpan expects.
		mRealPrice = YUAN_SYMBOL + mRealPrice + "元";
		
		mHandler = new Handler() {

			@Override
			public void dispatchMessage(Message msg) {
				switch(msg.what) {
				case HANDLER_SSO_LOGIN_FAIL_GOTO_LOGIN:
					goToLogin();
					break;
				case HANDLER_SSO_LOGIN_SUCCESS:
					createOrder();
					break;
				case HANDLER_SHOW_TOAST:
					String toastMessage = (String) msg.obj;
					ChargeUtils.showToast(OrderDetailActivity.this.getApplicationContext(), toastMessage);
					break;
				}
				super.dispatchMessage(msg);
			}
			
		};
		
		initViews();
		markTBSCreateByType();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		LogUtils.v("order newinteng");
		
		// A new intent carrying back_to_first_page closes this page, so a caller can unwind past
		// it.
		boolean toFirstPage = intent.getBooleanExtra("back_to_first_page", false);
		if(toFirstPage)
			finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		markTBSEnterByType();
	}

	@Override
	protected void onPause() {
		super.onPause();
		markTBSLeaveByType();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		markTBSDestroyByType();
	}

	private void initViews() {
		mListView = (ListView) findViewById(R.id.order_detail_list);
		mListView.setAdapter(new OrderDetailListAdapter());
		
		mRealPriceValue = (TextView) findViewById(R.id.id_order_real_price);
		mRealPriceValue.setText(getPriceTextSpan(mRealPrice));
		
		mButton = (Button) findViewById(R.id.order_detail_next_btn);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Charge types are Constants.ORDER_CHARGE_TYPE_MOBILE, _QQ and _GAME. Any other value
				// is not tracked. The four markTBS methods below use the same mapping and must
				// stay in step.
				switch(mChargeType) {
				case Constants.ORDER_CHARGE_TYPE_MOBILE:
					TBSUtils.buttonClicked("Calls-payment-paybutton");
					break;
				case Constants.ORDER_CHARGE_TYPE_QQ:
					TBSUtils.buttonClicked("QQ-payment-paybutton");
					break;
				case Constants.ORDER_CHARGE_TYPE_GAME:
					TBSUtils.buttonClicked("Game-payment-paybutton");
					break;
				}
				
				// With no network the tap does nothing beyond logging the click event.
				if(ChargeUtils.isNetworkAvailable()) {
					UserAccount ua = UserAccount.getInstance();
					if(ua.isLogin()) {
						createOrder();
					}else {
						goToLogin();
					}
				}
			}
		});
	}
	
	private void markTBSCreateByType() {
		switch(mChargeType) {
		case Constants.ORDER_CHARGE_TYPE_MOBILE:
			TBSUtils.create("Calls-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_QQ:
			TBSUtils.create("QQ-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_GAME:
			TBSUtils.create("Game-payment");
			break;
		}
	}
	
	private void markTBSEnterByType() {
		switch(mChargeType) {
		case Constants.ORDER_CHARGE_TYPE_MOBILE:
			TBSUtils.enter("Calls-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_QQ:
			TBSUtils.enter("QQ-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_GAME:
			TBSUtils.enter("Game-payment");
			break;
		}
	}
	
	private void markTBSLeaveByType() {
		switch(mChargeType) {
		case Constants.ORDER_CHARGE_TYPE_MOBILE:
			TBSUtils.leave("Calls-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_QQ:
			TBSUtils.leave("QQ-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_GAME:
			TBSUtils.leave("Game-payment");
			break;
		}
	}
	
	private void markTBSDestroyByType() {
		switch(mChargeType) {
		case Constants.ORDER_CHARGE_TYPE_MOBILE:
			TBSUtils.destroy("Calls-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_QQ:
			TBSUtils.destroy("QQ-payment");
			break;
		case Constants.ORDER_CHARGE_TYPE_GAME:
			TBSUtils.destroy("Game-payment");
			break;
		}
	}
	
	/**
	 * Enlarges the whole-number part of the price to 22dip. Trace for "￥30.00元": start = 0 + 1 = 1
	 * and end = 3, so "30" is enlarged. With no ".", end is the length and the span runs through
	 * the unit. Empty input returns null, which setText shows as empty text.
	 */
	private SpannableString getPriceTextSpan(String price) {
		SpannableString ss = null;
		if(TextUtils.isEmpty(price)){
			return ss;
		}
		
		int start = price.indexOf(YUAN_SYMBOL) + 1;
		int end = price.indexOf(".");
		// The test end <= 0 handles a missing "." (-1) and a "." at index 0 the same way.
		if(end <= 0){
			end = price.length();
		}
		ss = new SpannableString(price);
		ss.setSpan(new AbsoluteSizeSpan(22, true), start, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ss;
	}
	
	/**
	 * Shows the dialog on the main thread, then runs the blocking SSO login on a worker thread. On
	 * success HANDLER_SSO_LOGIN_SUCCESS leads to createOrder on the UI thread; on failure the
	 * dialog is only dismissed and nothing further happens.
	 */
	private void launchSSOLogin() {
		showProgressDialog();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				UserAccount.getInstance().autoLoginBySSO();
				// Dismissal goes through the main-thread helper because this code runs on the
				// worker thread.
				dismissProgressDialogInMainThread();
				
				if(UserAccount.getInstance().isLogin()){
					mHandler.sendEmptyMessage(HANDLER_SSO_LOGIN_SUCCESS);
				}
			}
		}).start();
	}
	
	/**
	 * Sends mOrderParams, parsed as JSON, together with the account's session id and ecode. The
	 * callback may run off the main thread, so all UI work inside it is posted through mHandler or
	 * the InMainThread helpers.
	 */
	private void createOrder() {
		showProgressDialog();
		mIsOrderDone = false;
		AbstractNetReponse response = new AbstractNetReponse() {
			
			@Override
			public void onReponse(JSONObject obj, boolean isSuccess) {
				if(isSuccess){
					LogUtils.v("createOrder onSuccess res = " + obj.toString());
					parseOederInfoFromJson(obj);
					// Success needs a transport success and also a parsed result whose ret
					// contains SUCCESS and that reports itself available.
					if(mOrderResult != null && mOrderResult.isAvailable()){
						// History is saved before payment starts, on the callback's thread.
						saveChargeRecord();
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								dismissProgressDialog();
								goToPay();
							}
						});
						// Set after posting; the posted goToPay runs later on the main thread, and
						// this flag only gates the error branch below.
						mIsOrderDone = true;
					}
				}
				
				if(!mIsOrderDone){
					dismissProgressDialogInMainThread();
					// Uses the server's error message when there is one, and falls back to the
					// generic string resource otherwise.
					if(mOrderResult != null){
						String desc = mOrderResult.getErrorMsg();
						if(!TextUtils.isEmpty(desc)){
							showErrorToast(desc);
							return;
						}
					}
					showErrorToast(getResources().getString(R.string.creat_order_error_toast));
				}
			}
		};
		JSONObject data = JSONTools.parserJsonObject(mOrderParams);
		String sid = UserAccount.getInstance().SESSION_ID;
		String ecode = UserAccount.getInstance().ECODE;
		NetServiceProvider.createOrder(ecode, sid, data, response);
	}
	
	/**
	 * Both overloads go through HANDLER_SHOW_TOAST so that they can be called from any thread.
	 */
	private void showErrorToast(String toastMsg) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_TOAST;
		msg.obj = toastMsg;
		mHandler.sendMessage(msg);
	}
	
	private void showErrorToast(int toastMsg) {
		Message msg = new Message();
		msg.what = HANDLER_SHOW_TOAST;
		msg.obj = getResources().getString(toastMsg);
		mHandler.sendMessage(msg);
	}
	
	/**
	 * Keeps a new OrderResultInfo only when ret contains SUCCESS; a null reply or any other ret
	 * clears mOrderResult to null.
	 */
	protected void parseOederInfoFromJson(JSONObject obj) {
		if(obj == null){
			clearOrderResult();
			return;
		}
		String api_result = obj.optString("ret");
		if(!TextUtils.isEmpty(api_result) && api_result.contains("SUCCESS")){
			mOrderResult = new OrderResultInfo(obj);
		}else{
			clearOrderResult();
		}
	}
	
	/**
	 * Calls clear on the old result before dropping it; if the field is already null, nothing
	 * happens.
	 */
	private void clearOrderResult() {
		if(mOrderResult != null){
			mOrderResult.clear();
			mOrderResult = null;
		}
	}
	
	/**
	 * Stores the history extra set by launchActivity under mChargeType; nothing is saved when that
	 * extra is absent.
	 */
	private void saveChargeRecord() {
		Intent intent = getIntent();
		if(intent != null) {
			Serializable info = getIntent().getSerializableExtra("order_history_info_tag");
			if(info != null) {
				RecentNumberManager.getInstance().saveHistoryInfo(mChargeType, info);
			}
		}
	}
	
	/**
	 * Runs on the main thread after a successful order. If the result list is null or empty, no
	 * payment is launched, and the dialog has already been dismissed.
	 */
	private void goToPay() {
		AlipayHelper aliHelper = new AlipayHelper(this);
		ArrayList<OrderResultItemInfoBean> orderResultList = mOrderResult
				.getmOrderResultList();
		if (orderResultList != null && orderResultList.size() > 0) {
			int size = orderResultList.size();
			ArrayList<String> alipayNos = new ArrayList<String>(size);
			ArrayList<String> orderIds = new ArrayList<String>(size);
			// The two lists are parallel: index i holds the pay order id and the order id of the
			// same result item.
			initPayParams(orderResultList, alipayNos, orderIds);
			UserAccount ua = UserAccount.getInstance();
			aliHelper.lunchPay(alipayNos, orderIds, ua.SESSION_ID,
					"PARTNER_TAOBAO_ORDER", mPayHandler, false);
		}
	}

	private void initPayParams(
			ArrayList<OrderResultItemInfoBean> input,
			ArrayList<String> alipayNos,
			ArrayList<String> orderIds) {
		if(input != null && alipayNos != null && alipayNos != null) {
			alipayNos.clear();
			orderIds.clear();
			for(OrderResultItemInfoBean item : input) {
				alipayNos.add(item.getPayOrderId());
				orderIds.add(item.getOrderId());
			}
		}
	}
	
	private void goToLogin() {
        // The host's login activity is launched only in plugin mode; otherwise the user sees a
        // toast and no order is created.
        if (RunningMode.isRunAsPlugin()) {
        	LogUtils.v("go to login plugin");
            goToMasterLogin();
        } else {
        	LogUtils.v("go to login not plugin");
        	ChargeUtils.showToast(this, "请登录");
        }
    }
	
	private void goToMasterLogin()
	{
	    Intent intent = new Intent();
	    intent.setClassName("com.tmall.wireless",
	    "com.tmall.wireless.module.login.TMLoginActivity");
	    // The result arrives in onActivityResult under LOGIN_REQUEST_CDOE.
	    startActivityForResult(intent, LOGIN_REQUEST_CDOE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// SSO login is tried whatever resultCode the login screen returned; launchSSOLogin checks
		// isLogin itself afterwards.
		switch(requestCode) {
		case LOGIN_REQUEST_CDOE:
			launchSSOLogin();
			break;
		}
	}
	
	public static void launchActivity(Context context,int chargeType,
			Serializable orderInfo,String params,Serializable history,String realPice){
		Intent intent = new Intent(context, OrderDetailActivity.class);
		// NEW_TASK lets the caller pass a context that is not an activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("order_charge_type_tag", chargeType);
		intent.putExtra("order_list_data_tag", orderInfo);
		intent.putExtra("order_api_params_tag", params);
		intent.putExtra("order_history_info_tag",history);
		intent.putExtra("order_real_price_tag",realPice);
		context.startActivity(intent);
	}
	
	/**
	 * Rows come from mOrderInfo by position; getItem returns null and getItemId returns 0 for
	 * every row.
	 */
	class OrderDetailListAdapter extends BaseAdapter {
		private TextView mInfoItemTitle;
		private TextView mInfoItemValue;
		
		@Override
		public int getCount() {
			return mOrderInfo == null ? 0 : mOrderInfo.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			OrderInfoItemBean itemBean = mOrderInfo.get(position);
			OrderViewHolder holder;
			// The holder is stored as the view's tag, so a recycled convertView reuses its
			// looked-up TextViews.
			if(convertView == null){
				convertView = LayoutInflater.from(OrderDetailActivity.this).inflate(
						R.layout.rc_order_detail_item_view, parent, false);
				holder = new OrderViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.order_detail_item_title);
				holder.value1 = (TextView) convertView.findViewById(R.id.order_detail_item_value1);
				holder.value2 = (TextView) convertView.findViewById(R.id.order_detail_item_value2);
			}else{
				holder = (OrderViewHolder) convertView.getTag();
			}
			
			holder.title.setText(itemBean.getTitle());
			
			holder.value1.setText(itemBean.getValue1());
			if(!TextUtils.isEmpty(itemBean.getValue2())){
				holder.value2.setText(itemBean.getValue2());
				holder.value2.setVisibility(View.VISIBLE);
			}else{
				// The text is reset and the view hidden so that a recycled row does not keep the
				// second value of an earlier item.
				holder.value2.setText("");
				holder.value2.setVisibility(View.GONE);
			}
			
			convertView.setTag(holder);
			
			return convertView;
		}
	}
	
	class OrderViewHolder{
		TextView title;
		TextView value1;
		TextView value2;
	}
}
