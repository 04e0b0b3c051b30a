/*
 * Shows the home training tab: a stage label, a marker that slides in by days of use, a three-page
 * pager (training, body data, diet) and a chat entry to the user's nurse. Each onResume checks a
 * stored POWER flag, re-checking once a second through a background sleep and mHandler until it
 * reads "true" or "fail". It then fetches the user record with a GET to Constant.USER_MSG. The
 * JSON is cached under the URL plus phone number, so the next onCreateView can render it before
 * the network answers. showData drives the animations, writes several shared-preference values and
 * rebuilds the pager; chat observers live between onResume and onPause.
 */
package com.talriren.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvinor.util.SharedPreferencesUtil;
import com.google.gson.Gson;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.netease.nim.uikit.NimUIKit;
import com.netease.nim.uikit.session.SessionCustomization;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MsgServiceObserve;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.tendcloud.tenddata.TCAgent;
import com.talriren.entity.Custom;
import com.talriren.model.ACache;
import com.talriren.model.Utils;
import com.talriren.model.UtilsTool;
import com.talriren.postpartum_woman.Constant;
import com.talriren.postpartum_woman.FormRateActivity;
import com.talriren.postpartum_woman.MessageHistoryActivity;
import com.talriren.postpartum_woman.PhysicalTestActivity;
import com.talriren.postpartum_woman.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Owns the user record (userData), the pager pages and the animators; every UI update runs through
 * showData, whether the record comes from the cache or from the network.
 */
public class TrainingFragment extends Fragment implements View.OnClickListener {
    private static final String TAG = "TrainingFragment";
    private static final int MSG_FRAGMENT = 1;
    private ImageView image, image1;
    private ImageView close, background1, dialogclose, dialog_box;
    private TextView inlayout, moment, stageing;
    private View view;
    private TextView hx_content_last;
    /**
     * Phone number read from preferences in initView; it is part of the cache key that both
     * initView and web use, so both must agree on it.
     */
    private String TEL;
    private RelativeLayout layout_cursor;
    private ACache mCache;
    private RelativeLayout rr;
    private LinearLayout ll_data;
    private ViewPager viewPager;
    private List<Fragment> mFragments;
    private Custom userData;
    private FragmentPagerAdapter mAdapter;
    /**
     * Kept so the repeating fade can be cancelled; each showData run would otherwise leave one
     * more infinite animator running.
     */
    private ObjectAnimator fadeAnimator;
    /**
     * Receives the delayed MSG_FRAGMENT that webstatus's sleeper thread posts, so the next
     * webstatus check runs on the thread this Handler was created on rather than the sleeper
     * thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A fragment that has left its activity stops polling.
            if (msg.what == MSG_FRAGMENT && isAdded()) {
                webstatus();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view must be inflated before initView, which looks up every widget and may call
        // showData from the cached record.
        view = inflater.inflate(R.layout.aaaaamain, container, false);
        Log.d(TAG, "onCreateView");
        mCache = ACache.get(getActivity());
        initView();
        // Paired with onPageEnd in onDestroy under the same label, so the analytics page span
        // covers the fragment's whole life.
        TCAgent.onPageStart(getActivity(), "塑形tab页面");
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // mFragments is only set once showData has run, so the pager is rebuilt here only after a
        // record has been shown at least once.
        if (mFragments != null) {
            initData();
        }
        // Resets the backdrop to page 0's look, matching the FIT_XY and visible-cursor state that
        // onPageSelected uses for the first page.
        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.homepage);
        background1.setImageBitmap(bitmap);
        background1.setScaleType(ImageView.ScaleType.FIT_XY);
        layout_cursor.setVisibility(View.VISIBLE);
        // Registered while resumed; onPause unregisters the same observers.
        registerObservers(true);
        // Starts the check-then-fetch chain on every resume, so the header refreshes each time the
        // tab comes back.
        obtain();

    }

    @Override
    public void onPause() {
        super.onPause();
        registerObservers(false);
    }

    /**
     * Builds fresh page fragments and a fresh adapter on each call; showData calls this after
     * every record, and onResume calls it once a record has been shown.
     */
    private void initData() {
        mFragments = new ArrayList<Fragment>();
        Fragment mTab01 = new TrainPlanFragment();
        Fragment mTab02 = new BodyDataFragment();
        Fragment mTab03 = new DietGroomFragment();
        mFragments.add(mTab01);
        mFragments.add(mTab02);
        mFragments.add(mTab03);
        mAdapter = new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return mFragments.size();
            }

