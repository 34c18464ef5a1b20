// Stand-in for Glide 4.x (not usable as served): the Priority enum RequestOptions takes.
package com.bumptech.glide;

public enum Priority {
    IMMEDIATE, HIGH, NORMAL, LOW
}
