/*
 * Declares no fields, so an instance carries no data beyond its class.
 */
package com.zenlanor.nijigen.bean;

import java.io.Serializable;

public class ReleaseContent implements Serializable {
    private static final long serialVersionUID = -2814409114471009789L;
}
