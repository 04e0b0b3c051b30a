/*
 * One step of a physical test: it reads a breath-hold time in seconds and checks that it is an
 * integer from 0 to 300. It passes the time as the text value "value3" in a bundle to the host
 * PhysicalTestActivity, then signals through CallBackToMain. The host must be a
 * PhysicalTestActivity and must call setCallBack before the next button is tapped. Otherwise the
 * cast throws ClassCastException or the callback call throws NullPointerException. The back button
 * logs an event and closes the activity, and tapping the middle area hides the keyboard.
 */
package com.talriren.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.talriren.model.Utils;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

public class BreathTestFragment extends Fragment implements View.OnClickListener{
    private View view;
    private LinearLayout middle;
    private EditText number;
    /**
     * Stays null until a value passes the range check.
     */
    private String value3=null;
    /**
     * Supplied by the host through setCallBack and called only after a valid entry.
     */
    private CallBackToMain callBack;

    public CallBackToMain getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBackToMain callBack) {

        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.fragment_test_breath,container,false);
        initView();
        return view;
    }

    private void initView() {
        ImageView backgorund= (ImageView) view.findViewById(R.id.background);
        Bitmap bitmap=Utils.readBitMap(getActivity(),R.drawable.bxbj);
        backgorund.setImageBitmap(bitmap);
        number= (EditText) view.findViewById(R.id.number);
        middle= (LinearLayout) view.findViewById(com.ixvinor.widgets.R.id.middle);
        middle.setOnClickListener(this);
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                // The analytics event is sent before the activity is finished.
                TCAgent.onEvent(getActivity(), "数据填写页面_点击了取消测试按钮");
                getActivity().finish();
                break;
            case R.id.next:
                String data=number.getText().toString().trim();
                // Input of only spaces trims to empty and gets the not-filled toast.
                if (data==null||data.length()==0){
                    Toast.makeText(getActivity(),"您还未填写数据",Toast.LENGTH_SHORT).show();
                }else {
                   // Input that is not an integer, such as "1.5", gets the same error as a value
                   // out of range.
                   int seconds;
                   try {
                       seconds=Integer.parseInt(data);
                   } catch (NumberFormatException e) {
                       Toast.makeText(getActivity(),"请填写正确的数据",Toast.LENGTH_SHORT).show();
                       break;
                   }
                    // For example, 45 is accepted, while -1 and 301 get the error toast.
                    if (seconds>=0&&seconds<=300){
                        // The trimmed text is kept as typed, so "045" is passed on as "045" and
                        // not as "45".
                        value3=data;
                        if (value3!=null){
                            Bundle bundle = new Bundle();
                            bundle.putString("value3",value3);
                            ((PhysicalTestActivity)getActivity()).setFragmentArguments(bundle);
                            callBack.callBackMain(true);
                        }

                    }else {
                        Toast.makeText(getActivity(),"请填写正确的数据",Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case com.ixvinor.widgets.R.id.middle:
                    // The window token is null when the view is not attached, and then nothing is
                    // hidden.
                    HideSoftInput(view.getWindowToken());
                break;
        }

    }
    private void HideSoftInput(IBinder token){
        if (token!=null){
            InputMethodManager m = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // With HIDE_NOT_ALWAYS, a keyboard that was shown with SHOW_FORCED stays up.
            m.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * In this fragment, callBackMain is only ever called with true.
     */
    public interface CallBackToMain{
        public void callBackMain(boolean flag);
    }
}
