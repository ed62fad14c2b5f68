/*
 * Carries no fields; an instance stands for a successful bind by its type alone.
 */
package com.norvorix.ecg.device;

public class BindSucc { //绑定成功
}
