/*
 * Plays plan videos from local storage one after another, in the order of a playlist cached as
 * JSON, then opens PlanEndActivity. onCreate builds the folder from the stored "tel", parses the
 * "videoview" cache into PlanList items, drops repeated ids and calls play. Each completion moves
 * index on and calls play again, so index and playList are state shared by the completion listener
 * and play. play alone chooses the next file or leaves the screen.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.VideoView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixvinor.util.SharedPreferencesUtil;
import com.talriren.entity.PlanList;
import com.talriren.model.ACache;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the downloaded videos of the cached playlist one after another, then opens PlanEndActivity.
 */
public class VideoViewActivity extends Activity {
    private VideoView videoview;
    private List<PlanList> playList = new ArrayList<PlanList>();
    /**
     * Position in playList of the video being played, raised only by the completion listener.
     */
    private int index = 0;
    private String videoViewUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_view);
        // The folder DownWordService downloads "<id>.mp4" files to.
        String TEL = SharedPreferencesUtil.get(this, "tel");
        // A video's path is this folder plus "<id>.mp4": for id 7 it ends in "/video/<tel>/7.mp4".
        videoViewUrl = "storage/emulated/0/" + getPackageName() + "/video/" + TEL + "/";

        String str = ACache.get(this).getAsString("videoview");
        // When nothing is cached or the JSON fails to parse, playList stays empty and the first
        // play call goes straight to PlanEndActivity.
        if (!TextUtils.isEmpty(str)) {
            try {
                Type listType = new TypeToken<ArrayList<PlanList>>() {
                }.getType();
                playList = new Gson().fromJson(str, listType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Duplicate ids are dropped as CoachPlanActivity.downOver does, keeping the first.
        for (int i = 0; i < playList.size() - 1; i++) {
            // j walks down from the end, so removing j never shifts an item that still has to be
            // compared. For example ids [2,1,2,1] become [2,1,1] at i=0, then [2,1] at i=1.
            for (int j = playList.size() - 1; j > i; j--) {
                if (playList.get(j).getId().equals(playList.get(i).getId())) {
                    playList.remove(j);
                }
            }
        }

        videoview = (VideoView) findViewById(R.id.videoview);
        videoview.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                index++;
                play();
            }
        });
        play();
    }

    private void play() {
        // Once index passes the last item, and at once for an empty list, the end screen opens and
        // this activity finishes, so back does not return to it.
        if (index < playList.size()) {
            File file = new File(videoViewUrl + playList.get(index).getId() + ".mp4");
            videoview.setVideoPath(file.getAbsolutePath());
            videoview.start();
        } else {
            startActivity(new Intent(this, PlanEndActivity.class));
            finish();
        }
    }
}
