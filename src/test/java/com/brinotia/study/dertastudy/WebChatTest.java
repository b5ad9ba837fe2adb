/*
 * Checks the encyclopedia search, the dictionary page and the chat screens by driving each screen
 * under Robolectric and reading the URL that its web view was last asked to load, or the title and
 * toast that it showed.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.net.Uri;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

import com.brinotia.study.dertastudy.IM.ChatActivity;
import com.brinotia.study.dertastudy.IM.ChatFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The encyclopedia and dictionary web screens and the chat screens. */
@RunWith(RobolectricTestRunner.class)
public class WebChatTest {

    /**
     * Reads the last URL from the Robolectric shadow of the screen's web view, so the screen must
     * contain a WebView with id webview_new.
     */
    private static String loaded(android.app.Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview_new)).getLastLoadedUrl();
    }

    @Test
    public void aSearchOpensTheEncyclopediaPageOfTheTypedText() {
        programwikistart start = Robo.open(programwikistart.class);
        EditText box = start.findViewById(R.id.wikiput);
        box.setText("Tea");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("Tea", shadowOf(start).peekNextStartedActivity().getStringExtra("input"));
        // After a search the box is emptied, so the second search below starts from a blank box.
        assertEquals("", box.getText().toString());

        // The search starts the next screen with the typed text as its "input" extra, and that
        // screen builds the page URL from it.
        programwiki wiki = Robo.openNext(start, programwiki.class);
        assertEquals("https://www.wikipedia.org/wiki/Tea", loaded(wiki));
        wiki.findViewById(R.id.setbackbtn).performClick();
        assertTrue(wiki.isFinishing());

        box.setText("C# 100%?");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        wiki = Robo.openNext(start, programwiki.class);
        // Worked example of the URL escaping: '#' becomes %23, '%' becomes %25, '?' becomes %3F,
        // and each space becomes %20 rather than '+'.
        assertEquals("https://www.wikipedia.org/wiki/C%23%20100%25%3F", loaded(wiki));
    }

    @Test
    public void theDictionaryPageLooksUpTheWordItIsGiven() {
        Intent intent = new Intent().putExtra("word", "apple");
        programcnn page = Robo.open(programcnn.class, intent);
        assertEquals("https://m.youdao.com/dict?le=eng&q=apple", loaded(page));
    }

    @Test
    public void chatScreensOpenAndTheRoomTakesItsTitleFromTheUri() {
        ChatActivity chat = Robo.open(ChatActivity.class);
        chat.findViewById(R.id.setbackbtn).performClick();
        assertTrue(chat.isFinishing());

        Intent room = new Intent().setData(Uri.parse("dertastudy://chat?title=CET-4"));
        // The room title comes from the URI's title query parameter, here "CET-4".
        ChatFragment titled = Robo.open(ChatFragment.class, room);
        assertEquals("CET-4", Robo.text(titled, R.id.chat_title));

        // A custom background chosen without a picture says so instead of crashing.
        Robo.prefs("indexbg").edit().putInt("pattern", 3).commit();
        room.setData(Uri.parse("dertastudy://chat"));
        ChatFragment untitled = Robo.open(ChatFragment.class, room);
        // Without a title parameter the room falls back to its fixed default title.
        assertEquals("聊天室", Robo.text(untitled, R.id.chat_title));
        assertEquals("自定义背景出错，请重新设置", Robo.toast());
    }
}
