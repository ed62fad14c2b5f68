/*
 * Plain user profile record; age and weight are ints defaulting to 0, while height and the other
 * fields are strings that stay null until set.
 */
package com.norvorix.ecg.model;

public class UserInfo {
    public String name;
    public String nickname;
    public int age;
    public String sex;
    public String mail;
    public String qq;
    public String phone;
    public String icon;
    public String id;
    public String mobile;
    public String address;
    public String height;
    public String birthday;
    public String city;
    public int weight;  //体重
    public String userId;
    public String login;
}
