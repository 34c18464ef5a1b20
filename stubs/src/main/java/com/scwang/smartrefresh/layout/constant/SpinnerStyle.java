// Stand-in for SmartRefreshLayout 1.0.x (not served): how the header moves (only Translate is drawn: the header moves with the content).
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront, MatchLayout
}
