/*
 * Shows the app label and the installed versionName, both read from PackageManager for this app's
 * own package, with a back button that closes the screen.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * The app's name and installed version.
 */
public class AboutActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        PackageManager pm = getPackageManager();
        TextView app_name = (TextView) findViewById(R.id.app_name);
        app_name.setText(pm.getApplicationLabel(getApplicationInfo()));
        TextView version = (TextView) findViewById(R.id.version);
        // If the package lookup throws, the version view keeps whatever text the layout gave it.
        try {
            // Flag 0 asks for no extra package details, since only versionName is read.
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            version.setText("版本 " + info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
