package com.norvorix.ecg.model.login;

/**
 * Same fields as ReqLoginHead minus sign_method, plus session.
 */
public class ReqChangePasswordHead {
    public String v;
    public String app_key;
    public String sign;

    public String session;

}
