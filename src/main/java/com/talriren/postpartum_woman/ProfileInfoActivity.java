/*
 * Fills the nickname and avatar from stored preferences, lets the user pick a gallery photo, and
 * saves by posting the nickname and any picked file with the Authorization header. A successful
 * save updates the stored name and figure, patches the cached user reply in ACache, puts a MyPro
 * in ModelSingle and finishes with RESULT_OK. photoPath links the pick result to the save and
 * decides which avatar source the MyPro carries.
 */
package com.talriren.postpartum_woman;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvinor.util.SharedPreferencesUtil;
import com.ixvinor.widgets.AppProgressBar;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.entity.Custom;
import com.talriren.entity.MyPro;
import com.talriren.model.ACache;
import com.talriren.model.ModelSingle;
import com.talriren.model.UtilsTool;

import java.io.File;

/**
 * Edits the nickname and, optionally, the avatar. The saved profile goes back to MyFragment as a
 * MyPro in ModelSingle.
 */
public class ProfileInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Request code that marks the gallery pick in onActivityResult.
     */
    private static final int REQUEST_PICK_CODE = 1;
    private EditText nickname;
    private ImageView avatar;
    /**
     * Local path of the picked photo; null while none is picked.
     */
    private String photoPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_info);
        nickname = (EditText) findViewById(R.id.nickname);
        nickname.setText(SharedPreferencesUtil.get(this, "user_mininame"));
        avatar = (ImageView) findViewById(R.id.avatar);
        // Loads the stored avatar URL through the shared ImageLoader, capped at 100 by 100, with
        // me2x shown while loading and on error.
        MyApplication.getInstance().getImageLoader().get(SharedPreferencesUtil.get(this, "user_image"),
                ImageLoader.getImageListener(avatar, R.drawable.me2x, R.drawable.me2x), 100, 100);
        avatar.setOnClickListener(this);
        findViewById(R.id.save).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.avatar:
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, REQUEST_PICK_CODE);
                break;
            case R.id.save:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a result without a Uri leaves the current avatar and photoPath
        // unchanged.
        if (requestCode == REQUEST_PICK_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            String path = getPath(data.getData());
            // A Uri that resolves to no path is ignored, so save keeps the previous choice.
            if (path != null) {
                photoPath = path;
                avatar.setImageBitmap(UtilsTool.getLoacalBitmap(path));
            }
        }
    }

    /**
     * A file: Uri gives its path; a content: Uri is looked up in MediaStore.
     */
    private String getPath(Uri uri) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        // Asks MediaStore for the DATA column of that Uri. A null cursor or no first row leaves
        // the path null.
        Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            // Closed once the value is read, whether or not a row was found.
            cursor.close();
        }
        return path;
    }

    private void save() {
        final String name = nickname.getText().toString().trim();
        // The trimmed nickname must not be empty, and a blank entry stops before any request is
        // made.
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(this, "请输入昵称", Toast.LENGTH_SHORT).show();
            return;
        }
        String Authorization = SharedPreferencesUtil.get(this, "Authorization");
        AppProgressBar.checkAndCreateProgressBar(this);
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        params.addBodyParameter("nickname", name);
        // With no picked photo the figure field is left out and only the nickname is sent.
        if (photoPath != null) {
            params.addBodyParameter("figure", new File(photoPath));
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.USER_MSG, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                AppProgressBar.closeProgressBar();
                Custom data = new Gson().fromJson(responseInfo.result, Custom.class);
                // MyFragment.onResume runs after the result and shows the name and figure from
                // preferences and the cached user reply, so both take the saved profile.
                SharedPreferencesUtil.set(ProfileInfoActivity.this, "user_mininame", name);
                SharedPreferencesUtil.set(ProfileInfoActivity.this, "user_image", data.getFigure());
                // The cached user reply is keyed by the user endpoint plus the stored phone
                // number. It is patched only when an entry exists, so a missing cache stays
                // missing.
                String key = Constant.USER_MSG + SharedPreferencesUtil.get(ProfileInfoActivity.this, "tel");
                ACache cache = ACache.get(ProfileInfoActivity.this);
                String cached = cache.getAsString(key);
                if (!TextUtils.isEmpty(cached)) {
                    JsonObject user = new Gson().fromJson(cached, JsonObject.class);
                    // Only nickname and figure change; the other cached fields are written back as
                    // they were.
                    user.addProperty("nickname", name);
                    user.addProperty("figure", data.getFigure());
                    cache.put(key, user.toString());
                }
                MyPro pro = new MyPro();
                pro.setName(name);
                // For example, a picked photo gives status 1 with the local path, and no pick
                // gives status 0 with the figure from the reply.
                if (photoPath != null) {
                    // MyFragment loads status 1 from the local file.
                    pro.setStatus(1);
                    pro.setUrl(photoPath);
                } else {
                    pro.setStatus(0);
                    pro.setUrl(data.getFigure());
                }
                // The MyPro is placed before setResult and finish, so it is ready when the result
                // is handled.
                ModelSingle.getInstance().setModel(pro);
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                AppProgressBar.closeProgressBar();
                // On failure nothing is stored and the screen stays open for another try.
                Toast.makeText(ProfileInfoActivity.this, "保存失败，请重试", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
