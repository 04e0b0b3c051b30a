/*
 * Drives the account tab: it shows the user's avatar, nickname and usage figures, sends each
 * feature row to its screen or dialog, and lets the user pause the service or clear cached plan
 * videos. onCreateView wires the views through initView, and each onResume fills them first from
 * stored preferences and then from the cached user reply in web(). Pausing starts in obtain, which
 * either sends the pause POST at once or refreshes state and calls webstatus; webstatus reads a
 * stored "POWER" flag and, while the flag is undecided, reschedules itself through mHandler every
 * second. Cache cleaning works out sizes in CleanCacheDialog, which also fills mDatas, and the
 * delete helpers run on worker threads.
 */
package com.talriren.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.Custom;
import com.talriren.entity.MyPro;
import com.talriren.entity.PlanList;
import com.talriren.model.ACache;
import com.talriren.model.ModelSingle;
import com.talriren.model.MyDataCleanManager;
import com.talriren.model.Utils;
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.FormRateActivity;
import com.talriren.postpartum_woman.MyApplication;
import com.talriren.postpartum_woman.ProfileInfoActivity;
import com.talriren.postpartum_woman.R;
import com.talriren.postpartum_woman.SettingActivity;
import com.talriren.postpartum_woman.TestDataListActivity;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class MyFragment extends Fragment implements View.OnClickListener {
	private Custom userData;
	/**
	 * Phone number read from preferences in initView; it keys the cached user reply in web() and
	 * forms part of the video folder path.
	 */
	private String TEL;
	private View view;
	private TextView user_name;
	private ImageView img_setting;
	private ImageView user_ph;
	private LinearLayout ll_user_name;
	private TextView tv_day;
	private TextView tv_length;
	private int random;
	/**
	 * The only what-code mHandler acts on; the one-second retry thread in webstatus sends it.
	 */
	private static final int MSG_FRAGMENT = 1;
	private ACache mCache;
	/**
	 * Passed with the ProfileInfoActivity start and matched again in onActivityResult.
	 */
	public static final int REQUEST_PROINFO_CODE = 2;
	private List<String> listname = new ArrayList<String>();
	/**
	 * Per-entry marker in deleteSomeFile: reset to "remove" for each entry and set to "delete"
	 * when the name matches a plan video, in which case the file is spared.
	 */
	private String style ="remove";
	/**
	 * These three byte counts are reset and recomputed on each CleanCacheDialog call.
	 */
	private long videoSize =0;
	private long oldCacheSize =0;
	private long total =0;
	/**
	 * Folder for the signed-in number's videos, built in initView from storage/emulated/0, the
	 * package name, video and TEL.
	 */
	private String videoViewUrl;
	/**
	 * Plan list parsed from the "videoview" cache entry in CleanCacheDialog; deleteSomeFile reads
	 * it to decide which videos to keep, so the dialog must fill it before that runs.
	 */
	ArrayList<PlanList> mDatas;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// view must be set before initView, since every lookup there goes through it.
		view = inflater.inflate(R.layout.activity_test, container, false);
		random = new Random().nextInt(9999);
		initView();
		TCAgent.onPageStart(getActivity(), "我tab页面");
		return view;
	}

	private void initView() {
		// mCache and TEL must be ready before onResume's web() call and before any dialog uses
		// videoViewUrl.
		mCache = ACache.get(getActivity());
		TEL = SharedPreferencesUtil.get(getActivity(), "tel");
		videoViewUrl = "storage/emulated/0/"+getActivity().getPackageName()+"/video/"+TEL+"/";
		img_setting = (ImageView) view.findViewById(R.id.img_setting);
		View ll1 = view.findViewById(R.id.item0);
		View ll2 = view.findViewById(R.id.item1);
		View ll3 = view.findViewById(R.id.item2);
		View ll4 = view.findViewById(R.id.item3);
		View ll5 = view.findViewById(R.id.item4);
		ll1.setOnClickListener(this);
		ll2.setOnClickListener(this);
		ll3.setOnClickListener(this);
		ll4.setOnClickListener(this);
		ll5.setOnClickListener(this);
		tv_day = (TextView) view.findViewById(R.id.tv_day);
		user_name = (TextView) view.findViewById(R.id.user_name);
		tv_length = (TextView) view.findViewById(R.id.tv_length);
		user_ph = (ImageView) view.findViewById(R.id.user_ph);
		ImageView background = (ImageView) view.findViewById(R.id.img_view);
		Bitmap bitmap = Utils.readBitMap(getActivity(),
				R.drawable.fragment_me_bg);
		background.setImageBitmap(bitmap);
		ll_user_name = (LinearLayout) view.findViewById(R.id.ll_user_name);
		ll_user_name.setOnClickListener(this);
		img_setting.setOnClickListener(this);
		user_ph.setOnClickListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The stored avatar and nickname are shown first; web() then overwrites them with the
		// cached server reply when one exists, so the cache wins.
		String avater_url = SharedPreferencesUtil.get(getActivity(),
				"user_image");
		String username = SharedPreferencesUtil.get(getActivity(),
				"user_mininame");
		// Any exception here is swallowed; if the image request throws, the nickname line after it
		// is skipped as well, and web() still runs.
		try {
			ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_ph,
					R.drawable.me2x, R.drawable.me2x);
			MyApplication.getInstance().getImageLoader()
					.get(avater_url, listener, 100, 100);
			user_name.setText(username);
		} catch (Exception e) {
		}
		web();
	}

	
	/**
	 * Bound to the thread that created the fragment. The worker thread in webstatus() posts
	 * MSG_FRAGMENT here so that the next check and any UI work run on that thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A fragment that has left its activity stops polling.
			if (msg.what == MSG_FRAGMENT && isAdded()) {
				webstatus();
			}
		}
	};
	
	/**
	 * Acts on the "POWER" flag. "fail" exits the page, "true" sends the pause request, and any
	 * other value checks again after one second. If reading the flag throws, the flag is set to
	 * "trying" and value stays null, so the second try block ends in exitPage.
	 */
	private void webstatus(){
		String value=null;
		try {
			value = SharedPreferencesUtil.get(getActivity(), "POWER");
		} catch (Exception e1) {
			SharedPreferencesUtil.set(getActivity(), "POWER", "trying");
		}
		try {
			if(value.equals("fail")){
				//获取失败   直接提示退出app
				UtilsTool.exitPage(getActivity());
			}else if(value.equals("true")){
				obtainPause();
			}else{
				// 状态未定，1秒后再检查
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						mHandler.sendEmptyMessage(MSG_FRAGMENT);
					}
				}).start();	
			}
		} catch (Exception e) {
			UtilsTool.exitPage(getActivity());
		}
	}
	
	/**
	 * Reached from the consult dialog's OK button. When UtilsTool.timer allows it, refurbishObtain
	 * is called and the POWER flag is polled through webstatus; otherwise the pause request is
	 * sent straight away.
	 */
	private void obtain(){
				if(UtilsTool.timer(getActivity())){
					//可以访问
					UtilsTool.refurbishObtain(getActivity());
					webstatus();
				}
			else{
					obtainPause();
				}
			}
	
	/**
	 * Reads the user reply cached under USER_MSG plus TEL and, only when it is non-empty, fills
	 * avatar, nickname, usage days and length from the parsed Custom; with no entry the preference
	 * values set in onResume stay.
	 */
	private void web() {
		     String url = Constant.USER_MSG;
		     url=url+TEL;
				String str = mCache.getAsString(url);
				if ((str != null)&&(str.length()!=0)) {
		
		Gson gs = new Gson();
		Custom data = gs.fromJson(str, Custom.class);
					String imgUrl = data.getFigure();
					ImageLoader.ImageListener listener = ImageLoader.getImageListener(user_ph,R.drawable.me2x,R.drawable.me2x);
					MyApplication.getInstance().getImageLoader().get(imgUrl, listener, 100, 100);
					user_name.setText(data.getNickname());
					// Appending "" makes the argument a String whatever type the getter returns,
					// so the CharSequence overload of setText is used.
					tv_day.setText(data.getUsage() + "");
					tv_length.setText(data.getLength() + "");
				}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with onPageStart in onCreateView under the same page name.
		TCAgent.onPageEnd(getActivity(), "我tab页面");
	}

	@Override
	public void onClick(View v) {
		// One listener serves the header views and the five item rows; each branch logs a TCAgent
		// event before opening its screen or dialog, except item3 and item4, which log nothing
		// here.
		switch (v.getId()) {
		case R.id.img_setting:
			// 设置界面
			TCAgent.onEvent(getActivity(), "我tab页面_点击了设置入口");
			Intent intent = new Intent(getActivity(), SettingActivity.class);
			startActivity(intent);
			break;
		case R.id.user_ph:
			TCAgent.onEvent(getActivity(), "我tab页面_点击了头像");
			break;
		case R.id.ll_user_name:
			//昵称入口
			TCAgent.onEvent(getActivity(), "我tab页面_点击了昵称");
			Intent intent1 = new Intent(getActivity(), ProfileInfoActivity.class);
			// Started for a result so onActivityResult can redraw the avatar and name when the
			// profile screen returns RESULT_OK.
			startActivityForResult(intent1, REQUEST_PROINFO_CODE);
			break;
		case R.id.item0:
			//身体数据入口
			TCAgent.onEvent(getActivity(), "我tab页面_功能区_点击了身体数据入口");
			startActivity(new Intent(getActivity(),TestDataListActivity.class));
			
			break;
		case R.id.item1:
			//计划总表入口
			TCAgent.onEvent(getActivity(), "我tab页面_功能区_点击了计划总表入口");
			startActivity(new Intent(getActivity(),FormRateActivity.class));
			
			break;
		case R.id.item2:
			//身体检测报告入口
			TCAgent.onEvent(getActivity(), "我tab页面_功能区_点击了身体检测报告入口");
			showDialog();
			
			break;
		case R.id.item3:
			//清除缓存入口
			try {
				CleanCacheDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			
			break;
		case R.id.item4:
			showConsultDialog();
			break;
		default:
			break;

		}
	}

	/**
	 * Shows a fixed notice. The custom layout replaces the window content after show(), and since
	 * setCancelable(false) blocks back-press dismissal, dialog_ok is the only way to close it.
	 */
	private void showDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_alert9, null);
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	
	/**
	 * Asks for confirmation: OK starts the pause flow through obtain() and then dismisses; Cancel
	 * only dismisses.
	 */
	private void showConsultDialog() {
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.dialog_alert7, null);
		final Dialog dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
		btnOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				obtain();
				dialog.dismiss();
			}
		});
		TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}
	
	
	
	//暂停服务
	private void obtainPause() {
		// The stored Authorization value goes out as a header on a POST to USER_MSG_PAUSE, with no
		// body parameters.
		String Authorization = SharedPreferencesUtil.get(getActivity(), "Authorization");
		String url = Constant.USER_MSG_PAUSE;
		// The progress bar opened here is closed in both onSuccess and onFailure.
		AppProgressBar.checkAndCreateProgressBar(getActivity()); 
		RequestParams params = new RequestParams();
		params.addHeader("Authorization", Authorization);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, url, params,
				new RequestCallBack<String>() {
					@Override
					public void onStart() {
					}

					@Override
					public void onLoading(long total, long current,
							boolean isUploading) {
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String result = responseInfo.result;
						TCAgent.onEvent(getActivity(), "我tab页面_功能区_暂停了服务");
						// On success the stored token is cleared, then the page is exited and the
						// hosting activity finished.
						SharedPreferencesUtil.set(getActivity(), "Authorization", "");
						UtilsTool.exitPage(getActivity());
						getActivity().finish();
						AppProgressBar.closeProgressBar();
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						error.getExceptionCode();
						Toast.makeText(getActivity(),"暂停服务失败，请重试", Toast.LENGTH_SHORT).show();
						AppProgressBar.closeProgressBar();
					}
				});
	}
	
	
	
	
	private void CleanCacheDialog() throws Exception {
		// Resetting the three counters first keeps sizes from an earlier opening from adding to
		// this one.
		total=0;
		oldCacheSize=0;
		videoSize=0;
		final Dialog dialog;
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_alert6, null);
		TextView tv_allcacha = (TextView)layout.findViewById(R.id.tv_allcacha);
		TextView tv_oldcacha = (TextView)layout.findViewById(R.id.tv_oldcacha);
		dialog = new AlertDialog.Builder(getActivity()).create();
		dialog.setCancelable(false);
		dialog.show();
		dialog.getWindow().setContentView(layout);
		// total is the whole folder. videoSize sums the files named <id>.mp4 for the plans cached
		// under "videoview". oldCacheSize, the old cache, is total minus videoSize, floored at 0. For
		// example, 500 KB total with 300 KB of current videos shows 200 KB.
		total=MyDataCleanManager.getCacheSize(new File(videoViewUrl));
		mDatas = new ArrayList<PlanList>();
		String str = mCache.getAsString("videoview");
		// When the entry is missing, mDatas stays an empty list and videoSize stays 0, so the old
		// cache equals the total.
		if (str != null) {
			try {
				Gson gs = new Gson();
				Type listType = new TypeToken<ArrayList<PlanList>>() {
				}.getType();
				mDatas = gs.fromJson(str, listType);
				for(int k=0;k<mDatas.size();k++){
					// Only files directly in the folder and named after a cached plan id plus .mp4
					// count as current videos.
					File file=new File(videoViewUrl+mDatas.get(k).getId()+".mp4");
					 if(file.exists()){
						 videoSize=videoSize+file.length();
					 }
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		oldCacheSize=total-videoSize;
		if(oldCacheSize<0){
			oldCacheSize=0;
		}
		tv_oldcacha.setText(MyDataCleanManager.bytes2kb(oldCacheSize));
		tv_allcacha.setText(MyDataCleanManager.bytes2kb(total));
		
		
		LinearLayout tvOne = (LinearLayout) layout.findViewById(R.id.dialog_one);
		tvOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Keeps current plan videos: deleteSomeFile removes everything else in the folder
				// on a background thread. The progress bar closes, the toast shows and the dialog
				// is dismissed as soon as the thread is started.
				final File f = new File(videoViewUrl);
				AppProgressBar.checkAndCreateProgressBar(getActivity());
				new Thread() {
					@Override
					public void run() {
						deleteSomeFile(f);
					}
				}.start();
				TCAgent.onEvent(getActivity(), "我tab页面_功能区_点击了清除缓存_清除了旧计划缓存");
				AppProgressBar.closeProgressBar();
				Toast.makeText(getActivity(), "清理完成",Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
		
		
		LinearLayout tvTwo = (LinearLayout) layout.findViewById(R.id.dialog_two);
		tvTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//清除缓存
				final File f = new File(videoViewUrl);
				AppProgressBar.checkAndCreateProgressBar(getActivity());
				new Thread() {
					@Override
					public void run() {
						deleteAllFiles(f);
					}
				}.start();
				
				TCAgent.onEvent(getActivity(), "我tab页面_功能区_点击了清除缓存_清除了全部计划计划缓存");
				AppProgressBar.closeProgressBar();
				Toast.makeText(getActivity(), "清理完成",Toast.LENGTH_SHORT).show();
				SharedPreferencesUtil.set(getActivity(), "downdloadplay", "SETTING");
				dialog.dismiss();
			}
		});
		
		
		
		TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
	}
	/**
	 * 递归删除文件夹
	 * 
	 * @param root
	 */
	private void deleteAllFiles(File root) {
		File files[] = root.listFiles();
		// For a plain file listFiles returns null, so the recursive call on a file does nothing
		// and the file is then deleted by the next statement.
		if (files != null)
			for (File f : files) {
				// Children go first, so each folder is already empty when its own delete runs; the
				// root passed in is never deleted.
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						deleteAllFiles(f);
						try {
							f.delete();
						} catch (Exception e) {
						}
					}
				}
			}
	}

	
	
	/**
	 * 删除文件夹内容，保留当前计划列表中的视频
	 * 
	 * @param root
	 */
	 
	public void deleteSomeFile(File root) {
		// Subfolders are always wiped whole; only top-level files are checked against mDatas. For
		// example, with plan ids 12 and 15, 12.mp4 and 15.mp4 stay, while 7.mp4 and any other file
		// are deleted.
		File files[] = root.listFiles();
		if (files != null)
			for (File f : files) {
				// The reset for each entry matters: without it, one kept video would spare every
				// file after it.
				style="remove";
				if (f.isDirectory()) { // 判断是否为文件夹
					deleteAllFiles(f);
					try {
						f.delete();
					} catch (Exception e) {
					}
				} else {
					if (f.exists()) { // 判断是否存在
						String str1 = f.getName();
						for (int i = 0; i < mDatas.size(); i++) {
							if (str1.equals(mDatas.get(i).getId() + ".mp4")) {
								style="delete";
							} 
						}	
						if(!style.equals("delete")){
							deleteAllFiles(f);
							try {
								f.delete();
							} catch (Exception e) {
							}
						}
							
							
					}
				}
			}
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply is acted on; the updated profile is read from the ModelSingle
		// holder, not from the returned Intent.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PROINFO_CODE:
				MyPro profile = (MyPro) ModelSingle.getInstance().getModel();
				if (profile != null) {
					String url = profile.getUrl();
					String nickname = profile.getName();
					// With status 1 the url is decoded as a local bitmap through getLoacalBitmap;
					// any other status loads it over the network through the shared ImageLoader,
					// with me2x as placeholder and error image.
					if(profile.getStatus() == 1){
						Bitmap bitmap = UtilsTool.getLoacalBitmap(url);
						user_ph.setImageBitmap(bitmap);
					}else{
						ImageLoader.ImageListener imageListener = ImageLoader.getImageListener(user_ph, R.drawable.me2x,
								R.drawable.me2x);
						MyApplication.getInstance().getImageLoader().get(url, imageListener, 100, 100);
					}
					user_name.setText(nickname);
				}
				break;

			}
		}
	}
	

}
