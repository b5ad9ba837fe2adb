package com.brinotia.study.dertastudy;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MeTest {

    /** Registers a Users row and logs in with it on the launcher, as a user does. */
    static void login(String name, String level, String coin) {
        Robo.user(name, "pw", level, coin);
        StartPage page = Robolectric.buildActivity(StartPage.class).setup().get();
        ((EditText) page.findViewById(R.id.username)).setText(name);
        ((EditText) page.findViewById(R.id.password)).setText("pw");
        page.findViewById(R.id.sploginbtn1).performClick();
        Robo.idle();
    }

    /** FP with the me tab (tab 4) shown. */
    static FP meTab() {
        FP fp = Robolectric.buildActivity(FP.class).setup().get();
        fp.findViewById(R.id.tab4btn).performClick();
        Robo.idle();
        return fp;
    }

    /** The Coin of the Users row named name, as the server holds it. */
    static String serverCoin(String name) {
        final String[] coin = new String[1];
        BmobQuery<StartPage.Users> query = new BmobQuery<StartPage.Users>();
        query.addWhereEqualTo("Username", name);
        query.findObjects(org.robolectric.RuntimeEnvironment.getApplication(), new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                coin[0] = list.get(0).getCoin();
            }

            @Override
            public void onError(int i, String s) {
                throw new AssertionError(s);
            }
        });
        Robo.idle();
        return coin[0];
    }

    @Test
    public void checkInPays500OnceADay() {
        login("mia", "0", "20");
        FP fp = meTab();

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        assertEquals("签到成功，您当前拥有520金币", Robo.toast());
        assertEquals("520", fp.getSharedPreferences("user", 0).getString("coin", ""));
        assertEquals("520", serverCoin("mia"));

        fp.findViewById(R.id.dakadayday).performClick();
        Robo.idle();
        assertEquals("今日已打过卡", Robo.toast());
        assertEquals("520", serverCoin("mia"));
    }
}
