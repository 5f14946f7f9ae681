/*
 * Shows the page used when no contacts are available: it inflates a shared error layout and fills
 * its title, icon and button with resources for that case. The fragment keeps references to the
 * inflated views and holds no other state.
 */
package com.taobao.wireless.tmpcharge.main;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.taobao.wireless.tmpcharge.R;

public class NoContactsErrorPageFragment extends Fragment{
	private View mRootView;
	private ImageView mImageView;
	private Button mButton;
	private TextView mTvTitle;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// attachToRoot is false because the fragment manager attaches the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.rc_error_msg_page_view, container, false);
		mTvTitle = (TextView) mRootView.findViewById(R.id.id_error_page_text);
		mTvTitle.setText(R.string.tab_mobile_error_msg);
		
		mImageView = (ImageView)mRootView.findViewById(R.id.id_error_page_icon);
		mImageView.setImageResource(R.drawable.rc_no_contacts_icon);
	
		mButton = (Button) mRootView.findViewById(R.id.id_error_page_button);
		mButton.setText(R.string.tab_mobile_error_button_text);
		mButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The button closes the whole host activity, not just this fragment.
				getActivity().finish();
			}
		});
		
		return mRootView;
	}

}
