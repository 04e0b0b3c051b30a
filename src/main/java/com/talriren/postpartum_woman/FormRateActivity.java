/*
 * Shows every stage with its plans from the stages endpoint, after making sure the login token is
 * usable. obtain either loads at once or, when UtilsTool.timer returns true, starts
 * UtilsTool.refurbishObtain. It then polls the POWER preference once a second through mHandler
 * until the value reads true, which loads, or fail, which leaves for login. The forms list is
 * shared with FormTitleAdapter and refilled in place by each successful load.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.adapter.FormTitleAdapter;
import com.talriren.entity.PlanForm;
import com.talriren.model.UtilsTool;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The plan overview: every stage with its plans.
 */
public class FormRateActivity extends Activity {
    /**
     * The what tag of the single delayed message that drives the polling loop.
     */
    private static final int MSG_WEB = 1;
    private List<PlanForm> forms = new ArrayList<PlanForm>();
    private FormTitleAdapter adapter;

    /**
     * Created during construction on the main thread, so each poll and the request it may start
     * run on the UI thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A page that is finishing stops polling.
            if (msg.what == MSG_WEB && !isFinishing()) {
                webstatus();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_form_rate);
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new FormTitleAdapter(this, forms);
        list.setAdapter(adapter);
        obtain();
    }

    /**
     * Refreshes the token first when it is due, as the fragments do.
     */
    private void obtain() {
        if (UtilsTool.timer(this)) {
            UtilsTool.refurbishObtain(this);
            // The outcome of the refresh is read from POWER by webstatus, which checks at once and
            // then repeats each second.
            webstatus();
        } else {
            web();
        }
    }

    /**
     * "fail" leaves for the login screen, "true" loads the stages, anything else checks again in
     * a second.
     */
    private void webstatus() {
        String value = SharedPreferencesUtil.get(this, "POWER");
        if (value.equals("fail")) {
            UtilsTool.exitPage(this);
        } else if (value.equals("true")) {
            web();
        } else {
            // Each pass posts exactly one follow-up, so only one poll is pending at a time. For
            // example, if POWER turns true on the third check, the stages load about two seconds
            // after obtain.
            mHandler.sendEmptyMessageDelayed(MSG_WEB, 1000);
        }
    }

    private void web() {
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();
        // Completed sessions change the stages, so a cached reply is not reused.
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, Constant.PLAN_FORM, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppProgressBar.closeProgressBar();
                try {
                    Type listType = new TypeToken<List<PlanForm>>() {
                    }.getType();
                    // A parse failure shows the toast. A successful reply replaces the whole list,
                    // so stages from an earlier load do not linger.
                    List<PlanForm> data = new Gson().fromJson(responseInfo.result, listType);
                    forms.clear();
                    forms.addAll(data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(FormRateActivity.this, "计划加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                // Network and HTTP errors close the progress bar and show the same toast, and no
                // retry is scheduled.
                AppProgressBar.closeProgressBar();
                Toast.makeText(FormRateActivity.this, "计划加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
