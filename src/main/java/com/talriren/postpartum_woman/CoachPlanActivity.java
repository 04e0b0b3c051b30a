/*
 * Shows the user's current training plan and gets its exercise videos ready. onCreate draws the
 * plan from cached JSON keyed by the phone number. Each onResume fetches the plan and a video
 * playlist over HTTP, either at once or after webstatus polls the "POWER" preference, and caches
 * both in ACache. The plan's warm, main and stretch sections fill three horizontal lists, and
 * tapping an item that is not "common" plays its preview in an overlay. The video button checks
 * the cached playlist against local files: if all are complete it opens VideoViewActivity,
 * otherwise DownWordService downloads the missing ones and reports progress through broadcasts,
 * with the "downdloadplay" preference holding the download state.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.ixvinor.widgets.listview.HorizontalListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.adapter.PlansViewAdapter;
import com.talriren.entity.PlanList;
import com.talriren.entity.PlanShow;
import com.talriren.entity.PlansDown;
import com.talriren.entity.PlansExample;
import com.talriren.model.ACache;
import com.talriren.model.DownWordService;
import com.talriren.model.ModelSingle;
import com.talriren.model.UtilsTool;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * One onClick handles the back button, the video button and the preview overlay, switching on the
 * view id.
 */
public class CoachPlanActivity extends Activity implements View.OnClickListener {
    /**
     * The only message code mHandler acts on; each one re-runs webstatus while the "POWER"
     * preference is still "trying".
     */
    private static final int MSG_FRAGMENT = 1;
    /**
     * 主界面 进度条
     */
    private ProgressBar download_pb;
    private static final String TAG = "CoachPlanActivity";
    private RelativeLayout layout_view;
    /**
     * 播放 Action 动作
     */
    private TextView action_name;

    /**
     * Holds two entries: the plan JSON under Constant.USER_VIDEO_PLAN plus TEL, and the raw
     * playlist JSON under "videoview".
     */
    private ACache mCache;
    /**
     * 选择播放地址 文件夹名 手机号码
     */
    private String TEL;
    /**
     * Its text shows download progress or the final download state, and clicking it runs the
     * check-then-play-or-download sequence in onClick.
     */
    private Button video_btn;

    private DownVideoBroadcastReceiver downVideoBroadcastReceiver;

    /**
     * Copy of the "downdloadplay" preference; it is read again before each decision because the
     * receiver rewrites the preference.
     */
    private String status;
    private TextView plan_name;
    private TextView plan_coach;

    private TextView coach_name;
    private TextView plan_num;
    private TextView plan_time;

    private TextView user_name;
    private ImageView background;
    private ScrollView myScrollView;
    private HorizontalListView list_main;
    private HorizontalListView list_stretch;
    private HorizontalListView list_warm;

    private TextView main_sum;
    private TextView stretch_sum;
    private TextView warm_sum;

