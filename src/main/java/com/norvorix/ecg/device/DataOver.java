/*
 * Carries no fields; DeviceUtil.doDataOver posts one on the EventBus when a transfer ends.
 */
package com.norvorix.ecg.device;

public class DataOver {//数据传输完成
}
