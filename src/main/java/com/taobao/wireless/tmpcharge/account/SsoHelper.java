/*
 * Wraps the single sign-on SDK in a lazily created, process-wide singleton. init builds the login
 * request from the device id, app key, server URL and signing parameters, creates the SsoLogin
 * client, and registers a listener that logs the user out on SSO logout and starts an auto-login
 * on SSO login. loginBySSO initialises on demand, calls the SDK and folds the outcome and each
 * caught exception into an SSOLoginResultInfo carrying one of the integer codes below.
 * shareSsoToken returns a plain int code and refuses to run before init.
 */
package com.taobao.wireless.tmpcharge.account;

import android.accounts.AuthenticatorException;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.taobao.android.sso.SsoManager;
import com.taobao.android.ssologin.SsoLogin;
import com.taobao.android.ssologin.SsoStatesChangedListener;
import com.taobao.android.ssologin.TaoSsoLoginResult;
import com.taobao.android.ssologin.net.ApiResultNetworkErrorException;
import com.taobao.android.ssologin.net.DefaultSsoLoginRequest;
import com.taobao.android.ssologin.net.TSDKParam;
import com.taobao.wireless.tmpcharge.ChargeApplication;
import com.taobao.wireless.tmpcharge.net.NetServiceProvider;
import com.taobao.wireless.tmpcharge.utils.ClientInfo;
import com.taobao.wireless.tmpcharge.utils.Constants;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.io.IOException;
import java.security.cert.CertificateException;

public class SsoHelper {
	/**
	 * loginBySSO can return codes 2 to 5 and shareSsoToken can return 1, 4, 5, 11 and 12, so only
	 * 4 and 5 come from both.
	 */
	public final static int SSO_NOT_INITIALISED = 1;
	public final static int SSO_LOGIN_SUCCESS = 2;
	public final static int SSO_LOGIN_FAILED = 3;
	public final static int SSO_LOGIN_UNAUTHORIZE_ACCESS = 4;
	public final static int SSO_LOGIN_AUTHENTICATOR_EXCEPTION = 5;

	public final static int SSO_LOGIN_SHARE_SUCCESS = 11;
	public final static int SSO_LOGIN_SHARE_FAILED = 12;

	private DefaultSsoLoginRequest mSsoRequest;
	private SsoLogin mSSOInstance;
	private Context mContext;

	private static SsoHelper mInstance = null;
	private String mDeviceId;
	public boolean mIsLoging;

	/**
	 * Set once at the end of init; later init calls are no-ops, so the first context passed is the
	 * one kept.
	 */
	private boolean isInited = false;
	/**
	 * Read once when the singleton is built; a later reassignment of NetServiceProvider.ttid does
	 * not reach the request created in init.
	 */
	private String mTtid = NetServiceProvider.ttid;

	private SsoHelper() {

	};

	public synchronized static SsoHelper getInstance() {
		if (mInstance == null) {
			mInstance = new SsoHelper();
		}
		return mInstance;
	}

	/**
	 * 初始化SSO
	 * 
	 * @param - cxt 上下文
	 */
	public synchronized void init(Context cxt) {
		if (!isInited) {
			mContext = cxt;

			TelephonyManager telephonyManager = ((TelephonyManager) mContext
					.getSystemService(Context.TELEPHONY_SERVICE));
			// The device id goes into the request and is also read back at call time by
			// mTsdkParams.getDeviceId, which returns null before this line has run.
			mDeviceId = telephonyManager.getDeviceId();
			Constants.DEVICE_ID = mDeviceId;
			// mTsdkParams is declared further down, but field initializers run when the object is
			// constructed, so it is already set when init uses it here.
			mSsoRequest = new DefaultSsoLoginRequest(
					NetServiceProvider.appKey, mDeviceId,
					NetServiceProvider.server_url, mTsdkParams,
					ClientInfo.CLIENT_IMEI, ClientInfo.CLIENT_IMSI, mTtid,
					NetServiceProvider.appSecret);
			mSSOInstance = new SsoLogin(mSsoRequest, cxt);
			mSSOInstance.regSsoStateListener(new SsoStatesChangedListener() {

				@Override
				public void onSsoLogout() {
					LogUtils.v("SSO onSsoLogout");
					UserAccount.getInstance().logout();
				}

				@Override
				public void onSsoLogin(String username) {
					LogUtils.v("SSO onSsoLogin = " + username);
					// autoLoginBySSO runs on a new thread, so this callback returns without
					// waiting for the login to finish.
					new Thread(new Runnable() {

						@Override
						public void run() {
							UserAccount.getInstance().autoLoginBySSO();
						}
					}).start();
				}
			});
			isInited = true;
		}
	}

