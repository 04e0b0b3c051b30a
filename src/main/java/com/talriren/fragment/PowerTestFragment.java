/*
 * Collects the last value of a multi-step physical test, a whole number from 0 to 100, and submits
 * all four test values to the server. init copies the first three values from the host
 * PhysicalTestActivity when the view is created. Tapping next checks the entry, hands it back to
 * the activity and notifies the CallBackToMain listener, then calls submit once all four values
 * are present. submit either posts at once or starts a refresh and polls the "POWER" preference
 * once a second, through a worker thread and mHandler, until it reads "true" (post) or "fail"
 * (leave the page).
 */
package com.talriren.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.model.Utils;
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

public class PowerTestFragment extends Fragment implements View.OnClickListener {
    private View view;
    private LinearLayout middle;
    private EditText number;
    /**
     * value1 to value3 come from the activity in init and are sent as weight, heart_rate and
     * hold_breath; value4 is this screen's own entry, sent as strength.
     */
    private String value1=null;
    private  String value2=null;
    private  String value3=null;
    private  String value4=null;
    /**
     * The only message code mHandler acts on; the sleeping worker thread in webstatus sends it.
     */
    private static final int MSG_FRAGMENT = 0x01;
    /**
     * Must be set through setCallBack before next is tapped, because onClick calls it without a
     * null check.
     */
    private CallBackToMain callBack;

