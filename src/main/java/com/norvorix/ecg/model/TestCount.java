/*
 * checkCount is a string, and Data is a non-static inner class, so it needs an enclosing TestCount
 * instance.
 */
package com.norvorix.ecg.model;

public class TestCount {
    public String resultCode;
    public Data resultData;

    public class Data {
        public String checkCount;
    }
}
