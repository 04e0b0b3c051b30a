package com.talriren.postpartum_woman;

/**
 * The API server's addresses and the preference keys shared by the screens.
 */
public class Constant {
    /**
     * Every endpoint below is built on HOST, so a server move changes only this value.
     */
    public static final String HOST = "http://api.sample.example/v2/";
    public static final String USER_LOGIN = HOST + "login";
    public static final String USER_REGISTER = HOST + "register";
    public static final String TOKEN_REFRESH = HOST + "token/refresh";
    public static final String USER_MSG = HOST + "user";
    public static final String USER_MSG_PAUSE = HOST + "user/pause";
    /**
     * These two end in "id=", so the plan id is appended directly.
     */
    public static final String USER_VIDEO_PLAN = HOST + "training?id=";
    public static final String USER_VIDEO_PLAYLIST = HOST + "training/playlist?id=";
    public static final String SUBMIT_CHECKING = HOST + "checking";
    public static final String PLAN_FORM = HOST + "stages";
    public static final String DIET_PLAN = HOST + "meals";
    /** Preference key of the day's diet style. */
    public static final String RANDOM_TEL_DIET = "random_tel_diet";
}
