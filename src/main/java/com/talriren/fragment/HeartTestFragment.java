/*
 * Shows the form for entering one heart-rate reading during a test sequence. On Next, the trimmed
 * input must be a whole number from 30 to 180. The accepted text is then handed to
 * PhysicalTestActivity through setFragmentArguments, and callBackMain(true) asks the host to move
 * on. Back logs an analytics event and closes the activity, and a tap on the middle area hides the
 * keyboard. setCallBack must be called before Next can succeed.
 */
package com.talriren.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

/*
 * 心脏跳动数据填写
 * */
public class HeartTestFragment extends Fragment implements View.OnClickListener{
	private View view;
	private EditText number;
	private LinearLayout middle;
	/**
	 * Holds the last accepted reading as text. It is set only after validation passes.
	 */
	private String value2 = null;
	private CallBackToMain callBack;
	
	public CallBackToMain getCallBack() {
		return callBack;
	}

	public void setCallBack(CallBackToMain callBack) {
		this.callBack = callBack;
	}

	public interface CallBackToMain {
		public void callBackMain(boolean tag);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_test_heart, container, false);
		initView();
		return view;
	}

	private void initView() {

		ImageView backgorund = (ImageView) view.findViewById(R.id.background);
		Bitmap bitmap = Utils.readBitMap(getActivity(),R.drawable.xlbj);
		backgorund.setImageBitmap(bitmap);
		
		number = (EditText) view.findViewById(R.id.number);
		middle = (LinearLayout) view.findViewById(com.ixvinor.widgets.R.id.middle);
		middle.setOnClickListener(this);
		view.findViewById(R.id.next).setOnClickListener(this);
		view.findViewById(R.id.back).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.next:
			String data = number.getText().toString().trim();
			// A trimmed empty field is reported as missing data; text that is not a whole number
			// in the int range gets the same error as a value out of range.
			if(data!= null&& data.length() != 0){
				int rate;
				try {
					rate = Integer.parseInt(data);
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), "请填写正确的数据",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both bounds are inclusive: 30 and 180 are accepted, while 29 or 181 show the
				// error and return.
				if(rate >= 30 && rate <= 180){
					// The trimmed text is stored rather than the parsed int, so "072" is passed on
					// as "072".
					value2 = data;
				}else {
					Toast.makeText(getActivity(), "请填写正确的数据",
							Toast.LENGTH_SHORT).show();
					return;
				}
			}else{
				Toast.makeText(getActivity(), "您还未填写数据",
						Toast.LENGTH_SHORT).show();
				return;
			}
			
//			保存的数据
			if(value2 != null){
				Bundle args = new Bundle();
				args.putString("value2", value2);
				((PhysicalTestActivity)getActivity()).setFragmentArguments(args);
				// There is no null check here, so the host must have registered a callback with
				// setCallBack first.
				callBack.callBackMain(true);
			}
			
			break;
		case R.id.back:
			TCAgent.onEvent(getActivity(), "数据填写页面_点击了取消测试按钮");
			getActivity().finish();
			break;
		case com.ixvinor.widgets.R.id.middle:
			HideSoftInput(view.getWindowToken());
			break;
		default:
			break;
		}
	}
	

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	private void HideSoftInput(IBinder token) {
		// A view that is not attached to a window has no token, and in that case nothing is done.
		if (token != null) {
			InputMethodManager manager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			manager.hideSoftInputFromWindow(token,
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
