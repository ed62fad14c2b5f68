/*
 * Result wrapper shaped like ResultLogin, carrying an UpdaeInfoData as its resultData.
 */
package com.norvorix.ecg.model.update;

public class UpdateIn {
    public String resultCode;
    public UpdaeInfoData resultData;
    public String resultMsg;
}
