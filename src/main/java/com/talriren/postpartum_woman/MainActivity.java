/*
 * Hosts the main screen: three tab fragments are swapped in one container by tab clicks, while a
 * background check fetches a version JSON file. When that file's version number is above the
 * installed one, the package is downloaded, its package name and signatures are checked against
 * the running app, and the installer is launched. The network callback and the download thread
 * reach the UI through handler1, which runs the comparison, the dialog dismissal and the install
 * step on the main thread. The messaging SDK's online status is watched from onCreate until
 * onDestroy, and a status that won't log in again automatically exits the page with a toast.
 */
package com.talriren.postpartum_woman;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.talriren.fragment.MyFragment;
import com.talriren.fragment.ShopFragment;
import com.talriren.fragment.TrainingFragment;
import com.talriren.model.LoadingDialog;
import com.talriren.model.UtilsTool;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class MainActivity extends FragmentActivity implements View.OnClickListener {
	private final static String TAG = "MainActivity";
	
	/**
	 * Shared holder a hosted fragment can read through getFragment; num stays null until
	 * setFragment is given a nonzero value.
	 */
	private FragmentArguments arguments = new FragmentArguments();
	
	public static void start(Context context) {
		start(context, null);
	}
	 /**
	  * FLAG_ACTIVITY_CLEAR_TOP with SINGLE_TOP brings an existing MainActivity back to the top,
	  * finishing activities above it, instead of stacking a new copy; any given extras are copied
	  * into the launch intent.
	  */
	 public static void start(Context context, Intent extras) {
        Intent intent = new Intent();
        intent.setClass(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (extras != null) {
            intent.putExtras(extras);
        }
        context.startActivity(intent);
    }
	
	/**
	 * Bundle.getInt returns 0 for a missing key, so 0 counts as absent and keeps the previous
	 * value: num 2 is stored, and a later num 0 leaves 2 in place.
	 */
	public void setFragment(Bundle bundle) {
		if(bundle.getInt("num") != 0) {
			arguments.num = bundle.getInt("num");
		}
	}
	
	public FragmentArguments getFragment() {
		return arguments;
	}
	
	// Tab
	private RelativeLayout mHome;
	private RelativeLayout mShop;
	private RelativeLayout mTabMy;
	private RelativeLayout mTabCircle;
	// Fragment
	private TrainingFragment mTab01;
	private MyFragment mTab04;
	private ShopFragment mTab03;
	
	// 布局控件
	private TextView trainingLabel;
	private TextView shopLabel;
	private TextView myLabel;
	
	private ImageView mplay;
	private ImageView mshop;
	private ImageView mmy;
	private ImageView mcircle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.style_mainactivity);
		 // The version check runs on its own thread, which is given a Looper first, so onCreate
		 // goes on without waiting for the network.
		 new Thread(new Runnable() {
		 @Override
		 public void run() {
		 Looper.prepare();
		 try {
			 version();
		 } catch (Exception e) {
		 e.printStackTrace();
		 Looper.loop();
		 }
		 }
		 }).start();
		// initView must run before initEvent and setSelect, since both use the views it looks up;
		// setSelect(0) adds the first tab fragment on first creation.
		onParseIntent();
		initView();
		// 初始化事件
		initEvent();
		// 默认选中第一个页面
		setSelect(0);
		
	}
	
	/*
	 * 处理用户想换登录的状态时的
	 * */
	private void onParseIntent() {
		AuthServiceObserver service = NIMClient.getService(AuthServiceObserver.class);
        service.observeOnlineStatus(statusObserver = new Observer<StatusCode>() {
            @Override
            public void onEvent(StatusCode code) {
                Log.i("tag", "User status changed to: " + code);
                // Only statuses for which wontAutoLogin is true end the page; every other status
                // change is just logged.
                if (code.wontAutoLogin()) {
                	UtilsTool.exitPage(MainActivity.this);
                	Toast.makeText(MainActivity.this, "另一台设备登录了您的账号", Toast.LENGTH_SHORT).show();
                }
            }
        }, true);
	}
	// Unregistered in onDestroy.
	private Observer<StatusCode> statusObserver;
	/**
	 * Version data parsed from the server JSON; versionCode stays 0 until a response has been
	 * parsed.
	 */
	private int versionCode;
	private String versionName;
	private String versionUrl;
	private Boolean versionSF;
	private String versionTime;
	private LoadingDialog dialog;
	/**读取服务器上的版本信息*/
	private void version() {
		String url_down = "http://statics.update.example/android_ver_beta.json";
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.GET, url_down,
				new RequestCallBack<String>() {
					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						String body_json ;
						try {
							body_json = responseInfo.result;
							Gson gs = new Gson();
							// Expects a JSON object with keys force, url, verNo and ver; a missing
							// key or a value of the wrong type throws, the exception is swallowed,
							// and VERCODE_COMPARE is never sent, so no update is offered.
							JsonObject jo = gs.fromJson(body_json, JsonObject.class);
							versionSF = jo.get("force").getAsBoolean();
							

							versionUrl = jo.get("url").getAsString();

							versionCode =jo.get("verNo").getAsInt(); //获取版本号

							versionName = jo.get("ver").getAsString(); //获取版本名称

							// All four fields are assigned before the message is posted, so
							// handleMessage reads a complete set.
							handler1.sendEmptyMessage(VERCODE_COMPARE); // 比较版本号

						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(HttpException e, String s) {
						// A failed fetch only prints the message; no retry and no dialog follow.
						System.out.println(e.getMessage());
					}
				});
	}
	

	
	private static final int VERCODE_COMPARE=1;
	private static final int OPENAPK=2;
	int verCode;
	/**
	 * Created while the activity is constructed on the main thread, this handler is bound to the
	 * main Looper, so handleMessage and the Runnables posted by closeDialog and down run on the UI
	 * thread.
	 */
	private Handler handler1 = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if ( (msg.what == VERCODE_COMPARE)) {
				//读取本地的apk版本号,   versionCode这是服务器版本号
				verCode = Common.getVerCode(getApplicationContext());
				// Only a strictly newer server build starts the download: server 12 against
				// installed 11 shows the dialog, while 12 against 12 does nothing.
				if(versionCode > verCode){
					showUpdateDialog();
				}
			}
		}
	};

	/**显示下载提示并开始下载*/
	private void showUpdateDialog(){
		// Back and outside touches cannot cancel the dialog; it stays until closeDialog or down
		// dismisses it once the download thread has finished.
		dialog = new LoadingDialog(this, R.layout.view_tips_loading);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		downFile(versionUrl);

	}
	private String apkName;
	/*	 * 下载文件	 */
	private void downFile(final String url) {
		 // The file name is the text after the last slash, so a/b/v3.apk gives v3.apk; a URL
		 // without a slash keeps the whole string because lastIndexOf returns -1.
		 apkName = url.substring(url.lastIndexOf("/") + 1,url.length());

		new Thread() {
			@Override
			public void run() {
				HttpClient client = new DefaultHttpClient();
				// The request goes to versionUrl, the same value showUpdateDialog passes in as
				// url.
				HttpGet get = new HttpGet(versionUrl);
				HttpResponse response;
				try {
					response = client.execute(get);
					HttpEntity entity = response.getEntity();
					int length = (int) entity.getContentLength();

					InputStream is = entity.getContent();
					FileOutputStream fileOutputStream = null;
					if (is != null) {
						// The package is written under that name at the root of external storage,
						// replacing any earlier file of that name; update later opens the same
						// path.
						File file = new File(Environment.getExternalStorageDirectory(),
								apkName);
						fileOutputStream = new FileOutputStream(file);

						byte[] buf = new byte[1024];
						int ch = -1;
						int process = 0;
						try {
							// Copies in 1024-byte chunks until read returns -1 at end of stream;
							// the finally block closes both streams even when a write throws.
							while ((ch = is.read(buf)) != -1) {
								fileOutputStream.write(buf, 0, ch);
								process += ch;
							}
						} finally {
							is.close();
							fileOutputStream.close();
						}
					}
					fileOutputStream.flush();
					if (fileOutputStream != null) {
						fileOutputStream.close();
					}
					File apkFile = new File(Environment.getExternalStorageDirectory(),
							apkName);
					// Only an archive with the same package name and signatures as the running app
					// goes on to install; any other file is deleted and the dialog closed.
					if (isSignedLikeThisApp(apkFile)) {
						down();
					} else {
						apkFile.delete();
						closeDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A failed download closes the dialog too.
					closeDialog();
				}
			}
		}.start();
	}

	/**
	 * Runs the dismissal on the main thread by posting it to handler1, the same way down does.
	 */
	private void closeDialog() {
		handler1.post(new Runnable() {
			public void run() {
				dialog.dismiss();
			}
		});
	}

	/*
	 * 检查下载的apk与当前应用的包名和签名是否一致
	 */
	private boolean isSignedLikeThisApp(File apk) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		// Rejects the file when it can't be parsed as a package, names another package, or carries
		// no signatures, so an empty signature array can never pass.
		if (archive == null || !getPackageName().equals(archive.packageName)
				|| archive.signatures == null || archive.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(),
					PackageManager.GET_SIGNATURES);
			// Arrays.equals needs the same number and order of signatures, each compared by
			// content; one differing certificate fails the check.
			return Arrays.equals(installed.signatures, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/*
	 * 下载到本地后执行安装
	 */
	private void down() {
		// Posted to handler1, so on the main thread the dialog is dismissed first and the
		// installer is launched after.
		handler1.post(new Runnable() {
			public void run() {
				dialog.dismiss();
				update();
			}
		});
	}
	/*
        安装apk
     */
	void update(){
		// Opens the saved file with the package-archive MIME type so the system installer handles
		// it; FLAG_ACTIVITY_NEW_TASK starts it in its own task.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(
				Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
						apkName)),
				"application/vnd.android.package-archive");
		startActivity(intent); // 执行安装
		// The app's own process is ended right after the installer is started, so the app stops
		// running here.
		android.os.Process.killProcess(android.os.Process.myPid());
	}



	/**
	 * All three tabs share this activity as their listener; onClick tells them apart by view id.
	 */
	private void initEvent() {
		mHome.setOnClickListener(this);
		mShop.setOnClickListener(this);
		mTabMy.setOnClickListener(this);
	}
	
	/**
	 * 初始化控件
	 */
	private void initView() {
		
		trainingLabel = (TextView) findViewById(R.id.mainben);
		shopLabel = (TextView) findViewById(R.id.xuangou);
		myLabel = (TextView) findViewById(R.id.mainwo);
		
		mplay = (ImageView) findViewById(R.id.play);
		mshop = (ImageView) findViewById(R.id.shop);
		mmy = (ImageView) findViewById(R.id.my);
		
		mHome = (RelativeLayout) findViewById(R.id.id_training);
		mShop = (RelativeLayout) findViewById(R.id.id_shop);
		mTabMy = (RelativeLayout) findViewById(R.id.id_my);
	}

	/**
	 * 设置点击选中
	 */
	private void setSelect(int i) {
		// 开启一个Fragment事务
		FragmentManager fm = getSupportFragmentManager();
		// Each tab fragment is created and added once, then only shown or hidden, so a tab keeps
		// its state when the user switches away and back; hiding all first leaves only the chosen
		// one visible after commit.
		FragmentTransaction transaction = fm.beginTransaction();
		hideFragment(transaction);
		switch (i) {
		case 0:
			if (mTab01 == null) {
				mTab01 = new TrainingFragment();
				transaction.add(R.id.id_content, mTab01);
			} else {
				transaction.show(mTab01);
			}
			
			// The active tab's icon switches to its on drawable and its label to pink rgb(241, 80,
			// 133); onClick turns every tab grey through resetImgs first.
			mplay.setBackgroundResource(R.drawable.myplan_on);
			trainingLabel.setTextColor(Color.rgb(241, 80, 133));
			
			break;
		case 1:
			if (mTab03 == null) {
				mTab03 = new ShopFragment();
				transaction.add(R.id.id_content, mTab03);
			} else {
				transaction.show(mTab03);
			}
			mshop.setBackgroundResource(R.drawable.choose_on);
			shopLabel.setTextColor(Color.rgb(241, 80, 133));
			break;
		case 2:
			if (mTab04 == null) {
				mTab04 = new MyFragment();
				transaction.add(R.id.id_content, mTab04);
			} else {
				transaction.show(mTab04);
			}
			mmy.setBackgroundResource(R.drawable.me_on);
			myLabel.setTextColor(Color.rgb(241, 80, 133));
			break;
		// Any other index just hides all tabs and commits.
		default:
			break;
		}
		transaction.commit();
	}

	/**
	 * 隐藏所有Fragment
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (mTab01 != null) {
			transaction.hide(mTab01);
		}

		if (mTab03 != null) {
			transaction.hide(mTab03);
		}

		if (mTab04 != null) {
			transaction.hide(mTab04);
		}
	}
	

	@Override
	public void onClick(View v) {

		// resetImgs returns every tab to its grey off state before setSelect highlights the
		// clicked one.
		resetImgs();
		switch (v.getId()) {
		case R.id.id_training:
			setSelect(0);
			break;
		case R.id.id_shop:
			setSelect(1);
			break;
		case R.id.id_my:
			setSelect(2);
			break;
		default:
			break;

		}
	}

	/**
	 * 切换图片,改变文字颜色
	 */
	private void resetImgs() {
		mplay.setBackgroundResource(R.drawable.myplan_no);
		trainingLabel.setTextColor(Color.rgb(118, 118, 118));
		
		
		mshop.setBackgroundResource(R.drawable.choose_no);
		shopLabel.setTextColor(Color.rgb(118, 118, 118));

		mmy.setBackgroundResource(R.drawable.me_no);
		myLabel.setTextColor(Color.rgb(118, 118, 118));
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passing the same observer object with false removes the registration made in
		// onParseIntent, so status events stop reaching this destroyed activity.
		NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
	}

	@Override
	public void onAttachFragment(Fragment fragment) {
		super.onAttachFragment(fragment);
			Log.d(TAG, "onAttachFragment");
			// Called for each fragment the FragmentManager attaches, including ones it restores
			// after the activity is recreated; storing the first of each type lets setSelect show
			// that instance instead of adding a second copy.
			if (mTab01 == null && fragment instanceof TrainingFragment) {
				mTab01 = (TrainingFragment) fragment;
			} else if (mTab03 == null && fragment instanceof ShopFragment) {
				mTab03 = (ShopFragment) fragment;
			} else if (mTab04 == null && fragment instanceof MyFragment) {
				mTab04 = (MyFragment) fragment;
			} 
	}
	
	/**
	 * Mutable holder shared by reference, so fragments see values that setFragment stores later.
	 */
	public class FragmentArguments {
		public Integer num;
	}
	
}
