/*
 * Shows one daily word entry chosen by the date passed in the launching intent, fetched from the
 * Bmob dailyWord table, and plays its pronunciation on tap. onCreate stores the date, starts the
 * asynchronous query through getContent, and wires the views. ContentFindListener later fills the
 * title, header text, yb, author and Markdown body, and keeps the word in daily_word, which
 * VoiceClickListener hands to govoice. HeaderScrollListener collapses the header as the ScrollView
 * moves, starting from the padding and alpha that onCreate sets.
 */
package com.brinotia.study.dertastudy;

import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;
import com.zzhoujay.richtext.RichText;

import java.io.IOException;
import java.util.List;

public class FUNC_dailyWord extends AppCompatActivity {

    /**
     * Filter value for the query, taken from the "date" intent extra; it is null when the extra is
     * absent.
     */
    private String date_string;
    /**
     * Stays null until the query succeeds; govoice ignores null, so tapping the voice area before
     * loading does nothing.
     */
    private String daily_word;

    class BackClickListener implements View.OnClickListener {
        BackClickListener() {
        }

        public void onClick(View v) {
            FUNC_dailyWord.this.finish();
        }
    }

    class ContentFindListener extends FindListener<dailyWord> {
        ContentFindListener() {
        }

        /**
         * Runs when the Bmob query finishes. Because getContent limits the query to one row, the
         * loop runs at most once. The same word goes into both the collapsed title and the large
         * header text, so either header state shows it. An empty list means no row matches the
         * date, so the screen closes with a message instead of staying blank.
         */
        public void onSuccess(List<dailyWord> object) {
            if (object.size() != 0) {
                for (dailyWord gotword : object) {
                    ((TextView) FUNC_dailyWord.this.findViewById(R.id.titletext)).setText(gotword.getWord());
                    FUNC_dailyWord.this.daily_word = gotword.getWord();
                    ((TextView) FUNC_dailyWord.this.findViewById(R.id.newglobalui_bgtext)).setText(gotword.getWord());
                    ((TextView) FUNC_dailyWord.this.findViewById(R.id.dailyword_yb)).setText(gotword.getYb());
                    ((TextView) FUNC_dailyWord.this.findViewById(R.id.dailyword_author)).setText(gotword.getAuthor());
                    // The body is stored as Markdown and rendered by RichText into the main text
                    // view.
                    RichText.fromMarkdown(gotword.getContent()).into((TextView) FUNC_dailyWord.this.findViewById(R.id.FUNC_dailyWord_maintext));
                }
                return;
            }
            FUNC_dailyWord.this.finish();
            new Toast_TEXT(FUNC_dailyWord.this, "出错啦，塔词君找不到单词数据", 0);
        }

        /**
         * A query error also closes the screen, since there is nothing to show without the row.
         */
        public void onError(int code, String msg) {
            FUNC_dailyWord.this.finish();
            new Toast_TEXT(FUNC_dailyWord.this, "网络连接失败啦", 0);
        }
    }

    class VoiceClickListener implements View.OnClickListener {
        VoiceClickListener() {
        }

        public void onClick(View v) {
            FUNC_dailyWord.this.govoice(FUNC_dailyWord.this.daily_word);
        }
    }

    class HeaderScrollListener implements View.OnScrollChangeListener {
        HeaderScrollListener() {
        }

