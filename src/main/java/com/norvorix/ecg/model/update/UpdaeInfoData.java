/*
 * Payload nested in UpdateIn: release strings, a list of UpdaeInfoUpdateContent entries, and int
 * fields title and updCode.
 */
package com.norvorix.ecg.model.update;

import java.util.List;

public class UpdaeInfoData {
    public int id;
    public String version;
    public String channel;
    public String url;
    public String appKey;
    public String fileMd5;
    public List<UpdaeInfoUpdateContent> contents;
    public int title;
    public int updCode;
}
