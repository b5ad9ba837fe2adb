package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.brinotia.study.dertastudy.IM.ChatActivity;
import com.brinotia.study.dertastudy.IM.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The encyclopedia and dictionary web screens and the chat screens. */
@RunWith(RobolectricTestRunner.class)
public class WebChatTest {

    private static String loaded(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview_new)).getLastLoadedUrl();
    }

    @Test
    public void aSearchOpensTheEncyclopediaPageOfTheTypedText() {
        programwikistart start = Robolectric.buildActivity(programwikistart.class).setup().get();
        EditText box = start.findViewById(R.id.wikiput);
        box.setText("Tea");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals("Tea", next.getStringExtra("input"));
        assertEquals("", box.getText().toString());

        programwiki wiki = Robolectric.buildActivity(programwiki.class, next).setup().get();
        assertEquals("https://www.wikipedia.org/wiki/Tea", loaded(wiki));
        wiki.findViewById(R.id.setbackbtn).performClick();
        assertTrue(wiki.isFinishing());
    }

    @Test
    public void theDictionaryPageLooksUpTheWordItIsGiven() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), programcnn.class).putExtra("word", "apple");
        programcnn page = Robolectric.buildActivity(programcnn.class, intent).setup().get();
        assertEquals("https://m.youdao.com/dict?le=eng&q=apple", loaded(page));
    }

    @Test
    public void chatScreensOpenAndTheRoomTakesItsTitleFromTheUri() {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        chat.findViewById(R.id.setbackbtn).performClick();
        assertTrue(chat.isFinishing());

        Intent room = new Intent(RuntimeEnvironment.getApplication(), ChatFragment.class).setData(Uri.parse("dertastudy://chat?title=CET-4"));
        ChatFragment titled = Robolectric.buildActivity(ChatFragment.class, room).setup().get();
        assertEquals("CET-4", ((TextView) titled.findViewById(R.id.chat_title)).getText().toString());

        // A custom background chosen without a picture says so instead of crashing.
        RuntimeEnvironment.getApplication().getSharedPreferences("indexbg", 0).edit().putInt("pattern", 3).commit();
        room.setData(Uri.parse("dertastudy://chat"));
        ChatFragment untitled = Robolectric.buildActivity(ChatFragment.class, room).setup().get();
        assertEquals("聊天室", ((TextView) untitled.findViewById(R.id.chat_title)).getText().toString());
        assertEquals("自定义背景出错，请重新设置", Robo.toast());
    }
}