            @Override
            public float getPageWidth(int position) {
                // Each page takes 90% of the pager's width, so part of the next page shows at the
                // edge.
                return 0.9f;
            }

            @Override
            public Fragment getItem(int arg0) {
                return mFragments.get(arg0);
            }
        };

        viewPager.setAdapter(mAdapter);//给ViewPager设置适配器
        mAdapter.getItem(0);
        // Swaps the shared background per page: page 0 uses homepage stretched with FIT_XY and
        // shows layout_cursor; pages 1 and 2 use their own images with CENTER_CROP and hide it.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int arg0) {

                try {
                    if (arg0 == 0) {
                        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.homepage);
                        background1.setImageBitmap(bitmap);
                        background1.setScaleType(ImageView.ScaleType.FIT_XY);
                        layout_cursor.setVisibility(View.VISIBLE);
                    } else if (arg0 == 2) {
                        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.ystj);
                        background1.setImageBitmap(bitmap);
                        background1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layout_cursor.setVisibility(View.GONE);
                    } else if (arg0 == 1) {
                        Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.sjjll);
                        background1.setImageBitmap(bitmap);
                        background1.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        layout_cursor.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Any failure while loading a page image falls back to the page-0 look rather
                    // than leaving a half-updated background.
                    Bitmap bitmap = Utils.readBitMap(getActivity(), R.drawable.homepage);
                    background1.setImageBitmap(bitmap);
                    background1.setScaleType(ImageView.ScaleType.FIT_XY);
                    layout_cursor.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    private void initView() {
        hx_content_last = (TextView) view.findViewById(R.id.hx_content_last);
        layout_cursor = (RelativeLayout) view.findViewById(R.id.layout_cursor);
        // TEL must be read before the cache lookup below, because the key is the URL plus TEL.
        TEL = SharedPreferencesUtil.get(getActivity(), "tel");
        view.findViewById(R.id.btn_talk).setOnClickListener(this);
        image = (ImageView) view.findViewById(com.ixvinor.widgets.R.id.image);
        image1 = (ImageView) view.findViewById(R.id.image1);
        close = (ImageView) view.findViewById(R.id.close);
        rr = (RelativeLayout) view.findViewById(R.id.rr);
        inlayout = (TextView) view.findViewById(R.id.inlayout);
        stageing = (TextView) view.findViewById(R.id.stageing);
        moment = (TextView) view.findViewById(R.id.moment);
        ll_data = (LinearLayout) view.findViewById(R.id.ll_data);
        background1 = (ImageView) view.findViewById(R.id.background1);
        dialogclose = (ImageView) view.findViewById(R.id.dialogclose);
        dialog_box = (ImageView) view.findViewById(R.id.dialog_box);
        dialogclose.setOnClickListener(this);
        dialog_box.setOnClickListener(this);
        view.findViewById(R.id.ll_img).setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        image.setOnClickListener(this);
        inlayout.setOnClickListener(this);
        close.setOnClickListener(this);

        // Renders the last cached JSON right away; an empty cache leaves userData null until web
        // succeeds, and the click handlers guard against that.
        String url = Constant.USER_MSG;
        String key = url + TEL;
        String str = mCache.getAsString(key);
        if (!TextUtils.isEmpty(str)) {
            Gson gs = new Gson();
            userData = gs.fromJson(str, Custom.class);
            showData(userData);
        }
    }


    /**
     * A single method for both directions: the flag is passed straight through, and because the
     * observers are fields, unregistering in onPause removes the same instances onResume added.
     */
    private void registerObservers(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);
        service.observeReceiveMessage(incomingMessageObserver, register);
        service.observeMessageReceipt(messageReceiptObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeRecentContact(messageObserver, register);
    }

    /**
     * Shows the content of the first recent contact in the list as the last-message preview; an
     * empty list leaves the preview unchanged.
     */
    private Observer<List<RecentContact>> messageObserver = new Observer<List<RecentContact>>() {

        @Override
        public void onEvent(List<RecentContact> messages) {
            if (messages.size() > 0) {
                String a = messages.get(0).getContent();
                hx_content_last.setText(a);
            }

        }
    };

    /**
     * Shows the rr message prompt whenever new messages arrive and hides it for a null or empty
     * batch; dialogclose and dialog_box also hide it.
     */
    Observer<List<IMMessage>> incomingMessageObserver =
            new Observer<List<IMMessage>>() {
                @Override
                public void onEvent(List<IMMessage> messages) {
                    if (messages == null || messages.isEmpty()) {
                        rr.setVisibility(View.GONE);

                    } else {
                        rr.setVisibility(View.VISIBLE);
                    }

                }
            };


    private Observer<List<MessageReceipt>> messageReceiptObserver =
            new Observer<List<MessageReceipt>>() {

                @Override
                public void onEvent(List<MessageReceipt> messageReceipts) {

                }
            };

    /**
     * Reads the POWER preference and branches: "fail" exits the page, "true" fetches the record,
     * anything else schedules another check one second later.
     */
    private void webstatus() {
        String value = null;
        try {
            // If reading the preference throws, "trying" is stored and value stays null.
            value = SharedPreferencesUtil.get(getActivity(), "POWER");
        } catch (Exception e1) {
            SharedPreferencesUtil.set(getActivity(), "POWER", "trying");
        }
        try {
            // A null value throws here and lands in the outer catch, which exits the page just as
            // "fail" does.
            if (value.equals("fail")) {
                UtilsTool.exitPage(getActivity());
            } else if (value.equals("true")) {
                web();
            } else {
                // still pending: check again in a second
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        mHandler.sendEmptyMessage(MSG_FRAGMENT);
                    }
                }).start();
            }
        } catch (Exception e1) {
            UtilsTool.exitPage(getActivity());
        }
    }

    /**
     * When UtilsTool.timer reports true, refurbishObtain is called and the result is awaited
     * through webstatus's polling; otherwise the record is fetched straight away.
     */
    private void obtain() {
        if (UtilsTool.timer(getActivity())) {
            UtilsTool.refurbishObtain(getActivity());
            webstatus();
        } else {
            web();
        }
    }

    private void web() {

        // The stored Authorization value is sent as the request header of the same name.
        final String Authorization = SharedPreferencesUtil.get(getActivity(), "Authorization");
        final String url = Constant.USER_MSG;
        RequestParams params = new RequestParams();
        params.addHeader("Authorization", Authorization);
        HttpUtils http = new HttpUtils();
        // Both the default and the per-request cache expiry are set to zero so xUtils does not
        // answer this GET from its own HTTP cache.
        http.configDefaultHttpCacheExpiry(0);
        http.configCurrentHttpCacheExpiry(0);
        http.send(HttpRequest.HttpMethod.GET, url, params, new RequestCallBack<String>() {
            @Override
            public void onStart() {
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                String string = responseInfo.result;
                Gson gs = new Gson();
                try {
                    // userData is replaced only if parsing succeeds; a parse error is swallowed
                    // and the earlier record stays in place.
                    userData = gs.fromJson(string, Custom.class);
                    String key = url + TEL;
                    // Cached under the same URL+TEL key that initView reads, before showData runs,
                    // so the raw JSON is stored even if rendering then throws.
                    mCache.put(key, string);
                    showData(userData);

                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                error.getExceptionCode();

            }
        });
    }


    /**
     * Applies a user record to the screen and preferences: marker position by days of use, last
     * check time, nurse and user info, current training id, a rebuilt pager, stage label and the
     * daily-measurement card.
     */
    @SuppressWarnings("deprecation")
    private void showData(Custom custom) {
        //动画移动

        DisplayMetrics metric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);

        // The track spans 86% of the screen width; on a 1080-pixel screen width is 928.8.
        String widthText = String.valueOf(metric.widthPixels * 0.86);

        float width = Float.parseFloat(widthText);
        // Whole months of use; a months string of "0", or one UtilsTool.isNumeric rejects, takes
        // the else branch.
        String months = String.valueOf(custom.getUsage_pass() / 30);
        float endX;
        if (UtilsTool.isNumeric(months) && !months.equals("0")) {

            // A month or more parks the marker at 48% of the track: 0.48 × 928.8 = 445.8.
            String endXText = String.valueOf(0.48 * width);
            endX = Float.parseFloat(endXText);
        } else {
            double number = custom.getUsage_pass();
            // Within the first month the marker moves left by 1/30 of 52% of the track per day.
            // For 15 days: 928.8 × 0.52 / 30 × 15 = 241.5, rounded to 241, so endX = 687.8; at 30
            // days this would reach the same 48% point.
            endX = width - Math.round(width * 0.52 / 30 * ((number) % 30));
        }


        // Both images slide in from the right edge to endX over the same 1300 ms so they arrive
        // together.
        ObjectAnimator.ofFloat(image1, "translationX", width, endX).setDuration(1300).start();

        ObjectAnimator animator = ObjectAnimator.ofFloat(image, "translationX", width, endX);
        animator.setDuration(1300);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The fade repeats indefinitely: the one before is cancelled here, the last in
                // onDestroy.
                if (fadeAnimator != null) {
                    fadeAnimator.cancel();
                }
                // Once the slide ends, image1 pulses from 70% opacity to invisible every second
                // until cancelled.
                fadeAnimator = ObjectAnimator.ofFloat(image1, "alpha", 0.7f, 0.0f);
                fadeAnimator.setDuration(1000);
                fadeAnimator.setRepeatCount(ValueAnimator.INFINITE);
                fadeAnimator.start();
            }
        });
        animator.start();
        String str = SharedPreferencesUtil.get(getActivity(), "daytime");
        // The stored daytime is set to the last check's created_at when none is stored; otherwise
        // UtilsTool.Exchange(stored, new) decides whether the new time replaces the stored one.
        if (custom.getCur_checking().getLast_checking() != null) {

            String time = custom.getCur_checking().getLast_checking().getCreated_at();

            if (TextUtils.isEmpty(str)) {
                SharedPreferencesUtil.set(getActivity(), "daytime", time);
            } else {
                if (UtilsTool.Exchange(str, time)) {
                    SharedPreferencesUtil.set(getActivity(), "daytime", time);
                } else {
                    SharedPreferencesUtil.set(getActivity(), "daytime", str);
                }
            }
        }

        // Nurse avatar and name are saved only when the record has a nurse; otherwise the earlier
        // values stay.
        if (custom.getNurse() != null) {
            SharedPreferencesUtil.set(getActivity(), "user_nurse_image", custom.getNurse().getFigure());
            SharedPreferencesUtil.set(getActivity(), "nurse_mininame", custom.getNurse().getName());
        }

        // TrainId holds the first current training's id, or an empty string when there is none, so
        // no stale id survives a record without training.
        if (custom.getCur_training() != null && custom.getCur_training().size() != 0) {
            SharedPreferencesUtil.set(getActivity(), "TrainId", custom.getCur_training().get(0).getId() + "");
        } else {
            SharedPreferencesUtil.set(getActivity(), "TrainId", "");
        }
        // The pager is rebuilt only after the preferences above are written, so the new pages are
        // created after those values are stored.
        initData();
        // Stage 0 means no stage: the label says so and the stage marker is hidden.
        if (custom.getCur_stage() == 0) {
            moment.setText("暂无阶段");
            stageing.setVisibility(View.GONE);
        } else {
            moment.setText("第" + custom.getCur_stage() + "阶段");
            stageing.setVisibility(View.VISIBLE);
        }


        String nickename = custom.getNickname();
        String user_iamge = custom.getFigure();
        SharedPreferencesUtil.set(getActivity(), "user_image", user_iamge);
        SharedPreferencesUtil.set(getActivity(), "user_mininame", nickename);

        //每日测量是否可见
        if (custom.getCur_checking().isWeek_task()) {
            ll_data.setVisibility(View.GONE);
        } else {

            String order = SharedPreferencesUtil.get(getActivity(), "weektime");
            // No stamp shows the card. With a stamp, the card shows again only when
            // UtilsTool.Errortime accepts it, and the stamp is then cleared so the next record
            // shows the card without consulting Errortime.
            if (order == null || order.length() == 0) {
                ll_data.setVisibility(View.VISIBLE);
            } else {
                if (UtilsTool.Errortime(getActivity(), order)) {
                    ll_data.setVisibility(View.VISIBLE);
                    SharedPreferencesUtil.set(getActivity(), "weektime", "");
                } else {

                    ll_data.setVisibility(View.GONE);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_talk:
                // Before any user data (or for a user with no nurse) there is nobody to talk to.
                if (userData == null || userData.getNurse() == null || userData.getNurse().getNim().getAcc_id() == null || userData.getNurse().getNim().getAcc_id().length() == 0) {
                } else {
                    String account = userData.getNurse().getNim().getAcc_id();
                    startP2PSession(getActivity(), account);
                }
                break;
            case R.id.dialog_box:
                // Unlike btn_talk this path does not check userData or getNurse() for null; any
                // exception from the chain is caught, so the click just has no effect.
                try {
                    if (userData.getNurse().getNim().getAcc_id() == null || userData.getNurse().getNim().getAcc_id().length() == 0) {
                    } else {
                        String account = userData.getNurse().getNim().getAcc_id();
                        startP2PSession(getActivity(), account);
                        // rr is hidden a second after the chat opens rather than at once.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                rr.setVisibility(View.GONE);
                            }
                        }, 1000);

                    }
                } catch (Exception e) {

                }
                break;
            case R.id.dialogclose:
                rr.setVisibility(View.GONE);
                break;
            case R.id.ll_img:
                startActivity(new Intent(getActivity(), FormRateActivity.class));
                break;
            case R.id.inlayout:
                startActivity(new Intent(getActivity(), PhysicalTestActivity.class));
                // The same 24-hour form as the close button's stamp.
                SimpleDateFormat sDateFormat1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // Stamps use GMT, so the stored text is read back in the same zone no matter the
                // device's zone setting.
                sDateFormat1.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date1 = sDateFormat1.format(new Date());
                SharedPreferencesUtil.set(getActivity(), "weektime", date1);
                ll_data.setVisibility(View.GONE);
                break;
            case R.id.close:
                // Dismissing the card stamps weektime the same way opening the test does, so both
                // suppress the card until Errortime accepts the stamp.
                SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
                String date = sDateFormat.format(new Date());
                SharedPreferencesUtil.set(getActivity(), "weektime", date);
                ll_data.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * 启动与对方的会话页面
     *
     * @param context
     * @param account 聊天的对方账号
     */
    private void startP2PSession(Context context, String account) {
        // Opens a one-to-one chat with the shared customization; the context parameter is not
        // used, getActivity() is passed instead.
        NimUIKit.startChatting(getActivity(), account, SessionTypeEnum.P2P, getP2pCustomization());
    }

    // 点对点会话定制
    private static SessionCustomization p2pCustomization;

    /**
     * Built on first use and then shared by every instance through the static field, so changes to
     * it affect every chat this class opens.
     */
    private static SessionCustomization getP2pCustomization() {
        if (p2pCustomization == null) {
            p2pCustomization = new SessionCustomization() {
                @Override
                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                    super.onActivityResult(activity, requestCode, resultCode, data);
                }
            };
            // Enables the sticker feature and adds one option button that opens the message
            // history for the current session.
            p2pCustomization.withSticker = true;

            // 定制加号点开后可以包含的操作
            ArrayList<SessionCustomization.OptionsButton> buttons = new ArrayList<>();
            // 消息历史记录按钮
            SessionCustomization.OptionsButton cloudMsgButton = new SessionCustomization.OptionsButton() {
                @Override
                public void onClick(Context context, View view, String sessionId) {
                    MessageHistoryActivity.start(context, sessionId, SessionTypeEnum.P2P);
                }
            };
            cloudMsgButton.iconId = com.netease.nim.uikit.R.drawable.nim_ic_messge_history;
            buttons.add(cloudMsgButton);
            p2pCustomization.buttons = buttons;
        }

        return p2pCustomization;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // support-v4 23.0.1 hands a page's result (TrainPlanFragment's plan screen) to the
        // activity's fragment of the page's index, this one: pass it on to the pages.
        List<Fragment> pages = getChildFragmentManager().getFragments();
        // Null entries in the child fragment list are skipped; every live page receives the
        // result, so each page must ignore request codes it did not send.
        if (pages != null) {
            for (Fragment page : pages) {
                if (page != null) {
                    page.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        TCAgent.onPageEnd(getActivity(), "塑形tab页面");
        // Stops the last infinite fade; without this it would keep animating image1 after the
        // fragment is gone.
        if (fadeAnimator != null) {
            fadeAnimator.cancel();
        }
    }
}
