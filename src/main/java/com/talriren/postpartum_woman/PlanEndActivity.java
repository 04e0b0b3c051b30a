/*
 * Closes a training session by showing the plan name and the session count read from the cached
 * plan progress. The user rates the difficulty with three mutually exclusive buttons, and pressing
 * back posts that rating to the server before the screen finishes. The choice is kept in
 * difficulty, which every resume resets to normal. The progress bar opened before the request is
 * closed in both the success and the failure callback.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.entity.PlanShow;
import com.talriren.model.ACache;
import com.talriren.model.Utils;

public class PlanEndActivity extends Activity implements View.OnClickListener {
	
	private TextView jihua;
	private TextView num;
	private TextView sum;
	private ImageView left;
	private ImageView mid;
	private ImageView right;
	private ImageView background;
	private TextView tv_easy;
	private TextView tv_kind;
	private TextView tv_hard;
	// The chosen difficulty, sent with the finished session: "easy", "normal" or "hard".
	private String difficulty = "normal";
	
	private ACache mCache;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_end);
		initView();
		findViewById(R.id.back).setOnClickListener(this);
		
	}

	private void initView() {
		mCache = ACache.get(this);
		String TEL = SharedPreferencesUtil.get(PlanEndActivity.this, "tel");
		String planname = SharedPreferencesUtil.get(PlanEndActivity.this, "user_plan_train"); 
		
		jihua = (TextView) findViewById(R.id.jihua);
		num = (TextView) findViewById(R.id.num);
		sum = (TextView) findViewById(R.id.sum);
		
		left = (ImageView) findViewById(R.id.left);
		mid = (ImageView) findViewById(R.id.mid);
		right = (ImageView) findViewById(R.id.right);
		background = (ImageView) findViewById(R.id.background);
		
		Bitmap bitmap = Utils.readBitMap(PlanEndActivity.this, R.drawable.wcxlbj);
		background.setImageBitmap(bitmap);
		
		tv_easy = (TextView) findViewById(R.id.tv_easy);
		tv_kind = (TextView) findViewById(R.id.tv_kind);
		tv_hard = (TextView) findViewById(R.id.tv_hard);
		
		left.setOnClickListener(this);
		mid.setOnClickListener(this);
		right.setOnClickListener(this);
		
		jihua.setText(planname);
		
		// The cache key joins Constant.USER_VIDEO_PLAN with the stored tel value; a missing entry
		// skips the counters, and an empty one returns early, leaving num and sum as laid out.
		String str = mCache.getAsString(Constant.USER_VIDEO_PLAN + TEL);
		if(str != null){
			if(str.length() == 0){
				return;
			}
			Gson gs = new Gson();
			PlanShow data = gs.fromJson(str, PlanShow.class);
			// complete counts finished sessions, so the one just ended is shown as complete + 1:
			// with complete 3 and total 10, num shows 4 and sum shows 10.
			int complete = data.getComplete() + 1;
			int total = data.getTotal();
			
			num.setText(""+complete);
			sum.setText(""+total);
			
		}
		
	
	}

	/**
	 * 点击事件的处理操作。
	 */
	@Override
	public void onClick(View v) {
		// Back submits instead of leaving at once; the activity finishes in the request callbacks.
		switch (v.getId()) {
		case R.id.back:
			submit();
			break;
		case R.id.left:
			
			// Each choice sets difficulty and repaints all three buttons, so exactly one is pink
			// and the other two are grey.
			difficulty = "easy";
			left.setBackgroundResource(R.drawable.qingsongx);
			tv_easy.setTextColor(Color.rgb(241, 80, 132));
			
			mid.setBackgroundResource(R.drawable.yibanw);
			tv_kind.setTextColor(Color.rgb(118, 118, 118));
			
			right.setBackgroundResource(R.drawable.kunnanw);
			tv_hard.setTextColor(Color.rgb(118, 118, 118));
			
			
			
			break;
		case R.id.right:
			
			difficulty = "hard";
			left.setBackgroundResource(R.drawable.qingsongw);
			tv_easy.setTextColor(Color.rgb(118, 118, 118));
			
			mid.setBackgroundResource(R.drawable.yibanw);
			tv_kind.setTextColor(Color.rgb(118, 118, 118));
			
			right.setBackgroundResource(R.drawable.kunnanx);
			tv_hard.setTextColor(Color.rgb(241, 80, 132));
			
			break;
		case R.id.mid:
			
			difficulty = "normal";
			left.setBackgroundResource(R.drawable.qingsongw);
			tv_easy.setTextColor(Color.rgb(118, 118, 118));
			
			mid.setBackgroundResource(R.drawable.yibanx);
			tv_kind.setTextColor(Color.rgb(241, 80, 132));
			
			right.setBackgroundResource(R.drawable.kunnanw);
			tv_hard.setTextColor(Color.rgb(118, 118, 118));
			
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Every resume, including the first one after onCreate, restores the normal choice, so a
		// selection made before leaving and coming back is not kept.
		difficulty = "normal";
		left.setBackgroundResource(R.drawable.qingsongw);
		tv_easy.setTextColor(Color.rgb(118, 118, 118));
		
		mid.setBackgroundResource(R.drawable.yibanx);
		tv_kind.setTextColor(Color.rgb(241, 80, 132));
		
		right.setBackgroundResource(R.drawable.kunnanw);
		tv_hard.setTextColor(Color.rgb(118, 118, 118));
	}

	/* 信息提交 PlanEndActivity*/
	private void submit() {
		String TrainId = SharedPreferencesUtil.get(PlanEndActivity.this, "TrainId"); 
		String Authorization=SharedPreferencesUtil.get(PlanEndActivity.this, "Authorization");
		// The URL joins Constant.USER_VIDEO_PLAN with the stored TrainId, the same prefix initView
		// uses for the cache key.
		String url = Constant.USER_VIDEO_PLAN + TrainId;
		// Either callback closes the progress bar opened here.
		AppProgressBar.checkAndCreateProgressBar(PlanEndActivity.this);
		RequestParams params = new RequestParams();
		// The stored Authorization value is sent as the request header, the choice as a field.
		params.addHeader("Authorization", Authorization);
		params.addBodyParameter("difficulty", difficulty);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url,params, new RequestCallBack<String>() {
			
			@Override
			public void onStart() {
			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
			}
			
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
					// Success and failure both finish the activity, so the screen closes whether
					// or not the rating reached the server.
					finish();
					AppProgressBar.closeProgressBar();	
			}
			@Override
			public void onFailure(HttpException error, String msg) {

				error.getExceptionCode();
				
				finish();
				AppProgressBar.closeProgressBar();

			}
		});

	}
	
}
