/*
 * Three distinct int codes for locating, failed and success states.
 */
package com.zenlanor.nijigen.bean;

public class LocateState {
    public static final int LOCATING = 111;
    public static final int FAILED = 666;
    public static final int SUCCESS = 888;
}
