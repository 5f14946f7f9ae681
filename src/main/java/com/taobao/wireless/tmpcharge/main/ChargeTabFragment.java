/*
 * Base for charge tabs: builds a main-thread Handler that turns SSO login results into createOrder
 * or goToLogin calls and shows toast strings. It also runs a progress spinner that appears after a
 * delay and is forced down after 15 seconds. Each time the spinner is dismissed, a retry dialog
 * may follow, depending on the RetryDialogMode attached to it. launchSSOLogin logs in on a worker
 * thread and reports back through the handler. mHandler is created only in onCreateView, so the
 * show, dismiss and post helpers need that call to have run first.
 */
package com.taobao.wireless.tmpcharge.main;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.taobao.atlas.RunningMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.account.UserAccount;
import com.taobao.wireless.tmpcharge.base.BaseActivity;
import com.taobao.wireless.tmpcharge.base.TabFragment;
import com.taobao.wireless.tmpcharge.models.OrderInfoItemBean;
import com.taobao.wireless.tmpcharge.utils.ChargeUtils;
import com.taobao.wireless.tmpcharge.utils.LogUtils;

import java.util.ArrayList;

public abstract class ChargeTabFragment extends TabFragment {

    /**
     * Attached to a spinner. When the spinner closes, it decides whether a retry dialog follows,
     * and it handles that dialog's positive button.
     */
    public static interface RetryDialogMode {
        public boolean isNeedShowRetryDialog();
        public void onRetryDialogPosBtnClicked();
    }
    
    /**
     * Codes for mHandler.what; posted Runnables arrive with what 0 and match none of them.
     */
    protected static final int HANDLER_SSO_LOGIN_FAIL_GOTO_LOGIN = 1;
    protected static final int HANDLER_SSO_LOGIN_SUCCESS = 2;
    protected static final int HANDLER_SHOW_TOAST = 3;
    
    /**
     * 15000 ms after the spinner is built or its time is extended, mDelayDialogCancelTask
     * dismisses it.
     */
    protected static final int PROGRESS_DIALOG_FORCE_DISMISS_DURATION = 15*1000;
    /**
     * A spinner requested with this delay never appears if dismissProgressDialog runs within 500
     * ms, because that call cancels the pending build.
     */
    protected static final int PROGRESS_DIALOG_DELAY = 500;
    
    protected static final int REQUEST_CDOE_LOGIN = 11;
    protected Handler mHandler;
    
    protected boolean mIsNoItem = true;
       
    protected ArrayList<OrderInfoItemBean> mOrderInfo = new ArrayList<OrderInfoItemBean>();
    
