package com.brinotia.study.dertastudy;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartPageTest {

    @Test
    public void launchShowsTheLoginPanelToANewUser() {
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();

        assertEquals(View.VISIBLE, page.findViewById(R.id.spv1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.spv2).getVisibility());
        assertEquals("用户名/ID", ((EditText) page.findViewById(R.id.username)).getHint().toString());
        assertEquals("ID登录", ((TextView) page.findViewById(R.id.splogin_id_text)).getText().toString());
    }

    @Test
    public void loginFindsTheSavedUserAndRefusesAWrongPassword() {
        Robo.user("lily", "pw123", "0", "0");
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();

        ((EditText) page.findViewById(R.id.username)).setText("lily");
        ((EditText) page.findViewById(R.id.password)).setText("nope");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        assertEquals("用户名或密码错误", Robo.toast());
        assertEquals(0, page.getSharedPreferences("user", 0).getInt("lon", 0));

        ((EditText) page.findViewById(R.id.password)).setText("pw123");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
        assertEquals("登录成功", Robo.toast());
        assertEquals("lily", page.getSharedPreferences("user", 0).getString("username", ""));
        assertEquals(View.VISIBLE, page.findViewById(R.id.spv2).getVisibility());
    }
}
