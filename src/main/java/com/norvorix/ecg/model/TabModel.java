/*
 * Tab label with image resource ids for its normal and selected states.
 */
package com.norvorix.ecg.model;

public class TabModel {
    public String name;
    public int imgRes;
    public int imgResSelect;
}
