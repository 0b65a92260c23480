package com.brasalin.api;

import retrofit2.Retrofit;

/**
 * Values shared by the purchase screens and the purchase server's address.
 */
public class API {
    public static final String BASE_URL = "http://purchase-server.example/";

    public static int userId = -1; // 用户唯一id，登录后设置
    public static int gameId = 1; // 本游戏id
    public static String appCode = "1901171018"; // 计费应用编码
    public static String f = "_" + gameId; // 购买状态保存名的后缀

    /**
     * Callers add their own converter before build().
     */
    public static Retrofit.Builder retrofitBuilder() {
        return new Retrofit.Builder().baseUrl(BASE_URL);
    }
}
