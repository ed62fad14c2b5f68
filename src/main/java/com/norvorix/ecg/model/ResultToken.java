/*
 * Token response: a resultCode string plus a ResultTokenData holding the tokens.
 */
package com.norvorix.ecg.model;

public class ResultToken {
    public String resultCode; //1成功，2失败
    public ResultTokenData resultData;
}
