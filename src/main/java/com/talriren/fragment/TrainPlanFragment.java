/*
 * Shows the user's current training plan on a tab. onCreateView reads the "TrainId" preference
 * once, and onResume reruns initData each time the tab comes back. With no plan ("" or "0") it
 * hides the title text and shows a placeholder image. Otherwise it makes btn_data open
 * CoachPlanActivity for a result and fills the views from the first cur_training entry of the user
 * data cached in ACache as JSON. A RESULT_OK return puts the string held by ModelSingle into the
 * completion count.
 */
package com.talriren.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixvinor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.Custom;
import com.talriren.model.ACache;
import com.talriren.model.ModelSingle;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.CoachPlanActivity;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.MyApplication;
import com.talriren.postpartum_woman.R;

public class TrainPlanFragment extends Fragment {
    private String trainId;
    private View view;
    private TextView textView;
    private ImageView background;
    /**
     * Passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_PLAN_CODE = 1;
    private ACache mCache;
    /**
     * Kept as a field because onActivityResult updates it after initData has looked it up.
     */
    private TextView textView6;
    public TrainPlanFragment() {
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_train,container,false);
        // trainId is read only once when the view is created, so a "TrainId" change shows only
        // after the view is rebuilt.
        trainId = SharedPreferencesUtil.get(getActivity(), "TrainId");
        //找到textview
        textView=(TextView)view.findViewById(R.id.textView12);
        background = (ImageView) view.findViewById(R.id.background);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Running initData on every resume reloads the cached user data after returning from
        // another screen.
        initData();
    }

    private void initData() {
        TextView advice_coach = (TextView) view.findViewById(R.id.advice_coach);
        TextView plan_name = (TextView) view.findViewById(R.id.plan_name);
        textView6 = (TextView) view.findViewById(R.id.textView6);
        TextView textView13 = (TextView) view.findViewById(R.id.textView13);
        TextView textView14 = (TextView) view.findViewById(R.id.textView14);
        String TEL = SharedPreferencesUtil.get(getActivity(), "tel");
        mCache = ACache.get(getActivity());
        // The cache key joins Constant.USER_MSG with the stored "tel" value, so each phone number
        // has its own cached entry.
        String cacheKey = Constant.USER_MSG + TEL;
        String databack = mCache.getAsString(cacheKey);
        // An empty id and "0" both mean there is no plan, and the placeholder image is shown.
        if (TextUtils.isEmpty(trainId) || trainId.equals("0")) {
            //设置图片布局
            textView.setVisibility(View.INVISIBLE);
            Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.no_have_plan);
            background.setImageBitmap(bitmap);
        }else {
            //点击进入教练计划
            view.findViewById(R.id.btn_data).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //统计事件
                    TCAgent.onEvent(getActivity(), "塑形tab页面_点击了训练展示图");
                    Intent intent = new Intent(getActivity(), CoachPlanActivity.class);
                    // The result comes back in onActivityResult under REQUEST_PLAN_CODE.
                    startActivityForResult(intent,REQUEST_PLAN_CODE);
                }
            });
            //加载数据
            if (!TextUtils.isEmpty(databack)) {
                Gson gs = new Gson();
                Custom custom = gs.fromJson(databack, Custom.class);
                // A missing or empty training list leaves the views as the layout defines them.
                if (custom.getCur_training()==null || custom.getCur_training().size()==0){

                }else {
                    //加载数据到界面
                    //imageview
                    MyApplication.getInstance().getImageLoader().get(custom.getCur_training().get(0).getBackgroud(),
                            ImageLoader.getImageListener(background, R.drawable.datarecord, R.drawable.datarecord), 400, 400);
                    int action_count = custom.getCur_training().get(0).getAction_count();
                    int length = custom.getCur_training().get(0).getLength();
                    // Integer division drops the remainder, so a length of 1799 is shown as 29 in
                    // the minute figure.
                    int lengthmin = length / 60;

                    textView13.setText(action_count + "个动作" + "  约" + lengthmin + "分钟");
                    // Adding "" makes setText receive text; a bare int would be taken as a string
                    // resource id.
                    textView14.setText(custom.getCur_training().get(0).getTotal() + "");
                    //建议
                    advice_coach.setText(custom.getCur_training().get(0).getDescription().getNote());

                    plan_name.setText(custom.getCur_training().get(0).getName());
                    textView6.setText(custom.getCur_training().get(0).getComplete() + "");
                }
            }

        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled plan screen leaves the completion count as it
        // was.
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    //训练计划回调
                    case REQUEST_PLAN_CODE:
                        //获取缓存对象
                        String number = (String) ModelSingle.getInstance().getModel();
                        if (!TextUtils.isEmpty(number))
                            textView6.setText(number);
                        break;
                }
        }
    }
}
