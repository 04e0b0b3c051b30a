/*
 * Shows a user's body-measurement charts in four tab fragments (weight, heart, breath, power)
 * above a list of reviews, all filled from a Checkingget parsed from JSON. onCreate first shows
 * any JSON cached under url+TEL. onResume then either fetches at once or, when UtilsTool.timer
 * says so, polls the stored "POWER" value once a second until it allows the fetch or ends the
 * page. A successful fetch is cached, kept in lastChecking and displayed. After
 * PhysicalTestActivity returns OK, the new readings are appended to lastChecking's series and
 * written back to the cache.
 */
package com.talriren.postpartum_woman;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.adapter.ListviewAdapter;
import com.talriren.entity.AddListCache;
import com.talriren.entity.Checkingget;
import com.talriren.fragment.BreathDataFragment;
import com.talriren.fragment.HeartDataFragment;
import com.talriren.fragment.PowerDataFragment;
import com.talriren.fragment.WeightDataFragment;
import com.talriren.model.ACache;
import com.talriren.model.ModelSingle;
import com.talriren.model.UtilsTool;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TestDataListActivity extends FragmentActivity implements View.OnClickListener {
    /**
     * Log tag used by onAttachFragment.
     */
    private static final String TAG = "TestDataListActivity";
    // 声明各个Fragment
    private WeightDataFragment mTab01;
    /**
     * Each tab fragment stays null until it is first selected in setSelect or picked up by
     * onAttachFragment.
     */
    private HeartDataFragment mTab02;
    private BreathDataFragment mTab03;
    private PowerDataFragment mTab04;

    /**
     * The four tab buttons; resetImgs paints them all unselected and setSelect highlights the
     * chosen one.
     */
    private RelativeLayout weight_layout;
    private RelativeLayout heart_layout;
    private RelativeLayout breath_layout;
    private RelativeLayout power_layout;
    private TextView weight, heart, breath, power,into,search_name;
    private ImageView avatar,avatar1;
    // 体征
    private RelativeLayout test_data_bottom;

    private ListView listview;
    /**
     * Review rows for the list view; showData replaces them wholesale and reverses their order.
     */
    private List<Checkingget.ReviewsBean> data = new ArrayList<>();
    private ListviewAdapter adapter;

    // 下载
    private ACache mCache;
    /**
     * Used both as the request URL and as the prefix of the cache key url+TEL, so cached data is
     * kept separately for each stored "tel" value.
     */
    private String url = Constant.SUBMIT_CHECKING;
    private String TEL;
    /**
     * Set only after a successful fetch; onActivityResult appends new readings to its lists and
     * skips the append while it is null.
     */
    private Checkingget lastChecking;

    private static final int MSG_ADDCOCAH = 0;
    /**
     * Message posted by the one-second polling thread started in webstatus.
     */
    private static final int MSG_FRAGMENT = 1;

    /**
     * Created on the main thread, so webstatus runs on the UI thread when a poll message arrives.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // A page that is finishing stops polling.
            if(msg.what==MSG_FRAGMENT && !isFinishing()){
                webstatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_list);
        TCAgent.onPageStart(this, "数据图表页面");

        initView();
        // initView must run first because it sets mCache and TEL, which form this cache key.
        String str = mCache.getAsString(url+TEL);
        // Cached JSON is shown right away, before onResume's network request completes, so earlier
        // data appears without waiting for the network.
        if(!TextUtils.isEmpty(str)){
            Gson gs = new Gson();
            final Checkingget data = gs.fromJson(str, Checkingget.class);
            showData(data);
        }
    }

    @Override
    protected void onDestroy() {
        TCAgent.onPageEnd(this, "数据图表页面");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to the page, including right after PhysicalTestActivity finishes,
        // so the data is requested again each time.
        caninto();
        initData();
    }


    /**
     * Shows and enables the data-entry button when UtilsTool.Calendar returns true; otherwise it
     * is hidden and made unclickable.
     */
    private void caninto(){
        if(UtilsTool.Calendar(this)){
            test_data_bottom.setBackgroundColor(Color.parseColor("#f15085"));
            into.setText("填写今日身体数据");
            test_data_bottom.setClickable(true);
        }else{
            test_data_bottom.setClickable(false);
            test_data_bottom.setVisibility(View.GONE);
        }
    }

    /**
     * GET request carrying the stored "Authorization" header; both cache expiries are set to 0 so
     * HttpUtils does not answer from its own HTTP cache.
     */
    private void web() {
        String Authorization = SharedPreferencesUtil.get(this,"Authorization");
        // The progress bar opened here is closed in both onSuccess and onFailure.
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();
        http.configDefaultHttpCacheExpiry(0);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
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
                    // Only if parsing succeeds is the raw string cached and displayed; if anything
                    // in this block throws, the error is dropped and the progress bar is still
                    // closed below.
                    lastChecking = gs.fromJson(str, Checkingget.class);
                    mCache.put(url+TEL,str);
                    showData(lastChecking);
                } catch (Exception e) {

                }
                AppProgressBar.closeProgressBar();
            }

            @Override
            public void onFailure(HttpException error, String msg) {

                error.getExceptionCode();
                // On failure, whatever showData last displayed, such as the cached data from
                // onCreate, stays on screen.
                AppProgressBar.closeProgressBar();
            }
        });
    }

    /**
     * Every call resets the tab colours and selects the weight tab; the review list is replaced
     * only when the response has reviews, so a null or empty list leaves the previous rows in
     * place.
     */
    private void showData(Checkingget checkingget) {
        resetImgs();
        setSelect(0);
        if(checkingget.getReviews()!=null && checkingget.getReviews().size()!=0){
            data.clear();
            data.addAll(checkingget.getReviews());
            // Reverses the server order, e.g. reviews [A, B, C] appear as C, B, A; a new adapter
            // is attached on each call.
            Collections.reverse(this.data);
            adapter = new ListviewAdapter(this, this.data);
            adapter.notifyDataSetChanged();
            listview.setAdapter(adapter);
            try {
                // The coach name comes from the unreversed response list, so it belongs to the
                // first review sent, which is shown as the last row; if any part of that chain
                // fails, the name is left unchanged.
                search_name.setText(checkingget.getReviews().get(0).getCoach().getName());
            }catch (Exception e){

            }

        }

        // Both avatars load from URLs stored in preferences through the app-wide ImageLoader at up
        // to 150×150, using the same drawable as placeholder and error image.
        String imageViewurl = SharedPreferencesUtil.get(this,"user_image");
        MyApplication.getInstance().getImageLoader().get(imageViewurl, ImageLoader.getImageListener(avatar,
                R.drawable.me2x, R.drawable.me2x), 150, 150);
        String imageViewurl1 = SharedPreferencesUtil.get(this,"user_nurse_image");
        MyApplication.getInstance().getImageLoader().get(imageViewurl1, ImageLoader.getImageListener(avatar1,
                R.drawable.teacher2x, R.drawable.teacher2x), 150, 150);
    }

    /**
     * Acts on the stored "POWER" value: "trying" schedules another check in one second, "fail"
     * hands off to UtilsTool.exitPage, "true" fetches the data, and any other value does nothing.
     */
    private void webstatus() {
        String quanxian = SharedPreferencesUtil.get(this, "POWER");
        if (quanxian.equals("trying")) {
            // The one-second wait runs on a background thread so the UI is not blocked; the
            // message brings the next check back to the main thread.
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
        } else if (quanxian.equals("fail")) {
            UtilsTool.exitPage(this);

        } else if (quanxian.equals("true")) {
            web();
        }
    }
    /**
     * When UtilsTool.timer returns true, UtilsTool.refurbishObtain is called and the fetch waits
     * on the "POWER" poll; otherwise the data is fetched directly.
     */
    private void initData() {

        if (UtilsTool.timer(this)) {
            UtilsTool.refurbishObtain(this);
            webstatus();
        } else {
            web();
        }
    }


    /**
     * mCache and TEL are set first because onCreate reads the cache with them as soon as this
     * returns.
     */
    private void initView() {
        mCache = ACache.get(this);
        TEL = SharedPreferencesUtil.get(this,"tel");
        weight_layout = (RelativeLayout) findViewById(R.id.weight_layout);
        heart_layout = (RelativeLayout) findViewById(R.id.heart_layout);
        breath_layout = (RelativeLayout) findViewById(R.id.breath_layout);
        power_layout = (RelativeLayout) findViewById(R.id.power_layout);
        // 体征按钮
        test_data_bottom = (RelativeLayout) findViewById(R.id.test_data_bottom);

        weight = (TextView) findViewById(R.id.weight);
        heart = (TextView) findViewById(R.id.heart);
        breath = (TextView) findViewById(R.id.breath);
        power = (TextView) findViewById(R.id.power);
        into = (TextView) findViewById(R.id.into);
        findViewById(R.id.back).setOnClickListener(this);
        search_name = (TextView) findViewById(R.id.search_name);
        avatar = (ImageView) findViewById(R.id.avatar);
        avatar1 = (ImageView) findViewById(R.id.avatar1);
        weight_layout.setOnClickListener(this);
        heart_layout.setOnClickListener(this);
        breath_layout.setOnClickListener(this);
        power_layout.setOnClickListener(this);
        test_data_bottom.setOnClickListener(this);

        listview = (ListView) findViewById(R.id.list);

    }

    /**
     * Hides every existing tab fragment, then adds or shows the chosen one in a single committed
     * transaction, and highlights its button. It does not clear other highlights, so callers run
     * resetImgs first.
     */
    public void setSelect(int i) {
        FragmentManager fm = getSupportFragmentManager();

        // 开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        // 隐藏所有Fragment
        hideFragment(transaction);
        switch (i) {
            case 0:
                // On first selection the fragment is added into id_content; later selections only
                // show it, so each instance is created once and reused.
                if (mTab01 == null) {
                    mTab01 = new WeightDataFragment();
                    transaction.add(R.id.id_content, mTab01);
                } else {
                    transaction.show(mTab01);
                }
                weight_layout.setBackgroundColor(Color.rgb(241, 80, 132));
                weight.setTextColor(Color.rgb(255, 255, 255));
                break;

            case 1:
                if (mTab02 == null) {
                    mTab02 = new HeartDataFragment();
                    transaction.add(R.id.id_content, mTab02);
                } else {
                    transaction.show(mTab02);
                }
                heart_layout.setBackgroundColor(Color.rgb(241, 80, 132));
                heart.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new BreathDataFragment();
                    transaction.add(R.id.id_content, mTab03);
                } else {
                    transaction.show(mTab03);
                }
                breath_layout.setBackgroundColor(Color.rgb(241, 80, 132));
                breath.setTextColor(Color.rgb(255, 255, 255));
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new PowerDataFragment();
                    transaction.add(R.id.id_content, mTab04);
                } else {
                    transaction.show(mTab04);
                }
                power_layout.setBackgroundColor(Color.rgb(241, 80, 132));
                power.setTextColor(Color.rgb(255, 255, 255));
                break;
        }

        // commit 事务后，调用onAttachFragment()
        transaction.commit();
    }

    /**
     * Only fragments that already exist are hidden, since null tabs were never added.
     */
    private void hideFragment(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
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
        // All tab colours are reset before any click is handled, including back.
        resetImgs();
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.test_data_bottom:
                // Request code 0 is the case handled in onActivityResult.
                startActivityForResult(new Intent(this,PhysicalTestActivity.class),0);
                break;
            case R.id.weight_layout:
                setSelect(0);
                break;
            case R.id.heart_layout:
                setSelect(1);
                break;
            case R.id.breath_layout:
                setSelect(2);
                break;
            case R.id.power_layout:
                setSelect(3);
                break;
        }
    }

    private void resetImgs() {
        weight_layout.setBackgroundColor(Color.rgb(255, 255, 255));
        weight.setTextColor(Color.rgb(241, 80, 132));
        heart_layout.setBackgroundColor(Color.rgb(255, 255, 255));
        heart.setTextColor(Color.rgb(241, 80, 132));
        breath_layout.setBackgroundColor(Color.rgb(255, 255, 255));
        breath.setTextColor(Color.rgb(241, 80, 132));
        power_layout.setBackgroundColor(Color.rgb(255, 255, 255));
        power.setTextColor(Color.rgb(241, 80, 132));
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        Log.d(TAG, "onAttachFragment");
        if (mTab01 == null && fragment instanceof WeightDataFragment) {
            mTab01 = (WeightDataFragment) fragment;
        } else if (mTab02 == null && fragment instanceof HeartDataFragment) {
            mTab02 = (HeartDataFragment) fragment;
        } else if (mTab03 == null && fragment instanceof BreathDataFragment) {
            mTab03 = (BreathDataFragment) fragment;
        } else if (mTab04 == null && fragment instanceof PowerDataFragment) {
            mTab04 = (PowerDataFragment) fragment;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0:
                    AddListCache addListCache = (AddListCache) ModelSingle.getInstance().getModel();
                    String quanxian = SharedPreferencesUtil.get(this,"noyestarin");
                    if(quanxian.equals("okay")){
                        SharedPreferencesUtil.set(this,"noyestarin","");
                    }else{
                        // lastChecking is only set after a successful request
                        if(addListCache != null && lastChecking != null){
                            // One timestamp dates all four new points; e.g. a weight of 55.5
                            // becomes a WeightBean with this time and value 55.5 at the end of the
                            // weight list.
                            String time = addListCache.getTime();
                            float weight = addListCache.getWeight();
                            int heartRate = addListCache.getHeart();
                            int holdBreath = addListCache.getBreath();
                            int strength = addListCache.getPower();
                            List<Checkingget.WeightBean> weightBean = lastChecking.getWeight();
                            List<Checkingget.HeartRateBean> heartRateBean = lastChecking.getHeart_rate();
                            List<Checkingget.HoldBreathBean> holdBreathBean = lastChecking.getHold_breath();
                            List<Checkingget.StrengthBean> strengthBean = lastChecking.getStrength();
                            List<Checkingget.ReviewsBean> reviewsBean = lastChecking.getReviews();

                            Checkingget.WeightBean weightBean1 = new Checkingget.WeightBean();
                            Checkingget.HeartRateBean heartRateBean1 = new Checkingget.HeartRateBean();
                            Checkingget.HoldBreathBean holdBreathBean1 = new Checkingget.HoldBreathBean();
                            Checkingget.StrengthBean strengthBean1 = new Checkingget.StrengthBean();
                            weightBean1.setDate(time);
                            weightBean1.setValue(weight);

                            heartRateBean1.setDate(time);
                            heartRateBean1.setValue(heartRate);

                            holdBreathBean1.setDate(time);
                            holdBreathBean1.setValue(holdBreath);

                            strengthBean1.setDate(time);
                            strengthBean1.setValue(strength);

                            weightBean.add(weightBean1);
                            heartRateBean.add(heartRateBean1);
                            holdBreathBean.add(holdBreathBean1);
                            strengthBean.add(strengthBean1);
                            Checkingget checkingget = new Checkingget();
                            checkingget.setWeight(weightBean);
                            checkingget.setHeart_rate(heartRateBean);
                            checkingget.setHold_breath(holdBreathBean);
                            checkingget.setStrength(strengthBean);
                            // The existing reviews are carried over so the cached JSON still has
                            // the list that showData reads on the next onCreate.
                            checkingget.setReviews(reviewsBean);

                            Gson gson = new Gson();
                            String str = gson.toJson(checkingget);
                            // Writes the extended data under the same key that onCreate reads;
                            // onResume runs next and calls initData, and a successful fetch there
                            // replaces this entry.
                            mCache.put(url+TEL,str);
                        }
                    }

                    // Returns the tabs to the same default state that showData sets, with the
                    // weight tab selected.
                    resetImgs();
                    setSelect(0);
                    break;
            }

        }
    }
}
