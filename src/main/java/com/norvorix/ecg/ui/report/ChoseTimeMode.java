/*
 * Carries the chosen start date sT and end date eT, as yyyy-MM-dd strings, through EventBus.
 */
package com.norvorix.ecg.ui.report;

public class ChoseTimeMode {

    public String sT;
    public String eT;

}
