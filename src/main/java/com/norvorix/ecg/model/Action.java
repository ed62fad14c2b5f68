/*
 * Serializable action record with id, code, name, time, video reference and creation time, all
 * strings.
 */
package com.norvorix.ecg.model;

import java.io.Serializable;

public class Action implements Serializable {
    public String id;
    public String actionCode;
    public String actionName;
    public String actionTime;
    public String actionVideo;//视频
    public String createTime;
}
