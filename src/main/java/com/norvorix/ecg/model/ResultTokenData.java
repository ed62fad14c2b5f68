/*
 * Access and refresh token strings, with expires_in also kept as a string.
 */
package com.norvorix.ecg.model;

public class ResultTokenData {
    public String expires_in;
    public String access_token;
    public String refresh_token;
}
