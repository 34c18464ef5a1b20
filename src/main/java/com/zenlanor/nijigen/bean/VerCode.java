/*
 * Pairs a boolean result with a code string, and both can only be read.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class VerCode implements Serializable{
    private static final long serialVersionUID = -3124280936304827534L;

    private boolean result;
    /**
     * Never checked against the result flag, so a false result can still carry a non-null code.
     */
    private String code;

    public boolean isResult() {
        return result;
    }

    public String getCode() {
        return code;
    }

    @Override
    public String toString() {
        return "VerCode{" +
                "result=" + result +
                ", code='" + code + '\'' +
                '}';
    }
}