	/**
	 * getServiceTime gives whole seconds plus the server offset, e.g. 5,000,999 ms with an offset
	 * of 30 gives "5030"; getTopToken always returns null.
	 */
	private TSDKParam mTsdkParams = new TSDKParam() {

		@Override
		public String getDeviceId() {
			return mDeviceId;
		}

		@Override
		public String getServiceTime() {
			return String.valueOf(System.currentTimeMillis() / 1000
					+ ClientInfo.SERVER_TIME_OFFSET);
		}

		@Override
		public String getTopToken(String appsecret, String unixtime) {
			return null;
		}
	};

	/**
	 * 使用SSOToken登录<br>
	 * 未初始化时会先调用init接口进行初始化
	 * 
	 * @see SSOLoginResultInfo
	 */
	public SSOLoginResultInfo loginBySSO() {
		SSOLoginResultInfo ret = new SSOLoginResultInfo();
		// Initialises with the application context when needed, so callers of this method need not
		// call init first.
		if (!isInited) {
			init(ChargeApplication.mAppContext);
		}
		// Only the unauthorized-access and authenticator exceptions get their own codes; network,
		// certificate, I/O and any other exception all become SSO_LOGIN_FAILED.
		try {
			TaoSsoLoginResult result = (TaoSsoLoginResult) mSSOInstance.Login();
			// Success needs a non-null result, mIsSuccess set, a non-empty sid and isSuccess()
			// true; if any piece is missing the code is SSO_LOGIN_FAILED and the other fields stay
			// null.
			if (result != null && result.mIsSuccess
					&& !TextUtils.isEmpty(result.mSid)) {
				if (result.isSuccess()) {
					ret.setResultCode(SSO_LOGIN_SUCCESS);
					ret.setSid(result.mSid);
					ret.setNickName(result.mNick);

					ret.setTopSession(result.mTopsession);
					ret.setUserId(result.mUserid);
					ret.setEcode(result.mEcode);
				} else {
					ret.setResultCode(SSO_LOGIN_FAILED);
				}
			} else {
				ret.setResultCode(SSO_LOGIN_FAILED);
			}
		} catch (SsoManager.UnauthorizedAccessException ee) {
			ret.setResultCode(SSO_LOGIN_UNAUTHORIZE_ACCESS);
			ee.printStackTrace();
		} catch (AuthenticatorException e) {
			ret.setResultCode(SSO_LOGIN_AUTHENTICATOR_EXCEPTION);
			e.printStackTrace();
		} catch (ApiResultNetworkErrorException e) {
			ret.setResultCode(SSO_LOGIN_FAILED);
			e.printStackTrace();
		} catch (CertificateException e) {
			ret.setResultCode(SSO_LOGIN_FAILED);
			e.printStackTrace();
		} catch (IOException e) {
			ret.setResultCode(SSO_LOGIN_FAILED);
			e.printStackTrace();
		} catch (Exception e) {
			ret.setResultCode(SSO_LOGIN_FAILED);
			e.printStackTrace();
		}
		return ret;
	}

	/**
	 * 共享SSO Token.
	 * 
	 * @param ssoToken
	 *            SSOToken.
	 * @param userName
	 *            用户名.
	 * @return 返回共享过程中的结果码
	 */
	public int shareSsoToken(String ssoToken, String userName) {
		int ret;
		// Unlike loginBySSO, this does not initialise on demand; before init it returns
		// SSO_NOT_INITIALISED without touching the SDK.
		if (!isInited) {
			ret = SSO_NOT_INITIALISED;
		} else {
			try {
				// Only the two SDK exceptions below are caught; any other exception reaches the
				// caller.
				if (mSSOInstance.shareSsoToken(ssoToken, userName)) {
					ret = SSO_LOGIN_SHARE_SUCCESS;
				} else {
					ret = SSO_LOGIN_SHARE_FAILED;
				}
			} catch (SsoManager.UnauthorizedAccessException ee) {
				ret = SSO_LOGIN_UNAUTHORIZE_ACCESS;
				ee.printStackTrace();
			} catch (AuthenticatorException e) {
				ret = SSO_LOGIN_AUTHENTICATOR_EXCEPTION;
				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * SSO返回结果
	 * 
	 */

	public static class SSOLoginResultInfo {
		/**
		 * Stays 0 until set, but every path through loginBySSO sets it; the other fields are
		 * filled only on SSO_LOGIN_SUCCESS.
		 */
		int resultCode;
		String sid;
		String nickName;
		String topSession;
		String ecode;
		String userId;

		public String getUserId() {
			return userId;
		}

		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getEcode() {
			return ecode;
		}

		public void setEcode(String ecode) {
			this.ecode = ecode;
		}

		public String getTopSession() {
			return topSession;
		}

		public void setTopSession(String topSession) {
			this.topSession = topSession;
		}

		public String getNickName() {
			return nickName;
		}

		public void setNickName(String nickName) {
			this.nickName = nickName;
		}

		public String getSid() {
			return sid;
		}

		public void setSid(String sid) {
			this.sid = sid;
		}

		public int getResultCode() {
			return resultCode;
		}

		public void setResultCode(int resultCode) {
			this.resultCode = resultCode;
		}

	}

}
