/*
 * Four public string fields, with sign_method where the change-password head has session.
 */
package com.norvorix.ecg.model.login;

public class ReqLoginHead {
    public String v;
    public String sign_method;
    public String app_key;

    public String sign;

}
