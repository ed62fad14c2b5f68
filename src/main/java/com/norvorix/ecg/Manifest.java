package com.norvorix.ecg;

/**
 * The permission name uses the com.norvorix.ecgwear prefix rather than this package.
 */
public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.norvorix.ecgwear.permission.JPUSH_MESSAGE";
    }
}
