package com.norvorix.ecg.model;

import java.io.Serializable;

/**
 * 描述:用户
 */
public class User implements Serializable {
    /**
     * Every field is static, so the process holds only one user. Java serialization skips statics,
     * so a serialized User carries none of these values.
     */
    public static String icon;    //头像
    public static String name;    //姓名
    public static String nickname;    //昵称
    /**
     * sex, weight and age start at 男, 60 and 35; the other fields start null.
     */
    public static String sex = "男";    //性别
    public static String mail;    //邮箱
    public static String qq;    //QQ号码
    public static String phone;    //手机号码
    public static String sessionid;    //会话ID
    public static String expires_in;
    public static String id;    //用户ID
    public static String birsday;    //生日
    public static String userId;    //用户id
    public static String access_id;    //验证ID
    public static String access_token;    //用户验证票据
    public static String refresh_token;    //用户验证票据刷新
    public static String head;    //头像
    public static String height;    //身高
    public static int weight = 60;    //体重
    public static String mobile;    //手机号码
    public static String address;    //地址
    public static String city;    //城市
    public static String userPhone;
    public static int age = 35;
}
