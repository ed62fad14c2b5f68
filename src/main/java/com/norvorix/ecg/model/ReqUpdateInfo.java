/*
 * Profile update request: a ReqUpdateInfoHead, then string profile fields such as nickname, sex,
 * birthday and tel.
 */
package com.norvorix.ecg.model;

public class ReqUpdateInfo {
    public ReqUpdateInfoHead head;

    public String nickname;
    public String sex;
    public String birthday;
    public String weight;
    public String height;
    public String city;
    public String address;
    public String tel;
    public String attr1;
    public String attr2;
    public String name;
    public String age;

}
