/*
 * Opens UserInfoActivity through its static start() for a phone number. It expects 33 rows in the
 * list, a toast from the toolbar's report item, and the activity finishing on back.
 */
package com.zenlanor.nijigen;

import android.support.v7.widget.RecyclerView;

import com.zenlanor.nijigen.activity.MainActivity;
import com.zenlanor.nijigen.activity.UserInfoActivity;

import org.junit.Test;

import static org.junit.Assert.*;

/** The user info screen, opened through its start(): its fixed rows and the menu's report entry. */
public class UserInfoTest extends AppTest {

    @Test
    public void userInfoMenu() {
        MainActivity main = launch();
        UserInfoActivity.start(main, "13716000031");
        UserInfoActivity info = next(UserInfoActivity.class);
        // The count of fixed rows; adding or removing a row on that screen changes it.
        assertEquals(33, ((RecyclerView) info.findViewById(R.id.rv_userinfo)).getAdapter().getItemCount());
        tap(withText(info.findViewById(R.id.toolbar), "举报").get(0));
        assertEquals("敬请期待", toast());
        tap(info, R.id.back);
        assertTrue(info.isFinishing());
    }
}
