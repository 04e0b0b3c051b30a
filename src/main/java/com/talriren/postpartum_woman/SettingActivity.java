/*
 * Settings screen with three active controls: back, an entry that opens AboutActivity, and a
 * logout entry that opens a confirmation dialog. Confirming logout empties the stored login and
 * profile values, clears the ACache, logs out of the NIM SDK and starts LoginActivity as the only
 * activity in a new task. TCAgent page tracking starts in onCreate and ends in onDestroy under the
 * same label, and the two labels must match for the visit to pair up.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.model.ACache;

public class SettingActivity extends Activity implements View.OnClickListener{

    /**
     * Obtained in onCreate and used only by the logout button, which clears it.
     */
    private ACache mCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        TCAgent.onPageStart(this, "设置页面");
        mCache = ACache.get(this);
        intView();
    }

    /**
     * Only these three views get this activity as their click listener, so onClick needs no other
     * cases.
     */
    private void intView() {
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.set_item3).setOnClickListener(this);
        findViewById(R.id.set_item4).setOnClickListener(this);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(this, "设置页面");
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.set_item3:
                startActivity(new Intent(this,AboutActivity.class));
                break;
            case R.id.set_item4:
                dialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds a non-cancelable dialog, so back presses and outside taps do nothing and only its two
     * buttons close it.
     */
    private void dialog() {
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this)
                .inflate(R.layout.dialog_alert_exit, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();
        dialog.setCancelable(false);
        dialog.show();
        // The custom layout is set on the window after show(), so it replaces the dialog's default
        // content instead of being replaced by it when the dialog is first shown.
        dialog.getWindow().setContentView(layout);
        TextView btnOK = (TextView) layout.findViewById(R.id.dialog_ok);
        btnOK.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TCAgent.onEvent(SettingActivity.this, "我tab页面_退出登录");
                // Each stored value is overwritten with an empty string rather than removed, so
                // later reads of these keys get an empty value.
                SharedPreferencesUtil.set(SettingActivity.this,"Authorization","");

                SharedPreferencesUtil.set(SettingActivity.this,"TrainId","");
                SharedPreferencesUtil.set(SettingActivity.this,"daytime","");
                SharedPreferencesUtil.set(SettingActivity.this,"user_nurse_image","");
                SharedPreferencesUtil.set(SettingActivity.this,"nurse_mininame","");
                SharedPreferencesUtil.set(SettingActivity.this,"user_image","");
                SharedPreferencesUtil.set(SettingActivity.this,"user_mininame","");
                // Everything in this ACache is dropped, so data cached under other keys is gone
                // after logout too.
                mCache.clear();
                NIMClient.getService(AuthService.class).logout();
                Intent intent = new Intent();
                intent.setClass(SettingActivity.this,LoginActivity.class);
                // NEW_TASK together with CLEAR_TASK removes every activity in the current task, so
                // pressing back from the login screen cannot return to screens from the logged-out
                // session.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                // The dialog is dismissed before finish() so its window is not left attached to a
                // destroyed activity.
                dialog.dismiss();
                finish();

            }
        });
        TextView btnCancel = (TextView) layout.findViewById(R.id.dialog_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog and leaves stored values, cache and login
                // untouched.
                dialog.dismiss();
            }
        });
    }
}
