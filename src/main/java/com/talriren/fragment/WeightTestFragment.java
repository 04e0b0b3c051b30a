/*
 * Takes a typed weight, checks it, and passes it on to the hosting screen. Tapping start_test
 * reads the text and rejects empty text, text Float cannot parse, and values outside 30 to 150.
 * Otherwise it puts the text in a Bundle under "value1", gives it to the host with
 * setFragmentArguments and calls callBackMain(true). The host must be a PhysicalTestActivity, and
 * setCallBack must have been called before start_test is tapped. The back button finishes the host
 * activity, and tapping the middle area closes the keyboard.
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
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

public class WeightTestFragment extends Fragment implements View.OnClickListener {

    private View view;
    private EditText number;
    private LinearLayout middle;
    private String value1 = null;
    /**
     * Receives true once a valid weight has been handed to the host.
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
        view = inflater.inflate(R.layout.fragment_test_weight, container, false);
        ImageView backgorund = (ImageView) view.findViewById(R.id.background);
        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.tzbj);
        backgorund.setImageBitmap(bitmap);
        number = (EditText) view.findViewById(R.id.number);
        UtilsTool.setPricePoint(number);
        // The middle id comes from the widgets library's R class, and onClick matches the click
        // against that same constant.
        middle = (LinearLayout) view.findViewById(com.ixvinor.widgets.R.id.middle);
        middle.setOnClickListener(this);
        view.findViewById(R.id.start_test).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start_test:
                String data = number.getText().toString();
                if (data == null || data.length() == 0) {
                    Toast.makeText(getActivity(), "您还未填写数据", Toast.LENGTH_SHORT).show();
                } else {
                    float value;
                    try {
                        value = Float.parseFloat(data);
                    } catch (NumberFormatException e) {
                        Toast.makeText(getActivity(), "请填写正确的数据", Toast.LENGTH_SHORT).show();
                        // break leaves the switch here, so an unparsable entry such as "abc" shows
                        // one toast and nothing else runs.
                        break;
                    }
                    // The range test is negated so NaN also fails: "NaN" parses, but every
                    // comparison with it is false. The bounds are inclusive, so 30 and 150 pass
                    // and 29.9 fails.
                    if (!(value >= 30 && value <= 150)) {
                        Toast.makeText(getActivity(), "请填写正确的数据", Toast.LENGTH_SHORT).show();
                    } else {
                        // The text is passed as typed, not as the parsed float, so "065" reaches
                        // the host as "065".
                        value1 = data;
                        if (value1 != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("value1", value1);
                            PhysicalTestActivity testActivity = (PhysicalTestActivity) getActivity();
                            testActivity.setFragmentArguments(bundle);
                            callBack.callBackMain(true);
                        }
                    }
                }
                break;
            case R.id.back:
                TCAgent.onEvent(getActivity(), "数据填写页面_点击了取消测试按钮");
                getActivity().finish();
                break;
            case com.ixvinor.widgets.R.id.middle:
                // Uses the fragment root view's window token; a null token makes HideSoftInput do
                // nothing.
                HideSoftInput(view.getWindowToken());
                break;
            default:
                break;
        }

    }

    //收起键盘
    private void HideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
            imm.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /**
     * The host implements this to learn when a valid weight has been submitted; this fragment
     * always passes true.
     */
    public interface CallBackToMain {
        public void callBackMain(boolean flag);
    }
}
