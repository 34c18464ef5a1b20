/*
 * Declares an activity that takes all its behaviour from the share library's callback activity and
 * adds nothing.
 */
package com.zenlanor.nijigen;

import com.umeng.socialize.media.WBShareCallBackActivity;

public class WBShareActivity extends WBShareCallBackActivity {
}
