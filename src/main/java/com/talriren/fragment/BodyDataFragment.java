/*
 * Shows a summary of the user's latest body check in a fragment. onCreateView binds the text views
 * and opens TestDataListActivity when the layout is tapped. Each onResume sets today's fill-in
 * status label and then reloads the figures from a cached JSON reply. That reply is keyed by the
 * user-info URL plus the stored phone number and parsed with Gson into Custom.
 */
package com.talriren.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.talriren.entity.Custom;
import com.talriren.model.ACache;
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.R;
import com.talriren.postpartum_woman.TestDataListActivity;

public class BodyDataFragment extends Fragment {
    private View view;
    private TextView month_power,heart,breath,weight,action,btn_data;
    private LinearLayout layout;
    private ACache mCache;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_data,container,false);
        month_power= (TextView) view.findViewById(R.id.month_power);
        heart= (TextView) view.findViewById(R.id.heart);
        breath= (TextView) view.findViewById(R.id.breath);
        weight= (TextView) view.findViewById(R.id.weight);
        action= (TextView) view.findViewById(R.id.action);
        layout= (LinearLayout) view.findViewById(R.id.layout);

        btn_data= (TextView) view.findViewById(R.id.btn_data);
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), TestDataListActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A true result selects the not-yet-filled text; false selects the already-filled text.
        if (UtilsTool.Calendar(getActivity())){
            btn_data.setText("今日还未填写");
        }else {
            btn_data.setText("今日已填写");
        }
        // Running on every resume means that coming back from TestDataListActivity redraws from
        // whatever the cache holds now.
        initData();
    }

    private void initData() {
        String TEL= SharedPreferencesUtil.get(getActivity(),"tel");
        mCache= ACache.get(getActivity());
        String url= Constant.USER_MSG;
        // The key is plain string concatenation; if no phone number is stored, Java appends
        // "null".
        String json=mCache.getAsString(url+TEL);
        if (!TextUtils.isEmpty(json)){
            Gson gson = new Gson();
            Custom data = gson.fromJson(json, Custom.class);
            // Both checks are needed, since the weight change uses first and last together.
            // Returning early leaves the earlier text as it was, and a null getCur_checking()
            // would throw here.
            if (null==data.getCur_checking().getFirst_checking()||null==data.getCur_checking().getLast_checking()){
                return;
            }
            float fir = data.getCur_checking().getFirst_checking().getWeight();
            float last = data.getCur_checking().getLast_checking().getWeight();
            // Example: first 60.4 and last 58.7 give -1.7, which rounds to -2. That is not above
            // 0, so the lighter text shows 2 kg. No change rounds to 0 and also takes the lighter
            // branch, with 0 kg.
            float change = last - fir;
            int round = Math.round(change);
            if (round > 0) {
                weight.setText("重了" + round + "kg");
            } else {
                weight.setText("轻了" + Math.abs(round) + "kg");
            }
            // Heart rate, breath hold and strength all come from the last check only.
            heart.setText(data.getCur_checking().getLast_checking().getHeart_rate() + "次/分");
            breath.setText(data.getCur_checking().getLast_checking().getHold_breath() + "秒");
            action.setText(data.getCur_checking().getLast_checking().getStrength() + "个/分");
            month_power.setText("本月已填写"+data.getCur_checking().getTotal()+"次");

        }
    }
}
