package com.norvorix.ecg.device.ecg;

/**
 * hours and minutes go with mode; code picks get or set.
 */
public class ECGModeSettingData {
    public int mode;//0-实时模式 1-储存模式
    public int code;//0-获取实时模式 1-获取储存模式 2-设置实时模式 3-设置储存模式
    public int hours;//小时
    public int minutes;//分钟
}
