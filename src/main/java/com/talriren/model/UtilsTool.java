package com.talriren.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixvinor.util.SharedPreferencesUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.LoginActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Token refresh, sign-out and small date and view helpers shared by the screens. Stored times
 * ("buon", "daytime", "weektime") are GMT; days are compared as GMT days.
 */
public class UtilsTool {
    /**
     * The token is refreshed once it is an hour old.
     */
    private static final long TOKEN_REFRESH_MILLIS = 60 * 60 * 1000L;

    /**
     * Every stored time is written and parsed through this, so all of them are GMT. Each call
     * builds a new format because SimpleDateFormat is not thread-safe, so no instance is shared.
     */
    public static SimpleDateFormat gmt(String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format;
    }

    /**
     * Signs out: the token is cleared and the login screen opens on a cleared task.
     */
    public static void exitPage(Activity activity) {
        SharedPreferencesUtil.set(activity, "Authorization", "");
        Intent intent = new Intent(activity, LoginActivity.class);
        // NEW_TASK with CLEAR_TASK removes every screen in the task, so pressing back on the login
        // screen cannot return to a signed-in page.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Trades the stored token for a new one. "POWER" is "trying" until the reply, then "true"
     * (new "Authorization" and "buon" stored) or "fail".
     */
    public static void refurbishObtain(Context context) {
        // Only the application context is captured, so a reply arriving after the calling screen
        // has gone does not keep that screen alive.
        final Context app = context.getApplicationContext();
        // This is set before the request, so pollers such as FormRateActivity.webstatus wait
        // instead of acting on an earlier "true" or "fail".
        SharedPreferencesUtil.set(app, "POWER", "trying");
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", SharedPreferencesUtil.get(app, "Authorization"));
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, Constant.TOKEN_REFRESH, params, new RequestCallBack<String>() {
            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                try {
                    JsonObject js = new Gson().fromJson(responseInfo.result, JsonObject.class);
                    // A reply that is not JSON or has no "token" throws here and ends as "fail".
                    // The old token stays stored.
                    String token = js.get("token").getAsString();
                    SharedPreferencesUtil.set(app, "Authorization", token);
                    // Writing "buon" restarts the hour that timer counts.
                    SharedPreferencesUtil.set(app, "buon", gmt("yyyy-MM-dd HH:mm:ss").format(new Date()));
                    SharedPreferencesUtil.set(app, "POWER", "true");
                } catch (Exception e) {
                    SharedPreferencesUtil.set(app, "POWER", "fail");
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                SharedPreferencesUtil.set(app, "POWER", "fail");
            }
        });
    }

    /**
     * True when the token obtained at "buon" is due for refresh, or "buon" is unreadable.
     */
    public static boolean timer(Context context) {
        try {
            Date got = gmt("yyyy-MM-dd HH:mm:ss").parse(SharedPreferencesUtil.get(context, "buon"));
            // For example, a token obtained at 10:00:00 GMT becomes due at 11:00:00. A "buon" in
            // the future gives a negative difference, so the result is false.
            return System.currentTimeMillis() - got.getTime() >= TOKEN_REFRESH_MILLIS;
        } catch (ParseException e) {
            // An unparsable "buon" counts as due, so the caller refreshes.
            return true;
        }
    }

    /**
     * True while today's body data is not in, i.e. "daytime" is not from today.
     */
    public static boolean Calendar(Context context) {
        String daytime = SharedPreferencesUtil.get(context, "daytime");
        // The check is a prefix match, so "daytime" must begin with a GMT "yyyy-MM-dd". Near
        // midnight the GMT day can differ from the local day.
        return !daytime.startsWith(gmt("yyyy-MM-dd").format(new Date()));
    }

    public static boolean isNumeric(String str) {
        // Only digits pass. An empty string, null, a sign or a decimal point all give false.
        return str != null && str.matches("[0-9]+");
    }

    /**
     * True when next is later than stored (both "yyyy-MM-dd HH:mm:ss"); an unreadable stored
     * time gives way to a readable next.
     */
    public static boolean Exchange(String stored, String next) {
        SimpleDateFormat format = gmt("yyyy-MM-dd HH:mm:ss");
        Date nextTime;
        try {
            nextTime = format.parse(next);
        } catch (Exception e) {
            // An unreadable next never replaces the stored time.
            return false;
        }
        try {
            return nextTime.after(format.parse(stored));
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * True when the banner's stamp is from an earlier day than today, or unreadable. Only the
     * date part is read, so its "HH" or "hh" hour does not matter.
     */
    public static boolean Errortime(Context context, String stamp) {
        SimpleDateFormat day = gmt("yyyy-MM-dd");
        try {
            Date stampDay = day.parse(stamp);
            // Today is cut to its GMT midnight so both sides are whole days. A stamp dated today
            // gives false.
            Date today = day.parse(day.format(new Date()));
            return stampDay.before(today);
        } catch (Exception e) {
            return true;
        }
    }

    /**
     * Keeps at most two digits after the decimal point.
     */
    public static void setPricePoint(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                int dot = s.toString().indexOf('.');
                // For "12.3456", dot is 2 and four digits follow, so delete(5, 7) leaves "12.34".
                // The delete fires this listener again, but the check then fails, so it does not
                // loop.
                if (dot >= 0 && s.length() - dot - 1 > 2) {
                    s.delete(dot + 3, s.length());
                }
            }
        });
    }

    /**
     * The image file at path, or null when it cannot be read.
     */
    public static Bitmap getLoacalBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /**
     * Makes a ListView inside a scrolling row as tall as all its rows.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            View item = adapter.getView(i, null, listView);
            // 0 is an UNSPECIFIED MeasureSpec of size 0, so each row takes its natural height.
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Three rows of 100 px with 2 px dividers give 300 + 2 * 2 = 304. An empty adapter gives
        // 0.
        params.height = height + listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        listView.setLayoutParams(params);
    }
}