    private LinearLayout warm_layout;
    private LinearLayout main_layout;
    private LinearLayout stretch_layout;
    private TextView some;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coach_plan);
        Log.d("CoachPlanActivity", "onCreate");
        TCAgent.onPageStart(this, "课程详情页面");
        // finish() only asks for the activity to close, so the rest of onCreate still runs after
        // this branch.
        String trainId = SharedPreferencesUtil.get(this, "TrainId");
        if (TextUtils.isEmpty(trainId) || trainId.equals("0")) {
            Toast.makeText(this, "当前还未定制计划", Toast.LENGTH_SHORT).show();
            finish();
        }

        // Must come before the cache read below, because initView sets both mCache and TEL.
        initView();
        status = SharedPreferencesUtil.get(this, "downdloadplay");
        if (status.equals("DOING")) {
            video_btn.setText("正在下载...");
        }

        // Shows the last cached plan straight away; onResume then fetches a fresh copy through
        // obtain, and web() redraws the page when it arrives.
        String webdata = mCache.getAsString(Constant.USER_VIDEO_PLAN + TEL);
        if (!TextUtils.isEmpty(webdata)) {
            Gson gs = new Gson();
            PlanShow data = gs.fromJson(webdata, PlanShow.class);
            showData(data);
        }

    }
    @Override
    /**
     * 注册广播
     */
    protected void onStart() {
        // One receiver, registered on the first onStart, takes the progress broadcasts until
        // onDestroy unregisters it.
        super.onStart();
        if (downVideoBroadcastReceiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction(CoachPlanActivity.MSG_SERVICE);
            downVideoBroadcastReceiver = new DownVideoBroadcastReceiver();
            registerReceiver(downVideoBroadcastReceiver, filter);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        status = SharedPreferencesUtil.get(this, "downdloadplay");
        // Runs on every return to the page, so the plan and playlist are refreshed each time it
        // becomes visible.
        obtain();
    }

    @Override
    protected void onPause() {
        super.onPause();
        status = SharedPreferencesUtil.get(this, "downdloadplay");
        if (status.equals("DOING")) {
            video_btn.setText("正在下载...");
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(this, "课程详情页面");
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered, and that exception is ignored here.
            unregisterReceiver(downVideoBroadcastReceiver);
        } catch (IllegalArgumentException e) {
        }

    }
    /**
     * Backing lists for the three adapters; each item click handler indexes these by position, so
     * they must hold the same items the adapters show.
     */
    private List<PlanShow.MainBean> planShowWarm = new ArrayList<>();
    private List<PlanShow.MainBean> planShowMain = new ArrayList<>();
    private List<PlanShow.MainBean> planShowStretch = new ArrayList<>();
    private PlansViewAdapter plansViewAdapter;
    /**
     * Shared loop counter, reset to 0 before each section is copied.
     */
    int copyIndex = 0;

    /**
     * Refills each section from a fresh plan: it clears the three lists, copies a section's items
     * and gives its list a new adapter, or hides the section when it has no items. Each section
     * sits in its own try, so a null section throws only inside that block, and its layout keeps
     * its previous visibility. Example: three warm items and an empty main list give a visible
     * warm row of three cards and a hidden main section.
     */
    private void list(PlanShow planShow) {

        try {
            planShowWarm.clear();
        } catch (Exception e) {
        }

        try {
            planShowMain.clear();
        } catch (Exception e) {
        }

        try {
            planShowStretch.clear();
        } catch (Exception e) {
        }

        try{
            if(planShow.getWarm().size()!=0){
                warm_layout.setVisibility(View.VISIBLE);
                copyIndex = 0;
                while (copyIndex < planShow.getWarm().size()) {
                    planShowWarm.add(planShow.getWarm().get(copyIndex));
                    copyIndex++;
                }
                if (planShowWarm != null) {
                    plansViewAdapter = new PlansViewAdapter(CoachPlanActivity.this, planShowWarm);
                    list_warm.setAdapter(plansViewAdapter);
                }
            }else{
                warm_layout.setVisibility(View.GONE);
            }

        } catch (Exception e1) {
        }
        try {
            if(planShow.getMain().size()!=0){
                main_layout.setVisibility(View.VISIBLE);
                copyIndex = 0;
                while (copyIndex < planShow.getMain().size()) {
                    planShowMain.add(planShow.getMain().get(copyIndex));
                    copyIndex++;
                }
                if (planShowMain != null) {
                    plansViewAdapter = new PlansViewAdapter(CoachPlanActivity.this, planShowMain);
                    list_main.setAdapter(plansViewAdapter);
                }
            }else{
                main_layout.setVisibility(View.GONE);
            }

        } catch (Exception e1) {
        }
        try {
            if(planShow.getStretch().size()!=0){
                stretch_layout.setVisibility(View.VISIBLE);
                copyIndex = 0;
                while (copyIndex < planShow.getStretch().size()) {
                    planShowStretch.add(planShow.getStretch().get(copyIndex));
                    copyIndex++;
                }
                if (planShowStretch != null) {
                    plansViewAdapter = new PlansViewAdapter(CoachPlanActivity.this, planShowStretch);
                    list_stretch.setAdapter(plansViewAdapter);
                }
            }else{
                stretch_layout.setVisibility(View.GONE);
            }


        } catch (Exception e1) {
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        // mCache and TEL are set first because videoViewUrl and the cache keys in onCreate depend
        // on them.
        mCache = ACache.get(this);
        TEL = SharedPreferencesUtil.get(this, "tel");
        // Per-user video folder: with tel "T" it is "storage/emulated/0/<package name>/video/T/",
        // and a playlist entry with id 12 is expected there as "12.mp4".
        videoViewUrl = "storage/emulated/0/" + getPackageName() + "/video/" + TEL + "/";
        myScrollView = (ScrollView) findViewById(R.id.myScrollView);
        plan_name = (TextView) findViewById(R.id.plan_name);
        coach_name = (TextView) findViewById(R.id.coach_name);
        user_name = (TextView) findViewById(R.id.user_name);
        plan_num = (TextView) findViewById(R.id.plan_num);
        action_name = (TextView) findViewById(R.id.action_name);
        plan_time = (TextView) findViewById(R.id.plan_time);
        textView6 = (TextView) findViewById(R.id.textView6);
        textView4 = (TextView) findViewById(R.id.textView4);
        plan_coach = (TextView) findViewById(R.id.plan_coach);
        warm_sum = (TextView) findViewById(R.id.warm_sum);
        main_sum = (TextView) findViewById(R.id.main_sum);
        stretch_sum = (TextView) findViewById(R.id.stretch_sum);
        some = (TextView) findViewById(R.id.some);
        background = (ImageView) findViewById(R.id.background);
        findViewById(R.id.exit).setOnClickListener(this);
        download_pb = (ProgressBar) findViewById(R.id.download_pb);
        warm_layout = (LinearLayout) findViewById(R.id.warm_layout);
        main_layout = (LinearLayout) findViewById(R.id.main_layout);
        stretch_layout = (LinearLayout) findViewById(R.id.stretch_layout);
        video_btn = (Button) findViewById(R.id.video_btn);
        videoview = (VideoView) findViewById(R.id.videoview);
        findViewById(R.id.back).setOnClickListener(this);
        layout_view = (RelativeLayout) findViewById(R.id.layout_view);
        list_warm = (HorizontalListView) findViewById(R.id.list_plan_warm);
        list_main = (HorizontalListView) findViewById(R.id.list_plan_main);
        list_stretch = (HorizontalListView) findViewById(R.id.list_plan_stretch);

        layout_view.setOnClickListener(this);
        video_btn.setOnClickListener(this);

        // Items whose type is "common" ignore taps; any other type plays its preview clip.
        list_warm.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanShow.MainBean.PreviewBean preview = planShowWarm.get(position).getPreview();// 预览url
                if (planShowWarm.get(position).getType().equals("common")) {

                } else {
                    play(preview);
                }
            }
        });

        list_main.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanShow.MainBean.PreviewBean preview = planShowMain.get(position).getPreview();// 预览url
                if (planShowMain.get(position).getType().equals("common")) {
                } else {
                    play(preview);
                }
            }
        });

        list_stretch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PlanShow.MainBean.PreviewBean preview = planShowStretch.get(position).getPreview();// 预览url
                if (planShowStretch.get(position).getType().equals("common")) {
                }else {
                    play(preview);
                }
            }
        });

    }

    /**
     * 全局变量
     */
    /**
     * 下载地址 索引 总次数
     */
    int downIndex = 0;
    /**
     * Number of playlist entries found complete on disk during the current downOver pass; next()
     * resets it to 0.
     */
    int downNums = 0;
    /**
     * 下载 地址列表
     */
    private List<PlanList> downLists = new ArrayList<PlanList>();
    /**
     * Shows the completed count; the back button hands its text to ModelSingle before closing.
     */
    private TextView textView6;

    private TextView textView4;

    /**
     * 方法
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The completed count goes back through the ModelSingle singleton as a string, and the
            // result is RESULT_OK.
            case R.id.back:
                String number = textView6.getText().toString();
                ModelSingle.getInstance().setModel(number);
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.video_btn:
                // downOver must run first so that playing reflects the files on disk now. Because
                // playing is checked before the network tests, a fully downloaded plan starts even
                // without a connection. On mobile data the user confirms before downloading, and
                // with no network only an error dialog appears.
                downOver();
                if (playing) {
                    // goGoGo
                    next();
                } else if (is3g()) {
                    // 3g提示
                    initDialog3g();
                } else if (!isNetworkAvailable(this)) {
                    // 网络错误
                    initDialog();
                } else {
                    download();
                }
                break;
            case R.id.layout_view:
                // Tapping the overlay stops the preview and hides it.
                videoview.stopPlayback();// 停止
                layout_view.setVisibility(View.GONE);
                break;

        }
    }

    /**
     * Fetches the playlist for the current TrainId with the Authorization header and stores the
     * raw body under "videoview" without parsing it. A failed request leaves the previously cached
     * list in place.
     */
    private void savePlaylist() {

        String TrainId = SharedPreferencesUtil.get(this, "TrainId");
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        String url = Constant.USER_VIDEO_PLAYLIST + TrainId;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();

        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {

            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {

                String t = responseInfo.result;

                mCache.put("videoview", t);

            }

            @Override
            public void onFailure(HttpException error, String msg) {

            }
        });

    }

    /**
     * Loads the cached playlist, removes duplicate ids, then compares each entry's file on disk
     * with its expected size to decide whether everything is ready to play.
     */
    private void downOver() {
        String str = mCache.getAsString("videoview");
        if (str == null || str.length() == 0) {
        } else {
            try {
                Gson gs = new Gson();
                Type listType = new TypeToken<ArrayList<PlanList>>() {
                }.getType();
                downLists = gs.fromJson(str, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (downLists.size() != 0) {
            try {
                // Keeps the first entry for each id: for every i, j walks down from the end and
                // removes later copies, so the indices still to be visited stay valid. Example:
                // ids [5,7,5,9,7] become [5,7,9].
                for (int i = 0; i < downLists.size() - 1; i++) {
                    for (int j = downLists.size() - 1; j > i; j--) {
                        if (downLists.get(j).getId().equals(downLists.get(i).getId())) {
                            downLists.remove(j);
                        }
                    }
                }
                // Counters and playing start afresh on each call, so a file deleted since the last
                // call cannot leave playing true.
                downIndex = 0;
                downNums = 0;
                playing = false;
                while (downIndex < downLists.size()) {
                    status = SharedPreferencesUtil.get(CoachPlanActivity.this, "downdloadplay");
                    File file = new File(videoViewUrl + downLists.get(downIndex).getId() + ".mp4");
                    // A missing file is simply skipped. A file of the right size counts as
                    // complete. A file with the wrong size is left alone while a download is
                    // "DOING", and is deleted otherwise so it is no longer on disk.
                    if (file.exists()) {
                        if (file.length() == downLists.get(downIndex).getSize()) {
                            // downNums and playing start afresh in each pass, so playing becomes true
                            // only when every listed video has been counted as complete in this
                            // pass. For example, 3 complete files out of 3 entries gives playing =
                            // true.
                            downNums++;
                            if (downNums == downLists.size()) {
                                playing = true;
                            } else {
                                playing = false;
                            }
                        } else if (status.equals("DOING")) {
                        } else {
                            file.delete();
                        }
                    }
                    downIndex++;

                }
            } catch (Exception e) {
                // Any failure while deduplicating or checking files only shows a toast; playing
                // keeps whatever value it had reached.
                Toast.makeText(this, "视频列表加载错误", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private String videoViewUrl;

    private List<PlansDown> plansDownList = new ArrayList<>();
    private PlansDown plansDown;

    /**
     * 下载方法
     */
    private void download() {
        status = SharedPreferencesUtil.get(CoachPlanActivity.this, "downdloadplay");

        try {
            downIndex = 0;
            // A new list on every call, so entries queued by an earlier call are not sent again.
            plansDownList = new ArrayList<>();
            while (downIndex < downLists.size()) {
                // 判断视频文件是否存在
                File file = new File(videoViewUrl + downLists.get(downIndex).getId() + ".mp4");
                if (!file.exists()) {
                    String videoName = downLists.get(downIndex).getId() + ".mp4";
                    String videoUrl = downLists.get(downIndex).getUrl();

                    plansDown = new PlansDown();
                    plansDown.setName(videoName);
                    plansDown.setUrl(videoUrl);
                    plansDownList.add(plansDown);
                }
                downIndex++;
            }
            // The progress bar opened here is closed by the receiver when the percent reaches
            // "100%" or "error".
            AppProgressBar.checkAndCreateProgressBar(CoachPlanActivity.this);
            // 创建课程例子
            PlansExample plansExample = new PlansExample();
            plansExample.setTag("CoachPlanActivity");
            plansExample.setPlansDowns(plansDownList);
            ModelSingle.getInstance().setModel(plansExample);

            Intent intent = new Intent(CoachPlanActivity.this, DownWordService.class);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 其他方法
     */

    private Boolean playing = false;

    /**
     * 判断网络状态是 等待阶段还是网络连接阶段
     */
    //检测网络请求结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A page that is finishing stops polling.
            if (msg.what == MSG_FRAGMENT && !isFinishing()) {
                webstatus();
            }
        }
    };

    /**
     * 判断网络状态 等待阶段还是网络连接阶段
     */
    private void webstatus() {
        String value = null;
        try {
            value = SharedPreferencesUtil.get(this, "POWER");
        } catch (Exception e) {
        }

        try {
            // A null value makes this throw, and the catch below then calls UtilsTool.exitPage
            // just as "fail" does.
            if (value.equals("trying")) {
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
            } else if (value.equals("fail")) {
                UtilsTool.exitPage(this);
            } else if (value.equals("true")) {
                savePlaylist();
                web();
            }

        } catch (Exception e) {
            UtilsTool.exitPage(this);
        }

    }

    /**
     * 更新时间
     */
    private void obtain() {
        // When UtilsTool.timer returns true, UtilsTool.refurbishObtain runs and the fetch waits on
        // webstatus's "POWER" check; otherwise both requests go out at once.
        if (UtilsTool.timer(this)) {
            UtilsTool.refurbishObtain(this);
            webstatus();
        } else {
            savePlaylist();
            web();
        }
    }

    /**
     * 网络加载方法
     */
    public void web() {
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        String TrainId = SharedPreferencesUtil.get(this, "TrainId");
        if (TextUtils.isEmpty(TrainId) || TrainId.equals("0")) {
            finish();
            return;
        }

        String url = Constant.USER_VIDEO_PLAN + TrainId;
        AppProgressBar.checkAndCreateProgressBar(CoachPlanActivity.this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();

        // Appends "&ver" and a random number from 0 to 9998 (for example "&ver4821"), so
        // successive requests use different URLs.
        http.send(HttpRequest.HttpMethod.GET, url + "&ver" + (new Random()).nextInt(9999), params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {

            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String str = responseInfo.result;
                Gson gs = new Gson();
                try {
                    // The cache is written only after parsing succeeds, so a malformed body keeps
                    // the old cached plan; exceptions from showData are also swallowed here.
                    PlanShow planShow = gs.fromJson(str, PlanShow.class);
                    mCache.put(Constant.USER_VIDEO_PLAN + TEL, str);
                    showData(planShow);
                } catch (Exception e) {

                }
                // The progress bar is closed on both success and failure, so a failed fetch does
                // not leave it on screen.
                AppProgressBar.closeProgressBar();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppProgressBar.closeProgressBar();

            }
        });
    }

    /**
     * Fills the header, counts and description from a parsed plan, saves the plan name as
     * "user_plan_train", and finally rebuilds the three exercise lists through list().
     */
    private void showData(PlanShow ps) {
        // 缓存图片
        MyApplication.getInstance().getImageLoader().get(ps.getBackgroud(), ImageLoader.getImageListener(background, R.drawable.schedulebj, R.drawable.schedulebj), 400, 400);
        myScrollView.smoothScrollTo(0, 10);
        String name = SharedPreferencesUtil.get(CoachPlanActivity.this, "user_mininame");
        plan_name.setText(ps.getName());
        try{
            // A plan without a coach throws here, and the coach label is hidden instead of shown
            // empty.
            coach_name.setText(ps.getCoach().getName());
        }catch(Exception e){
            plan_coach.setVisibility(View.GONE);
        }

        user_name.setText(name);
        // Integer division drops the remainder: a length of 1750 shows as 29.
        int minutes = ps.getLength() / 60;
        plan_time.setText(minutes + "");
        textView6.setText("" + ps.getComplete());
        textView4.setText("" + ps.getTotal());
        if(ps.getWarm()!=null){
            // Section totals read like "(共3个)"; a null section leaves its previous text in place.
            warm_sum.setText("(" + "共" + ps.getWarm().size() + "个" + ")");
        }
        if(ps.getMain()!=null){
            main_sum.setText("(" + "共" + ps.getMain().size() + "个" + ")");
        }
        if(ps.getStretch()!=null){
            stretch_sum.setText("(" + "共" + ps.getStretch().size() + "个" + ")");
        }

        plan_num.setText("" + ps.getAction_count());
        try{
            some.setText(ps.getDescription().getNote());
        }catch (Exception e){

        }


        SharedPreferencesUtil.set(this, "user_plan_train", ps.getName());

        list(ps);
    }

    /**
     * 播放 预览视频
     */
    private VideoView videoview;

    /**
     * Shows the overlay with the preview's name and streams its URL in the VideoView. Finishing
     * and failing both stop playback and hide the overlay; a failure also shows the error dialog.
     */
    private void play(PlanShow.MainBean.PreviewBean preview) {
        TCAgent.onEvent(this, "课程详情页面_预览了讲解动作");
        layout_view.setVisibility(View.VISIBLE);

        action_name.setText(preview.getName());
        String url = preview.getUrl();

        videoview.setVideoPath(url);
        videoview.requestFocus();
        videoview.start();
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                videoview.stopPlayback();// 停止
                layout_view.setVisibility(View.GONE);
            }
        });
        videoview.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                videoview.stopPlayback();
                layout_view.setVisibility(View.GONE);
                dialog();
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener and VideoView shows no dialog of its own.
                return true;
            }
        });
    }

    /**
     * 播放失败弹出界面并提示用户再次刷新页面
     */
    private void dialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_error_video, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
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
     * Intent
     */
    // go
    private void next() {
        Intent intent = new Intent(this, VideoViewActivity.class);
        startActivity(intent);
        downNums = 0;
    }

    // 判断 go
    public boolean is3g() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        return false;
    }

    // 广播接收器
    public static final String MSG_SERVICE = "action.DownVideo";

    /**
     * Reads "number" as progress for a bar scaled 0–100 and "percent" as the text for the button.
     * "100%" marks the preference "FINISH", stops the service and opens the player; "error" marks
     * it "ERROR" and stops the service. Other values only update the text and bar.
     */
    private class DownVideoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int number = intent.getExtras().getInt("number");
            String percent = intent.getExtras().getString("percent");

            // 设置内容
            video_btn.setText("正在下载：" + percent);
            download_pb.setMax(100);
            download_pb.setProgress(number);
            if (percent.equals("100%")) {
                video_btn.setText("Go! Now!");
                AppProgressBar.closeProgressBar();
                SharedPreferencesUtil.set(CoachPlanActivity.this, "downdloadplay", "FINISH");
                Intent intent1 = new Intent(CoachPlanActivity.this, DownWordService.class);
                stopService(intent1);
                next();
            } else if (percent.equals("error")) {
                AppProgressBar.closeProgressBar();
                video_btn.setText("下载失败");
                SharedPreferencesUtil.set(CoachPlanActivity.this, "downdloadplay", "ERROR");
                Intent intent1 = new Intent(CoachPlanActivity.this, DownWordService.class);
                stopService(intent1);
            }
        }
    }

    /**
     * Dialog
     */
    public void initDialog3g() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_web_status, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();

        dialog.getWindow().setContentView(layout);

        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                download();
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

    // 网络判断

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        } else {
            NetworkInfo info = connectivity.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * No-network notice; unlike the other two dialogs it can be cancelled, and OK just closes it.
     */
    public void initDialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.dialog_webweb_status, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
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
}
