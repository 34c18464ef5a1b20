// Stand-in for SmartRefreshLayout 1.0.x (not served): how the header moves (Translate: with the content).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate
}
