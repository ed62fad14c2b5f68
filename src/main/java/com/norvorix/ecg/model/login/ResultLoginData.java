/*
 * Payload nested in ResultLogin: token strings, expires_in kept as a string, and a UserInfo.
 */
package com.norvorix.ecg.model.login;

import com.norvorix.ecg.model.UserInfo;

public class ResultLoginData {
    public String access_id;
    public String access_token;
    public String refresh_token;
    public String expires_in;
    public String token_type;
    public UserInfo userInfo;
}
