/*
 * Shows a service-result screen whose list view is bound, through a ServiceResultAdapter, to the
 * `data` list of description items. The back control closes the screen. Views are looked up once
 * in initView, which runs right after the layout is set, and obtain() is called last.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nim.uikit.common.ui.imageview.CircleImageView;
import com.talriren.adapter.ServiceResultAdapter;
import com.talriren.entity.PlanShow;

import java.util.ArrayList;
import java.util.List;

public class ServiceResultActivity extends Activity implements View.OnClickListener{

    private TextView service_time,service_address,service_person,remark,user_name;
    private ImageView back;
    private ListView listView;
    private CircleImageView avatar;
    private ServiceResultAdapter serviceAdapter;
    /**
     * Backing list handed to the adapter in initView; it starts empty, so the list view has no
     * rows until items are supplied.
     */
    private List<PlanShow.DescriptionBean> data = new ArrayList<PlanShow.DescriptionBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_service_result);
        // initView depends on setContentView having run first, because every findViewById call
        // needs the inflated layout.
        initView();
    }

    private void initView() {
        service_time = (TextView) findViewById(R.id.service_time);
        service_address = (TextView) findViewById(R.id.service_address);
        service_person = (TextView) findViewById(R.id.service_person);
        remark = (TextView) findViewById(R.id.remark);
        findViewById(R.id.back).setOnClickListener(this);
        user_name = (TextView) findViewById(R.id.user_name);
        listView = (ListView) findViewById(R.id.list_0);
        // The adapter is built and attached before obtain() runs, so the list view is already
        // wired when obtain is called.
        serviceAdapter = new ServiceResultAdapter(this,data);
        listView.setAdapter(serviceAdapter);
        obtain();
    }

    private void obtain() {
    }

    @Override
    public void onClick(View view) {
        // Only the back control is registered with this listener, so its id is the only case
        // handled.
        switch (view.getId()){
            case R.id.back:
               finish();
                break;
        }
    }
}
