/*
 * Shows the final summary of a test run and saves it. It reads the four values collected by the
 * earlier pages from PhysicalTestActivity and loads the user's avatar through the application's
 * Volley ImageLoader. When Search is tapped, it builds an AddListCache from the stored day string
 * and the four values, puts it in ModelSingle, sets RESULT_OK and finishes the activity.
 */
package com.talriren.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.AddListCache;
import com.talriren.model.ModelSingle;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.MyApplication;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

public class LastTestFragment extends Fragment implements View.OnClickListener{
	private View view;
	private ImageView avater;
	private TextView item0;
	private TextView item1;
	private TextView item2;
	private TextView item3;
	private String value1 = null;
	private String value2 = null;
	private String value3 = null;
	private String value4 = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view =  inflater.inflate(R.layout.fragment_test_last, container, false);
		ImageView backgorund = (ImageView) view.findViewById(R.id.background);
		Bitmap bitmap = Utils.readBitMap(getActivity(),R.drawable.wc);
		backgorund.setImageBitmap(bitmap);
		avater = (ImageView) view.findViewById(R.id.avater);
		// Any failure while loading the avatar is swallowed, so the image view keeps whatever the
		// layout gives it. Loaded images are requested at 150 by 150, with me2x as both
		// placeholder and error image.
		try {
			String imageViewurl = SharedPreferencesUtil.get(getActivity(),"user_image");
			ImageLoader imageLoader = MyApplication.getInstance().getImageLoader();
			imageLoader.get(imageViewurl, ImageLoader.getImageListener(avater, R.drawable.me2x, R.drawable.me2x), 150, 150);	
		} catch (Exception e) {
			
		}
		
		
		// This must run before initView, because initView reads the value fields that init fills.
		init(); //获取之前的所有数据
		
		initView();
		return view;
	}

	private void initView() {
		
		view.findViewById(R.id.search).setOnClickListener(this);
		item0 = (TextView) view.findViewById(R.id.item0);
		item1 = (TextView) view.findViewById(R.id.item1);
		item2 = (TextView) view.findViewById(R.id.item2);
		item3 = (TextView) view.findViewById(R.id.item3);
	
		// The values are shown only when all four are present; otherwise the text views keep their
		// layout text.
		if(value1 != null &&value2 != null&& value3 != null && value4 != null){
			item0.setText(value1);
			item1.setText(value2);
			item2.setText(value3);
			item3.setText(value4);
		}
		
		
	}
	
//	填充数据

	private void init() {
	
		PhysicalTestActivity.FragmentArguments args = ((PhysicalTestActivity)getActivity()).getFragmentArguments();
		// Each branch copies the argument as it is, so a missing value stays null.
		if(args.value1 != null){
			value1 = args.value1;
		}else {
			value1 = null;
		}
		if(args.value2 != null){
			value2= args.value2;
		}else {
			value2 = null;
		}
		if(args.value3 != null){
			value3= args.value3;
		}else {
			value3 = null;
		}
		if(args.value4 != null){
			value4= args.value4;
		}else {
			value4 = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search: //完成一次测试
			TCAgent.onEvent(getActivity(), "数据填写页面_完成了一次测试");
			SharedPreferencesUtil.get(getActivity(), "noyestarin");
			// Keeps the first ten characters of the stored day string. A string shorter than ten
			// characters throws StringIndexOutOfBoundsException.
			String time = SharedPreferencesUtil.get(getActivity(), "daytime").substring(0, 10);
			//先放置在内存里面
			AddListCache addListCache = new AddListCache();
			addListCache.setTime(time);
			// value1 is parsed as a float and the other three as ints. A null or non-numeric value
			// throws here, before anything is stored.
			addListCache.setWeight(Float.parseFloat(value1));
			addListCache.setHeart(Integer.parseInt(value2));
			addListCache.setBreath(Integer.parseInt(value3));
			addListCache.setPower(Integer.parseInt(value4)); //设置时间 体重 数据等到内存里
			
			// The singleton keeps the new record in memory after this activity finishes, for code
			// elsewhere to read.
			ModelSingle.getInstance().setModel(addListCache);
			
			// RESULT_OK tells the activity that started the test that a full run was completed.
			getActivity().setResult(Activity.RESULT_OK);
			getActivity().finish();
			break;
		default:
			break;
		}
	}

}
