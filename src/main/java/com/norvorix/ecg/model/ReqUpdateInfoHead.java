/*
 * Request header fields app_key, session and v, all strings.
 */
package com.norvorix.ecg.model;

public class ReqUpdateInfoHead {
    public String app_key;
    public String session;
    public String v;
}