    // Polls the token refresh state until it is settled
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fragment that has left its activity stops polling.
            if (msg.what == MSG_FRAGMENT && isAdded()) {
                // Each message re-reads the stored status, so polling continues in one-second
                // steps for as long as it stays "trying".
                webstatus();
            }
        }
    };

    public PowerTestFragment() {
        // Required empty public constructor
    }

    public CallBackToMain getCallBack() {
        return callBack;
    }

    public void setCallBack(CallBackToMain callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_test_power,container,false);
        //设置图片
        ImageView background=(ImageView) view.findViewById(R.id.background);
        Bitmap bitmap= Utils.readBitMap(getActivity(),R.drawable.ywbj);
        background.setImageBitmap(bitmap);

        // init must run with a PhysicalTestActivity host, since it casts getActivity() to that
        // class to read the earlier values.
        init();
        initView();
        return view;
    }

    private void initView() {
        // The id comes from the widgets library's R class, and onClick matches the same id;
        // tapping this area hides the keyboard.
        middle=(LinearLayout) view.findViewById(com.ixvinor.widgets.R.id.middle);
        middle.setOnClickListener(this);
        number=(EditText) view.findViewById(R.id.number);

        //下一步
        view.findViewById(R.id.next).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
    }

    private void init(){
        PhysicalTestActivity.FragmentArguments datas=((PhysicalTestActivity)getActivity()).getFragmentArguments();
        // Each earlier value is copied as is, so a missing one stays null and blocks submit later;
        // these values are read only here, when the view is created.
        if(datas.value1!=null){
            value1=datas.value1;
        }else{
            value1=null;
        }

        if(datas.value2!=null){
            value2=datas.value2;
        }else{
            value2=null;
        }

        if(datas.value3!=null){
            value3=datas.value3;
        }else{
            value3=null;
        }



    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.ixvinor.widgets.R.id.middle:
                HideSoftInput(view.getWindowToken());
                break;
            case R.id.next:
                // Surrounding spaces are trimmed, so " 42 " is accepted as 42.
                String data=number.getText().toString().trim();
                if (data == null || data.length() == 0) {
                    Toast.makeText(getActivity(),"您还未填写数据",Toast.LENGTH_SHORT).show();
                }
                else {
                    int num;
                    try {
                        // Text such as "4.5" or "abc" fails to parse; the toast is shown and break
                        // leaves the switch, so nothing is stored.
                        num = Integer.parseInt(data);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请填写正确的数据", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Both ends are included: 0 and 100 pass, while -1 or 101 get the same toast
                    // as text that does not parse.
                    if (num >= 0 && num <= 100) {
                        value4=data;
                        if(value4!=null){
                            // The bundle carries only the "value4" key back to the activity
                            // through setFragmentArguments.
                            Bundle bundle=new Bundle();

                            bundle.putString("value4",value4);

                            ((PhysicalTestActivity) getActivity()).setFragmentArguments(bundle);

                         callBack.callBackMain(true);
                        }
                        // Submission starts only when all four values are present; otherwise only
                        // the value and the callback go back to the activity.
                        if(value1!=null && value2!=null && value3!=null &&value4!=null){
                            submit();
                        }
                    } else {
                        Toast.makeText(getActivity(), "请填写正确的数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.back:
                               //统计事件
                TCAgent.onEvent(getActivity(), "数据填写页面_点击了取消测试按钮");
                getActivity().finish();
                break;
            default:
                break;
        }
    }
    private void HideSoftInput(IBinder ibinder) {
        // A null token means the view has no window, so there is no keyboard to hide.
        if (ibinder != null) {
            InputMethodManager imm = (InputMethodManager) (getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE));
            imm.hideSoftInputFromWindow(ibinder,
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
    private void webstatus(){

        // Only "trying", "fail" and "true" lead anywhere; any other stored value ends polling
        // without a submission.
        String status = SharedPreferencesUtil.get(getActivity(), "POWER");
        if (status.equals("trying")){
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The one-second wait runs on a worker thread so the UI thread is not
                        // blocked; the message then brings control back through mHandler.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mHandler.sendEmptyMessage(MSG_FRAGMENT);
                }
            }).start();
        }else if (status.equals("fail")){
            UtilsTool.exitPage(getActivity());
        }else if (status.equals("true")){
            web();
        }
    }
    private void submit() {

        // When UtilsTool.timer returns true, refurbishObtain is started and webstatus waits for
        // the "POWER" state; otherwise the values are posted at once.
        if (UtilsTool.timer(getActivity())) {
            UtilsTool.refurbishObtain(getActivity());
            webstatus();
        } else {
            web();
        }
    }

    private void web(){
        // The stored "Authorization" value is sent unchanged as the request header.
        String Authorization = SharedPreferencesUtil.get(getActivity(), "Authorization");
        String path = Constant.SUBMIT_CHECKING;
        // The progress bar shown here is closed in both onSuccess and onFailure.
        AppProgressBar.checkAndCreateProgressBar(getActivity());
        RequestParams params = new RequestParams();
        params.addHeader("Authorization",Authorization);
        params.addBodyParameter("weight", value1);
        params.addBodyParameter("heart_rate", value2);
        params.addBodyParameter("hold_breath", value3);
        params.addBodyParameter("strength", value4);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST,
                path,
                params,
                new RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onLoading(long total, long current, boolean isUploading) {
                    }
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        String result = responseInfo.result;
                        Gson gs = new Gson();
                        // The response body is parsed as a JSON object, and its "created_at"
                        // string is kept under "daytime".
                        JsonObject js = gs.fromJson(result, JsonObject.class);
                        String times = js.get("created_at").getAsString();
                        //将提交时间缓存到本地
                        SharedPreferencesUtil.set(getActivity(), "daytime", times);
                        AppProgressBar.closeProgressBar();
                    }


                    @Override
                    public void onFailure(HttpException error, String msg) {

                        AppProgressBar.closeProgressBar();
                        //提示用户已经填写提交过了
                        if(msg.equals("Forbidden")){
                            SharedPreferencesUtil.set(getActivity(), "noyestarin", "okay");
                            Toast.makeText(getActivity(), "一天只能填写一次哦~！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Lets the host learn that a valid value has been stored; callBackMain is called only with
     * true.
     */
    public interface CallBackToMain {
        void callBackMain(boolean b);
    }
}
