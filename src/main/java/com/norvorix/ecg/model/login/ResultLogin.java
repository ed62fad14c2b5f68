/*
 * Result wrapper: string code and message plus a nested ResultLoginData payload.
 */
package com.norvorix.ecg.model.login;

public class ResultLogin {
    public String resultCode;
    public String resultMsg;

    public ResultLoginData resultData;
}
