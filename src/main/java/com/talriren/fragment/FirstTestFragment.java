/*
 * Shows an intro with a background decoded from a raw resource; tapping start reports to the host
 * through CallBackToMain and tapping back closes the host activity.
 */
package com.talriren.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.talriren.model.Utils;
import com.talriren.postpartum_woman.R;

/**
 * The body test's first step: an intro whose start button moves PhysicalTestActivity on.
 */
public class FirstTestFragment extends Fragment implements View.OnClickListener {

    /**
     * Set by the host through setCallBack before the page can be used; onClick does not check it
     * for null.
     */
    private CallBackToMain callBack;

    public void setCallBack(CallBackToMain callBack) {
        this.callBack = callBack;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test_first, container, false);
        ImageView background = (ImageView) view.findViewById(R.id.background);
        // The bitmap is decoded from the resource stream by Utils.readBitMap rather than loaded as
        // a drawable.
        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.sjjll);
        background.setImageBitmap(bitmap);
        view.findViewById(R.id.start).setOnClickListener(this);
        view.findViewById(R.id.back).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.start:
                // Always passes true; what happens next is up to the host's callBackMain.
                callBack.callBackMain(true);
                break;
            case R.id.back:
                getActivity().finish();
                break;
            default:
                break;
        }
    }

    public interface CallBackToMain {
        public void callBackMain(boolean b);
    }
}
