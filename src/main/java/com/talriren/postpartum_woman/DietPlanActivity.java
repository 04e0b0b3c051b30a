/*
 * Loads the day's meals from the diet endpoint with the stored Authorization token and lists them.
 * Tapping the unit label flips the adapter's mode and redraws the rows. The meals list is created
 * once and handed to DietListAdapter, so the network callback refills that same list in place and
 * only has to notify the adapter. Load failures and unreadable replies both end in the same toast.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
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
import com.talriren.adapter.DietListAdapter;
import com.talriren.entity.DietPlan;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The three meals' energy, in kilojoules or kilocalories.
 */
public class DietPlanActivity extends Activity implements View.OnClickListener {
    /**
     * Shared with the adapter by reference, so updates clear and refill it. Assigning a new list
     * here would leave the adapter showing the old one.
     */
    private List<DietPlan> meals = new ArrayList<DietPlan>();
    private DietListAdapter adapter;
    private TextView unit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diet_plan);
        findViewById(R.id.back).setOnClickListener(this);
        // Shows the unit in use; a tap switches to the other one.
        unit = (TextView) findViewById(R.id.unit);
        unit.setOnClickListener(this);
        ListView list = (ListView) findViewById(R.id.list);
        adapter = new DietListAdapter(this, meals);
        list.setAdapter(adapter);
        web();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.unit:
                // Mode 1 goes with the 千卡 label and mode 0 with 千焦. notifyDataSetChanged makes the
                // rows redraw their values in the new mode.
                if (adapter.mode == 0) {
                    adapter.mode = 1;
                    unit.setText("千卡");
                } else {
                    adapter.mode = 0;
                    unit.setText("千焦");
                }
                adapter.notifyDataSetChanged();
                break;
            default:
                break;
        }
    }

    /**
     * Sends a GET with the token as the Authorization header. The progress bar opened here is
     * closed first in both callbacks.
     */
    private void web() {
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.GET, Constant.DIET_PLAN, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppProgressBar.closeProgressBar();
                try {
                    Type listType = new TypeToken<List<DietPlan>>() {
                    }.getType();
                    // The TypeToken keeps the element type, so Gson builds DietPlan objects rather
                    // than maps. Any exception while parsing or refilling lands in the catch and
                    // shows the toast.
                    List<DietPlan> data = new Gson().fromJson(responseInfo.result, listType);
                    meals.clear();
                    meals.addAll(data);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    Toast.makeText(DietPlanActivity.this, "饮食推荐加载失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppProgressBar.closeProgressBar();
                Toast.makeText(DietPlanActivity.this, "饮食推荐加载失败", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
