/*
 * Holds a request string, an int error code, a system message and a client message, all read-only.
 * The snake_case getters mirror the field names exactly.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class RequestError implements Serializable{
    private static final long serialVersionUID = 6358548990129481748L;
    private String request;
    /**
     * Stays 0 unless it is filled by reflection or deserialization, because no setter exists.
     */
    private int error_code;
    private String sys_message;
    private String client_message;

    public String getRequest() {
        return request;
    }

    public int getError_code() {
        return error_code;
    }

    public String getSys_message() {
        return sys_message;
    }

    public String getClient_message() {
        return client_message;
    }
}
