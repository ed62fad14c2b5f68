/*
 * One entry of UpdaeInfoData.contents, in which every field, id included, is a string.
 */
package com.norvorix.ecg.model.update;

public class UpdaeInfoUpdateContent {
    public String id;
    public String appContent;
    public String appId;
    public String appSort;
}
