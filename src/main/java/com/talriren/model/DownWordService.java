/*
 * Downloads every file listed in the PlansExample held by ModelSingle and reports progress by
 * broadcast. All downloads start at once from onCreate, into a folder named after the phone
 * number. Each success raises the shared finished count and sends action "action.DownVideo" with
 * the rounded percentage, and each failure sends "error". Progress is also written to
 * SharedPreferences under "downdloadplay": "DOING" when a download starts and "FINISH" when the
 * count reaches 100%. ModelSingle must hold the model before the service starts.
 */
package com.talriren.model;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.ixvinor.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.talriren.entity.PlansDown;
import com.talriren.entity.PlansExample;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Service下载视频
 */

public class DownWordService extends Service {
    /**
     * Used only as the loop counter; the callbacks never read it, so a broadcast does not say
     * which file it reports on.
     */
    private int index = 0;
    private List<PlansDown> list = new ArrayList<>();
    private int finished = 0;//一共下载完成了多少个视频
    private String videoViewUrl;
    private String telephone;

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can be started but not bound.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        telephone = SharedPreferencesUtil.get(DownWordService.this, "tel");
        //拿到视频地址的父路径
        videoViewUrl = "storage/emulated/0/" + getPackageName() + "/video/" + telephone + "/";
        // Every callback shares this one Intent, so extras put for one broadcast stay on later
        // ones; after a failure, "sum" and "count" remain on success broadcasts.
        Intent intent1 = new Intent();
        intent1.setAction("action.DownVideo");
        PlansExample plansExample = (PlansExample) ModelSingle.getInstance().getModel();
        if (plansExample == null) {
            Toast.makeText(DownWordService.this, "数据未正常加载", Toast.LENGTH_SHORT).show();
        } else {
            list = plansExample.getPlansDowns();
            try {
                for (index = 0; index < list.size(); index++) {
                    // Each file gets its own HttpUtils. download returns at once and its callbacks
                    // run later, so the catch below only covers errors raised while starting the
                    // downloads.
                    HttpUtils utils = new HttpUtils();
                    utils.download(list.get(index).getUrl(), videoViewUrl + list.get(index).getName(), true, false,
                            new RequestCallBack<File>() {
                                @Override
                                public void onStart() {
                                    // Runs as each download starts, so "DOING" is written once per
                                    // file.
                                    SharedPreferencesUtil.set(DownWordService.this, "downdloadplay", "DOING");
                                }


                                @Override
                                public void onLoading(long total, long current, boolean isUploading) {
                                    super.onLoading(total, current, isUploading);
                                }


                                @Override
                                public void onSuccess(ResponseInfo<File> responseInfo) {
                                    try {
                                        finished++;
                                        // With 3 files: finished 1 gives 0.333, rounded to 33%; 2
                                        // gives 67%; 3 gives 100 and writes "FINISH".
                                        double done = (double) finished / list.size();
                                        int number = (int) Math.round(done * 100);
                                        String percent = number + "%";
                                        // number carries the whole-number percent, and percent
                                        // carries the same value as text with a "%" sign.
                                        intent1.putExtra("number", number);
                                        intent1.putExtra("percent", percent);//下载的百分比
                                        sendBroadcast(intent1);
                                        if (number == 100) {
                                            SharedPreferencesUtil.set(DownWordService.this, "downdloadplay", "FINISH");
                                        }
                                    } catch (Exception e) {

                                    }

                                }

                                @Override
                                public void onFailure(HttpException e, String s) {
                                    // Every failure, with no response (code 0) or an HTTP error
                                    // status, is broadcast as "error" together with the total
                                    // count.
                                    String percent = "error";

                                    intent1.putExtra("sum", list.size());
                                    intent1.putExtra("count", 0);
                                    intent1.putExtra("percent", percent);
                                    sendBroadcast(intent1);
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
