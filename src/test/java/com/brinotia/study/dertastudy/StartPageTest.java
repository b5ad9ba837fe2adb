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
}
