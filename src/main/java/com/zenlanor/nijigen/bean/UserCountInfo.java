/*
 * Holds five int counters that can only be read: care, draft, theme, collection and fans. Each one
 * stays 0 unless deserialization or reflection sets it.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class UserCountInfo implements Serializable{
    private static final long serialVersionUID = -560407238790912945L;
    private int care;
    private int draft;
    private int theme;
    private int collection;
    private int fans;

    public int getCare() {
        return care;
    }

    public int getDraft() {
        return draft;
    }

    public int getTheme() {
        return theme;
    }

    public int getCollection() {
        return collection;
    }

    public int getFans() {
        return fans;
    }

    @Override
    public String toString() {
        // Prints all five counters as bare ints. An object that was never filled prints every
        // counter as 0.
        return "UserCountInfo{" +
            "care=" + care +
            ", draft=" + draft +
            ", theme=" + theme +
            ", collection=" + collection +
            ", fans=" + fans +
            '}';
    }
}
