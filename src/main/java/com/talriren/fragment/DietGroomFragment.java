/*
 * Shows a daily calorie target and its split across three meals, and opens DietPlanActivity from
 * the input button. The target comes from a per-device random factor kept in shared preferences
 * under RANDOM_TEL_DIET. That factor is made once, stored as text, and reused on every later
 * visit. Page start and end are reported to TCAgent in onCreateView and onDestroy.
 */
package com.talriren.fragment;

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

import com.ixvinor.util.SharedPreferencesUtil;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.DietPlanActivity;
import com.talriren.postpartum_woman.R;

import java.util.Random;

public class DietGroomFragment extends Fragment implements View.OnClickListener{
    private View view;
    double calories;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_diet,container,false);
        view.findViewById(R.id.input).setOnClickListener(this);
        ImageView background= (ImageView) view.findViewById(R.id.background);
        Bitmap bitmap= Utils.readBitMap(getActivity(), R.drawable.diet);
        background.setImageBitmap(bitmap);

        String randomDiet = SharedPreferencesUtil.get(getActivity(), Constant.RANDOM_TEL_DIET);
        if (TextUtils.isEmpty(randomDiet)){
            Random ran=new Random();
            // nextInt(5) gives 0 to 4. Adding 5 and scaling by 0.01 gives a factor of 0.05 to
            // 0.09.
            int nextInt=ran.nextInt(5);
            nextInt+=5;
            double v=nextInt*0.01;
            String val= String.valueOf(v);
            SharedPreferencesUtil.set(getActivity(),Constant.RANDOM_TEL_DIET,val);
            randomDiet=val;
        }
        try {
            double parseDouble=Double.parseDouble(randomDiet);
            // The factor raises a base of 1378. For example, 0.07 gives 1.07 * 1378 = 1474.46, and
            // the full range runs from 1446.9 to 1502.02.
            calories=(parseDouble+1)*1378.0;
        }catch (Exception e){
            // This fallback equals the result for a factor of 0.07 when the stored text fails to
            // parse.
            calories=1474.46;
        }
        TCAgent.onPageStart(getActivity(), "饮食推荐页面");
        initData();
        return view;
    }

    private void initData() {
        TextView breakfast= (TextView) view.findViewById(R.id.breakfast);
        TextView lunch= (TextView) view.findViewById(R.id.lunch);
        TextView supper= (TextView) view.findViewById(R.id.supper);
        TextView textView14= (TextView) view.findViewById(R.id.textView14);
        // Breakfast, lunch and supper get 30, 40 and 30 percent, each rounded on its own. For
        // example, 1502.02 gives 451, 601 and 451, which sum to 1503, while the total shows 1502.
        breakfast.setText(Math.round(calories*0.3)+"Kcal");
        lunch.setText(Math.round(calories*0.4)+"Kcal");
        supper.setText(Math.round(calories*0.3)+"Kcal");
        textView14.setText(Math.round(calories)+"Kcal");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onPageStart call in onCreateView.
        TCAgent.onPageEnd(getActivity(), "饮食推荐页面");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.input:
                Intent intent=new Intent(getActivity(),DietPlanActivity.class);
                startActivity(intent);
                break;
        }
    }
}
