package com.taobao.wireless.tmpcharge.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;
import com.taobao.wireless.tmpcharge.base.DefTitleActivity;
import com.taobao.wireless.tmpcharge.tabs.IListHelper;
import com.taobao.wireless.tmpcharge.tabs.IListInitStateListener;
import com.taobao.wireless.tmpcharge.tabs.ListHelperFactory;
import com.taobao.wireless.tmpcharge.views.ButtonEditText;
import com.taobao.wireless.tmpcharge.views.IndexView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class IndexListActivity extends DefTitleActivity {
    private static final String TAG = "IndexListActivity";
    private ListView mListViewMain = null;
    private ButtonEditText mSearchiew = null;
    private IndexView mIndexView = null;
    private ListAdapter mAdapter = null;
    private static HashMap<String, Integer> mSideIndeces = new HashMap<String, Integer>();
    private static Handler mHandler = new Handler();
    private TextView mIndexViewIndicator = null;
    private IListHelper mListHelper;
    private IListInitStateListener mStateLisner;
    private int mListType;

    public static final String DATA_TAG = "data_tag";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rc_index_activity_layout);

        initStateListener();

        Intent intent = getIntent();
        mListType = intent.getIntExtra("list_helper_tag", ListHelperFactory.LIST_TYPE_PHONE_NUMBER);
        mListHelper = ListHelperFactory.getListHelperByType(this, mStateLisner, mListType);
        setTitle(mListHelper.getTitle());
        mListHelper.initDataResource((List) intent.getSerializableExtra(DATA_TAG));

        mSearchiew = (ButtonEditText) findViewById(R.id.id_index_list_search_bar);
        if (mListHelper.isNeedSearch()) {
            mSearchiew.setVisibility(View.VISIBLE);
            mSearchiew.setEditTextWatcher(mListHelper.getTextChangedLisner());
            mSearchiew.setEditHint(R.string.search_view_edittext_hint);
        }
        mIndexView = (IndexView) findViewById(R.id.index_view);
        mListViewMain = (ListView)findViewById(R.id.list_view_main);
        mIndexViewIndicator = (TextView) findViewById(R.id.index_view_indicator);
        mIndexView.setOnIndexTouchedListener(new IndexView.OnIndexTouchedListener() {

            @Override
            public void onIndexTouched(String index, int seq) {
                if (mAdapter != null) {
                    mIndexViewIndicator.setText(index);
                    String realIndex = index;
                    if (!mSideIndeces.containsKey(index)) {
                        char pre = '\u0000';
                        char next = '\u0000';
                        if (mSideIndeces.containsKey("#")) {
                            pre = '#';
                        }
                        char c;
                        for (c = 'A'; c <= 'Z'; c ++) {
                            if (mSideIndeces.containsKey("" + c)) {
                                if (index.compareTo("" + c) > 0) {
                                    pre = c;
                                } else {
                                    next = c;
                                    break;
                                }
                            }
                        }
                        if (pre != '\u0000') {
                            realIndex = "" + pre;
                        } else if (next != '\u0000') {
                            realIndex = "" + next;
                        } else {
                            realIndex = null;
                        }
                    }
                    if (realIndex != null) {
                        mListViewMain.setSelectionFromTop(mSideIndeces.get(realIndex) + mListHelper.getTopItemsCount(), 0);
                    }
                }
            }

            @Override
            public void onIndexTouchDown() {
                mIndexViewIndicator.setVisibility(View.VISIBLE);
            }

            @Override
            public void onIndexTouchUp() {
                mIndexViewIndicator.setVisibility(View.GONE);
            }

        });

        mListHelper.StartInitData();
    }

    private void setListAdapter() {
        mAdapter = mListHelper.getAdapter();
        Fragment errorFragment = mListHelper.getErrorPageFragment();
        if (mAdapter == null || (mAdapter.getCount() <= 0 && errorFragment != null)) {
            showErrorPage(errorFragment);
        } else {
            hideErrorPage();
            mListViewMain.setAdapter(mAdapter);
            setIndexView();
        }
    }

    private void setIndexView() {
        mSideIndeces = mListHelper.getIndexRegionMap();
        mIndexView.setIndeces(mListHelper.getIndexViewContent());
    }

    private void initStateListener() {
        mStateLisner = new IListInitStateListener() {

            @Override
            public void onListItemClicked(final Intent intent) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                });
            }

            @Override
            public void onListDataInitStarted() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        showProgressDialog();
                    }
                });
            }

            @Override
            public void onListDataInitFinished() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        setListAdapter();
                        dismissProgressDialog();
                    }
                });
            }

            @Override
            public void onAdapterUpdated(BaseAdapter adapter) {
                mListViewMain.setAdapter(adapter);
            }

        };
    }

    public static void startIndexListActivity(Fragment fragment, int launchType, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), IndexListActivity.class);
        intent.putExtra("list_helper_tag", launchType);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startIndexListActivity(Fragment fragment,
            Serializable data, int launchType, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), IndexListActivity.class);
        intent.putExtra(DATA_TAG, data);
        intent.putExtra("list_helper_tag", launchType);
        fragment.startActivityForResult(intent, requestCode);
    }
}