    protected BaseActivity mParentActivity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mParentActivity = (BaseActivity) getActivity();
        // Created on the main thread inside onCreateView, so the handler runs its messages and
        // Runnables on the UI thread even when they are sent from worker threads.
        mHandler = new Handler()  {
            
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what) {
                case HANDLER_SSO_LOGIN_FAIL_GOTO_LOGIN:
                    goToLogin();
                    break;
                case HANDLER_SSO_LOGIN_SUCCESS:
                    createOrder();
                    break;
                case HANDLER_SHOW_TOAST:
                    ChargeUtils.showToast(mParentActivity, (String) msg.obj);
                    break;
                default:
                    break;
                }
                // Posted Runnables also pass through here: they fall to default, and this super
                // call is what runs them. Without it every post in the class would be lost.
                super.dispatchMessage(msg);
     
            }
            
        };
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }    

    protected abstract void createOrder();
    
    protected abstract boolean isNeedReload();

    public abstract String getBannerUrl();
        
    public abstract void onNetworkConnected();
    
    public abstract void goToPay();

    public abstract boolean isAllowToCreateOrder();

    
    /**
     * Opens the host app's login screen only when running as a plugin; otherwise it only shows a
     * toast.
     */
    protected void goToLogin() {
        if (RunningMode.isRunAsPlugin()) {
            LogUtils.v("go to login plugin");
            goToMasterLogin();
        } else {
            LogUtils.v("go to login not plugin");
            ChargeUtils.showToast(getActivity(), "请登录");
        }
    }
    
    /**
     * 跳转到登录页面
     */
    protected void goToMasterLogin() {
        Intent intent = new Intent();
        intent.setClassName("com.tmall.wireless", "com.tmall.wireless.module.login.TMLoginActivity");
        // The result comes back to this fragment under REQUEST_CDOE_LOGIN.
        startActivityForResult(intent, REQUEST_CDOE_LOGIN);
    }

    /**
     * No retry mode is passed, so closing this spinner never brings up the retry dialog. SSO runs
     * off the main thread, the dismissal is posted back to the UI thread, and only a successful
     * login sends a message; a failed login sends none.
     */
    protected void launchSSOLogin() {
        showProgressDialog(PROGRESS_DIALOG_DELAY, null);
        new Thread(new Runnable() {

            @Override
            public void run() {
                //do login
                UserAccount.getInstance().autoLoginBySSO();
                //...end do login 
                dismissProgressDialogInUIThread();
                if (UserAccount.getInstance().isLogin()) {
                    mHandler.sendEmptyMessage(HANDLER_SSO_LOGIN_SUCCESS);
                }
            }
        }).start();
    }
    
    /**
     * The pending build Runnable is kept so dismissProgressDialog can cancel it before it fires.
     */
    private Runnable mDelayDialogTask;
    private Runnable mDelayDialogCancelTask = new Runnable() {
        
        @Override
        public void run() {
            dismissProgressDialog();
        }
    };
    private ProgressDialog mPdialog;
    private RetryDialogMode mRetryDialogMode;
    /**
     * Stores the mode captured when the show was requested, replacing any mode set by
     * setProgressDialogMode during the delay. The dialog cannot be cancelled by the user, so it
     * closes only through dismissProgressDialog or the timeout, and either path fires the dismiss
     * listener.
     */
    private void buildProgressDialogAndShow(final RetryDialogMode rdMode) {
        mRetryDialogMode = rdMode;
        mPdialog= new ProgressDialog(mParentActivity);
        mPdialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mPdialog.setMessage(getResources().getString(R.string.progress_mobile_waiting));
        mPdialog.setCancelable(false);
        mPdialog.setCanceledOnTouchOutside(false);
        mPdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            
            @Override
            public void onDismiss(DialogInterface dialog) {
                showRetryDiaolog();
            }
        });
        // The timeout is scheduled before show.
        mHandler.postDelayed(mDelayDialogCancelTask, PROGRESS_DIALOG_FORCE_DISMISS_DURATION);
        mPdialog.show();
    }
    
    private Dialog mRetryDialog;
    
    /**
     * Runs on every spinner dismissal. If there is no mode or the mode declines, the mode is
     * cleared so it cannot carry over to the next spinner.
     */
    private void showRetryDiaolog() {
        if (mRetryDialogMode != null && mRetryDialogMode.isNeedShowRetryDialog()) {
            mRetryDialog = new Dialog(mParentActivity, R.style.option_dialog);
            View dialogView = LayoutInflater.from(mParentActivity).inflate(R.layout.rc_retry_dialog_view, null, false);
            mRetryDialog.setContentView(dialogView);
            mRetryDialog.setCanceledOnTouchOutside(true);
            Button yes = (Button) dialogView.findViewById(R.id.id_retry_dialog_yes);
            Button no = (Button) dialogView.findViewById(R.id.id_retry_dialog_no);
            // Each button holds the dialog in its tag, so its click handler dismisses that exact
            // instance even after mRetryDialog has been cleared.
            yes.setTag(mRetryDialog);
            no.setTag(mRetryDialog);
            // Runs for yes, no and outside-touch dismissals alike, and resets both fields.
            mRetryDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                
                @Override
                public void onDismiss(DialogInterface dialog) {
                    LogUtils.v("retry dialog dismissed");
                    mRetryDialogMode = null;
                    mRetryDialog = null;
                }
            });
            yes.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    // The mode is read before dismiss, because the dismiss listener clears
                    // mRetryDialogMode. The dialog goes first, so the retried query's answer is
                    // not dropped as one arriving while the dialog is up.
                    RetryDialogMode mode = mRetryDialogMode;
                    ((Dialog)v.getTag()).dismiss();
                    if (mode != null) {
                        mode.onRetryDialogPosBtnClicked();
                    }
                }
            });
            no.setOnClickListener(new View.OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    ((Dialog)v.getTag()).dismiss();
                }
            });
            mRetryDialog.show();
        } else {
            mRetryDialogMode = null;
        }
    }

    protected boolean isRetryDialogShowing() {
        LogUtils.v("isRetryDialogShowing = " + (mRetryDialog != null && mRetryDialog.isShowing()));
        return mRetryDialog != null && mRetryDialog.isShowing();
    }
    
    /**
     * If no spinner is showing, any pending build or timeout is cancelled and the build is
     * rescheduled. Two calls 300 ms apart with a 500 ms delay therefore show the spinner 800 ms
     * after the first call. If a spinner is already showing, its 15 s timeout restarts from now
     * and its mode is swapped for rdMode.
     */
    protected void showProgressDialog(long delyaTime, final RetryDialogMode rdMode) {
        if (!isProgressDialogShowing()) {
            dismissProgressDialog();
            mDelayDialogTask = new Runnable() {
                
                @Override
                public void run() {
                    buildProgressDialogAndShow(rdMode);
                }
            };
            mHandler.postDelayed(mDelayDialogTask, delyaTime);
        } else {
            mHandler.removeCallbacks(mDelayDialogCancelTask);
            mHandler.postDelayed(mDelayDialogCancelTask, PROGRESS_DIALOG_FORCE_DISMISS_DURATION);
            mRetryDialogMode = rdMode;
        }
    }
    
    /**
     * Changes which mode the next dismissal of the spinner will consult.
     */
    protected void setProgressDialogMode(RetryDialogMode mode) {
        mRetryDialogMode = mode;
    }
    
    protected boolean isProgressDialogShowing() {
        return mPdialog != null && mPdialog.isShowing();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes pending callbacks so none runs against a destroyed fragment. The mode goes
        // first, so the spinner's dismissal brings up no retry prompt on the closing screen.
        mRetryDialogMode = null;
        dismissProgressDialog();
    }
    
    /**
     * Removes both pending Runnables, so a scheduled spinner never appears and an old timeout
     * cannot fire later. Dismissing a live spinner runs its listener, which may show the retry
     * dialog. mPdialog is nulled so isProgressDialogShowing turns false.
     */
    protected void dismissProgressDialog() {
        mHandler.removeCallbacks(mDelayDialogTask);
        mHandler.removeCallbacks(mDelayDialogCancelTask);
        if (mPdialog != null) {
            mPdialog.dismiss();
            mPdialog = null;
        }
    }

    @Override
    public void onUnSelect(View tabView) {
        super.onUnSelect(tabView);
        // Leaving the tab closes its spinner, which can still bring up the retry dialog if the
        // current mode asks for one.
        dismissProgressDialog();
    }
    
    /**
     * For worker threads: the dismissal runs later on the UI thread through mHandler.
     */
    protected void dismissProgressDialogInUIThread() {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                dismissProgressDialog();
            }
        });
    }
    
    protected void showNetworkErrToast(){
    }
    
    protected void hideNumberInputIM(View view) {
        ChargeUtils.hideSoftKeyboard(view);
    }
    
    /**
     * Lets worker threads show a resource-string toast, posted through mHandler to the UI thread.
     */
    protected void showToastOnUiThread(final int resId) {
        mHandler.post(new Runnable() {
            
            @Override
            public void run() {
                ChargeUtils.showToast(mParentActivity, resId);
                
            }
        });
    }
    
    protected Resources getResource() {
        return mParentActivity.getResources();
    }
    
    protected boolean isNetApiSuccess;
    
    protected boolean isNetApiSuccessed() {
        return isNetApiSuccess;
    }
    
    protected void setNetApiSuccessed(boolean result) {
        LogUtils.v("setNetApiSuccessed " + result);
        isNetApiSuccess = result;
    }
}