        /**
         * Maps scrollY onto the header. Below finalheight the header shrinks: its top padding
         * drops one pixel per pixel scrolled, the big word fades, and the color layer darkens.
         * Example: at a scrollY of half of finalheight, s1 is 0.5, the big text alpha is 0.5 and
         * the color alpha is 0.3 × 0.5 + 0.7 = 0.85. At scrollY 0 the values match what onCreate
         * sets: full padding and color alpha 0.7.
         */
        public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
            double initheight = (double) pro.dpToPixels(340, FUNC_dailyWord.this);
            double finalheight = (double) pro.dpToPixels(220, FUNC_dailyWord.this);
            TextView ttext = (TextView) FUNC_dailyWord.this.findViewById(R.id.titletext);
            RelativeLayout gbglay = (RelativeLayout) FUNC_dailyWord.this.findViewById(R.id.newglobalui_bglayout);
            View gbgtext = FUNC_dailyWord.this.findViewById(R.id.newglobalui_bgtext);
            View gbgcolor = FUNC_dailyWord.this.findViewById(R.id.newglobalui_bgcolor);
            if (((double) scrollY) < finalheight) {
                // The small title stays hidden while the big header word is still visible.
                ttext.setVisibility(View.GONE);
                gbglay.setPadding(0, (int) (initheight - ((double) scrollY)), 0, 0);
                double s1 = ((double) scrollY) / finalheight;
                gbgtext.setAlpha((float) (1.0d - s1));
                // Lifts the big word by a fifth of the scroll distance as it fades.
                gbgtext.setPadding(0, 0, 0, scrollY / 5);
                gbgcolor.setAlpha((float) ((0.3d * s1) + 0.7d));
                return;
            }
            // Past finalheight the header is pinned in its collapsed state: the title word shows,
            // the big word is hidden and the color layer is opaque.
            ttext.setVisibility(View.VISIBLE);
            gbgtext.setAlpha(0.0f);
            gbglay.setPadding(0, (int) pro.dpToPixels(120, FUNC_dailyWord.this), 0, 0);
            gbgcolor.setAlpha(1.0f);
        }
    }

    /**
     * Row model for the dailyWord table. It is static so that FUNC_dailyWord_admin can build
     * instances without an activity. That screen saves rows of this same class, so both screens
     * share its column names: author, content, date, word, yb.
     */
    public static class dailyWord extends BmobObject {
        private String author;
        private String content;
        private String date;
        private String word;
        private String yb;

        public dailyWord() {
            setTableName("dailyWord");
        }

        public String getWord() {
            return this.word;
        }

        public String getDate() {
            return this.date;
        }

        public String getYb() {
            return this.yb;
        }

        public String getContent() {
            return this.content;
        }

        public String getAuthor() {
            return this.author;
        }

        public void setWord(String word1) {
            this.word = word1;
        }

        public void setDate(String date1) {
            this.date = date1;
        }

        public void setYb(String yb1) {
            this.yb = yb1;
        }

        public void setContent(String content1) {
            this.content = content1;
        }

        public void setAuthor(String author1) {
            this.author = author1;
        }
    }



    /**
     * Starts an asynchronous lookup for the row whose date equals date_string, capped at one row;
     * results arrive in ContentFindListener.
     */
    public void getContent() {//获取每日一词
        final BmobQuery<dailyWord> bmobHotQuery = new BmobQuery<>();
        bmobHotQuery.addWhereEqualTo("date", this.date_string);
        bmobHotQuery.setLimit(1);
        bmobHotQuery.findObjects(this , new ContentFindListener());
    }

    /**
     * Builds a pronunciation request for the word and plays it with a new MediaPlayer on each
     * call. The "usuk" preference picks the variant: 0, which is also the default, sends the word
     * alone, and any other value appends type=2. Preparation is asynchronous, so playback starts
     * in the prepared listener rather than here.
     */
    public void govoice(String voice) {//获取单词发音并播放
        // A null or empty word, such as before the query returns, makes no request.
        if (voice != null && !voice.equals("")) {
            Uri uri;
            if (getSharedPreferences("usuk", 0).getInt("usuk", 0) == 0) {
                uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(voice));
            } else {
                uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(voice) + "&type=2");
            }
            final MediaPlayer mediaPlayer = new MediaPlayer();
            try {
                // If setting the source fails, the error is only printed and the later calls still
                // run.
                mediaPlayer.setDataSource(this, uri);
            } catch (IOException e) {
                e.printStackTrace();
            }
            mediaPlayer.setLooping(false);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });
            // The completion and error listeners both free the player; an IllegalStateException
            // from those calls is caught and printed.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(MediaPlayer mp) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.release();
                            mediaPlayer.reset();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    if (mediaPlayer != null) {
                        try {
                            mediaPlayer.release();
                            mediaPlayer.reset();
                        } catch (IllegalStateException e) {
                            e.printStackTrace();
                        }
                    }
                    // Returning false tells MediaPlayer the error was not handled, so it also
                    // calls the completion listener.
                    return false;
                }
            });
            mediaPlayer.prepareAsync();
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_func_daily_word);
        // Lays the content under a translucent status bar so the header image reaches the top
        // edge.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        //设置Strict Mode
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
                .penaltyLog().build());
        // Both StrictMode policies only log: the thread policy flags disk and network work on this
        // thread, and the VM policy flags leaked SQLite and closeable objects.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .penaltyLog().build());
        this.date_string = getIntent().getStringExtra("date");
        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new BackClickListener());
        // Must come after date_string is set just above, because the query reads it.
        getContent();
        Typeface ttf = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        ((TextView) findViewById(R.id.newglobalui_bgtext)).setTypeface(ttf);
        ((TextView) findViewById(R.id.FUNC_dailyWord_maintext)).setTypeface(ttf);
        ((TextView) findViewById(R.id.titletext)).setTypeface(ttf);
        ((RelativeLayout) findViewById(R.id.dailyword_yb_voicelayout)).setOnClickListener(new VoiceClickListener());
        ((ImageView) findViewById(R.id.index_bg)).setImageResource(R.mipmap.testimg_1);
        ((RelativeLayout) findViewById(R.id.newglobalui_bglayout)).setPadding(0, (int) pro.dpToPixels(340, this), 0, 0);
        // The initial header state equals HeaderScrollListener's values at scrollY 0: 340 dp top
        // padding and 0.7 color alpha.
        findViewById(R.id.newglobalui_bgcolor).setAlpha(0.7f);
        ((ScrollView) findViewById(R.id.freecoinscroll)).setOnScrollChangeListener(new HeaderScrollListener());
    }
}
