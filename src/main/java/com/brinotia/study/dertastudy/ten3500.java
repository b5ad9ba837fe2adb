/*
 * Runs a study session over a word bank whose name comes from the "ten3500" preferences, keeping
 * all its state in SharedPreferences. The day's queue lives in "today_"+bank, where slots "today1"
 * up to "today"+todaynum hold word numbers and nownum marks the current slot; each word's text and
 * level ("xuehui") live in "ciku_"+bank+number. load_word reads the word at nownum, and randomtime
 * picks a quiz pattern from its level. The answer handlers set end_learn_type and either grade at
 * once (good) or show the learn card first (normal, bad); end_learn then changes the level,
 * reinserts the word later in the queue through restudy unless a good answer at level 3 or more
 * records it as passed, and calls dataget(1) to advance. Static fields carry the current word
 * between these calls, so load_word must set them before any handler reads them.
 */
package com.brinotia.study.dertastudy;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.fivehundredpx.android.blur.BlurringView;
import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import xml.wid;

public class ten3500 extends AppCompatActivity {

    private Button xuehui;
    private Button upback;
    private Button reciteButton;
    private ProgressBar skbProgress;
    /**
     * Name of the word bank. It is the suffix of every "today_", "ciku_" and "dayrecord_"
     * preference file used here, and when it is empty load_word and start_learn close the screen.
     */
    private String cikuaname;
    private String cikuacname;
    private RelativeLayout lookcn;
    private RelativeLayout lookcn_content;
    /**
     * Number of the word load_word loaded last. restudy reinserts it, prepare_choose builds the
     * choice around it, and the grade methods update the level stored under
     * "ciku_"+cikuaname+wordhaoma.
     */
    static int wordhaoma;
    /**
     * Text of the current word. The spelling check compares against it ignoring case, and govoice
     * sends it to the pronunciation service; load_word and start_learn both set it.
     */
    static String currentWord;
    /**
     * Quiz pattern in use: 1 shows bottompattern1, 2 the spelling row bottompattern2 and 3 the
     * three-way choice bottompattern3. load_word reads it to decide whether the word and yb may be
     * written.
     */
    static int pat;
    /**
     * load_word keeps the current word and its yb here even when spelling leaves them off screen,
     * so showword can reveal them later; nowwordmean holds the meaning.
     */
    static String nowwordpa;
    static String nowwordyb;
    static String nowwordmean;
    static String spareText1;
    static String spareText2;
    static RelativeLayout bottompattern1;
    static LinearLayout bottompattern2,bottompattern3;
    static int cikuasize;
    /**
     * Set when the user skips spelling. It stays set for the rest of the run until startin clears
     * it, and while it is set randomtime does not choose pattern 2.
     */
    static boolean no_pinxie_boolean;
    /**
     * The three screens: start_layout before the first word, recite_layout for the quiz and
     * learn_layout for the learn card. Each transition in this class makes exactly one of them
     * visible.
     */
    static RelativeLayout recite_layout,start_layout,learn_layout;
    /**
     * Which of the six orderings prepare_choose drew, from 1 to 6.
     */
    static int choose_rightanswer;
    static int remlevel;
    static int lastsave;
    /**
     * Grade that end_learn applies: 1 runs all_continue, 2 all_normal and 3 all_bad. startin
     * presets 3, and randomtime sets 1 for a word at level 0 or below.
     */
    static int end_learn_type;
    /**
     * Level the current word had when load_word read it; level3_nopronounce compares it with 3.
     */
    static int huibuhui_sql;

    /**
     * Sets up the screen on the start card and wires every button. No word is loaded until the
     * start card is tapped and startin runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ten3500);
        Window window;
        window = getWindow();
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // The bank name is read before finish_if_done, which needs it to find the day's queue.
        SharedPreferences saveword = getSharedPreferences("ten3500",MODE_PRIVATE);
        cikuaname = saveword.getString("nowtitle", "");
        cikuacname = saveword.getString("nowbei", "");

        ImageView blurImage = (ImageView) findViewById(R.id.index_bg);
        BlurringView blurringView = (BlurringView) findViewById(R.id.blurring_view);
        BgModel bgModel = new BgModel(this,blurImage);
        // The blurring view draws a blurred copy of the background image view.
        blurringView.setBlurredView(blurImage);

        //检测主线程的磁盘与网络操作，以及资源泄露
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                .detectDiskReads()  //读盘
                .detectDiskWrites() //写盘
                .detectNetwork()    //网络
                .penaltyLog()       //显示日志
                .build());
        // A leaked SQLite or closable object is only logged; it does not end the process.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects()
                .detectLeakedClosableObjects()
                .penaltyLog()
                .build());

        // finish only marks the activity to close, so the rest of onCreate still runs and the
        // views below are still looked up and wired.
        finish_if_done();

        recite_layout = (RelativeLayout) findViewById(R.id.recite_layout);
        start_layout = (RelativeLayout) findViewById(R.id.start_layout);
        learn_layout = (RelativeLayout) findViewById(R.id.learn_layout);
        // The session opens on the start card; the quiz and learn screens stay hidden until
        // startin.
        recite_layout.setVisibility(View.GONE);
        start_layout.setVisibility(View.VISIBLE);
        learn_layout.setVisibility(View.GONE);
        CardView start_layout_btn = (CardView) findViewById(R.id.start_layout_btn);
        Button end_btn = (Button) findViewById(R.id.learn_layout_btn);
        Button go_voice = (Button) findViewById(R.id.learn_layout_voice);
        Button go_voice2 = (Button) findViewById(R.id.learn_layout_voice2);
        // startin loads the word at the stored slot without advancing (dataget(0)).
        start_layout_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startin();
            }
        });
        // The learn card's button grades the word with the pending end_learn_type through
        // end_learn and moves on to the next slot.
        end_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                end_learn();
            }
        });
        go_voice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                govoice();
            }
        });
        go_voice2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                govoice();
            }
        });
        Typeface tf2 = Typeface.createFromAsset(getAssets(),"font/hind.ttf");
        Typeface tf4 = Typeface.createFromAsset(getAssets(),"font/hind.ttf");
        Typeface tf3 = Typeface.createFromAsset(getAssets(),"font/yb.ttf");
        TextView text1 = (TextView) findViewById(R.id.word_p1);
        TextView text3 = (TextView) findViewById(R.id.word_p3);
        text1.setTypeface(tf2);
        text3.setTypeface(tf2);
        TextView text4 = (TextView) findViewById(R.id.yb_p1);
        TextView text5 = (TextView) findViewById(R.id.yb_p3);
        text4.setTypeface(tf3);
        text5.setTypeface(tf3);
        TextView text6 = (TextView) findViewById(R.id.mean_p1);
        TextView text7 = (TextView) findViewById(R.id.mean_p2);
        text6.setTypeface(tf4);
        text7.setTypeface(tf4);

        xuehui = (Button) findViewById(R.id.igetit);
        upback = (Button) findViewById(R.id.ten_back);
        reciteButton = (Button) findViewById(R.id.ten_re);
        skbProgress = (ProgressBar) findViewById(R.id.skbProgress);

        // This replaces the detecting thread policy above with one that permits everything. The
        // first policy covers only the setup before this line.
        StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        //存入模式
        SharedPreferences dakadayday = getSharedPreferences("dakadayday",MODE_PRIVATE);
        Editor dakadayday_edit = dakadayday.edit();
        dakadayday_edit.putInt("guihua",1);
        dakadayday_edit.apply();
        // All three quiz rows start hidden; randomtime shows one of them once a word is loaded.
        bottompattern1 = (RelativeLayout) findViewById(R.id.bottompattern1);
        bottompattern1.setVisibility(View.GONE);
        bottompattern2 = (LinearLayout) findViewById(R.id.bottompattern2);
        bottompattern2.setVisibility(View.GONE);
        bottompattern3 = (LinearLayout) findViewById(R.id.bottompattern3);
        bottompattern3.setVisibility(View.GONE);
        // The top back button only closes the screen. The current slot stays stored, so the next
        // opening resumes at the same word.
        ImageButton TEN_BACK = (ImageButton) findViewById(R.id.setbackbtn);
        TEN_BACK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Tapping any of the three pronunciation areas replays the current word through govoice.
        RelativeLayout TEN_VOICE1 = (RelativeLayout) findViewById(R.id.vgo_p1);
        TEN_VOICE1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                govoice();
            }
        });
        RelativeLayout TEN_VOICE2 = (RelativeLayout) findViewById(R.id.vgo_p2);
        TEN_VOICE2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                govoice();
            }
        });
        RelativeLayout TEN_VOICE3 = (RelativeLayout) findViewById(R.id.vgo_p3);
        TEN_VOICE3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                govoice();
            }
        });
        // Pattern 1 has three grades: upback counts as good and goes straight to the next word,
        // while xuehui (normal) and reciteButton (bad) show the learn card first.
        upback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_good();
            }
        });
        xuehui.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_normal();
            }
        });
        reciteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_bad();
            }
        });
        // Spelling input. Both the keyboard's search action and the p2b2 button compare it with
        // currentWord after lower-casing both, so "Apple" matches "apple".
        final EditText p2b1 = (EditText) findViewById(R.id.ten_p2b1);
        Button p2b2 = (Button) findViewById(R.id.ten_p2b2);
        lookcn = (RelativeLayout) findViewById(R.id.lookcn);
        lookcn_content = (RelativeLayout) findViewById(R.id.lookcn_content);
        lookcn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lookcn.setVisibility(View.GONE);
                lookcn_content.setVisibility(View.VISIBLE);
            }
        });
        p2b1.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int Id, KeyEvent event) {
                // Only the search action is checked; returning false leaves the event to default
                // handling.
                if (Id == EditorInfo.IME_ACTION_SEARCH) {
                    InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(new View(ten3500.this).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    if (p2b1.getText().toString().toLowerCase().equals(currentWord.toLowerCase())) {
                        p2correct();
                    } else {
                        // A wrong attempt empties the field before p2wrong disables it. dataget
                        // later clears and re-enables it for the next word.
                        p2b1.setText("");
                        p2wrong();
                    }
                }
                return false;
            }
        });
        p2b2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                p2b1.clearFocus();
                InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(new View(ten3500.this).getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                if (p2b1.getText().toString().toLowerCase().equals(currentWord.toLowerCase())) {
                    p2correct();
                } else {
                    p2b1.setText("");
                    p2wrong();
                }
            }
        });
        // Skipping spelling reveals the hidden word and yb, then switches this word to the
        // three-way choice, or to pattern 1 for a bank under 10 words. The flag keeps later words
        // at level 3 or more off spelling as well.
        Button no_pinxie = (Button) findViewById(R.id.no_pinxie);
        no_pinxie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                no_pinxie_boolean=true;
                showword();
                SharedPreferences saveword = getSharedPreferences("ten3500",MODE_PRIVATE);
                String cikuaname3 = saveword.getString("nowtitle", "");
                SharedPreferences cikuasize_sql = getSharedPreferences("ciku_" + cikuaname3,MODE_PRIVATE);
                int cikuasize = cikuasize_sql.getInt("cikuasize",0);
                if (cikuasize<10) {
                    pat=1;
                    bottompattern1.setVisibility(View.VISIBLE);
                    bottompattern2 = (LinearLayout) findViewById(R.id.bottompattern2);
                    bottompattern2.setVisibility(View.GONE);
                    bottompattern3 = (LinearLayout) findViewById(R.id.bottompattern3);
                    bottompattern3.setVisibility(View.GONE);
                } else {
                    pat=3;
                    bottompattern1.setVisibility(View.GONE);
                    bottompattern2 = (LinearLayout) findViewById(R.id.bottompattern2);
                    bottompattern2.setVisibility(View.GONE);
                    bottompattern3 = (LinearLayout) findViewById(R.id.bottompattern3);
                    bottompattern3.setVisibility(View.VISIBLE);
                    // Distractors are neighbouring word numbers: the next two for word 3 or lower,
                    // the previous two within 3 of the bank size, otherwise one of four pairs at
                    // ±1 or ±2. Math.random()*4+1 lies in [1,5), so the cast gives 1 to 4. With
                    // word 50 and b=2, the options are 50, 48 and 51.
                    if (wordhaoma<=3) {
                        prepare_choose(wordhaoma, wordhaoma + 1, wordhaoma + 2);
                    } else if (cikuasize-wordhaoma<=3) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma - 2);
                    } else {
                        double a = Math.random() * 4 + 1;
                        int b = (int) a;
                        if (b == 1) {
                            prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 1);
                        } else if (b == 2) {
                            prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 1);
                        } else if (b == 3) {
                            prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 2);
                        } else if (b == 4) {
                            prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 2);
                        }
                    }
                }
            }
        });
        // Button p3d in the choice row counts as a normal answer, as xuehui does, and shows the
        // learn card.
        Button no_recite = (Button) findViewById(R.id.p3d);
        no_recite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continue_normal();
            }
        });
        // Marking a word as learned forever goes through passItForever, which writes the app-wide
        // pass files and moves to the next slot without grading the word or reinserting it.
        final Button passIt = (Button) findViewById(R.id.ten3500_instantpass);
        passIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder  = new AlertDialog.Builder(ten3500.this);
                builder.setTitle("永久学会这个词");
                builder.setMessage("点击确认后，这个词将被永久标记为学会" +
                                "（包括其他词库中的相同词），并永远不会再遇到它。（此操作暂不支持撤回，后续会增加管理永久学会单词的功能）");
                builder.setCancelable(true);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences readed = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE);
                        String word = readed.getString("word" , "");
                        passItForever(word);
                        new Toast_TEXT(ten3500.this, "再见，"+word+"。\n噢不，再也不见！", 0);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
        // The report puts only the bank name and word number on the clipboard, such as "Cikuaname
        // = X, Wordnum = 12"; nothing is sent from here.
        Button feedback = (Button) findViewById(R.id.ten3500_report);
        feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder  = new AlertDialog.Builder(ten3500.this);
                builder.setTitle("单词报错");
                builder.setMessage("点击确认后，这个单词的日志信息将被保存至您的剪切板。别忘了把它发给小葵君鸭（或在酷安评论区、吐个槽、官方群内提交）！");
                builder.setCancelable(true);
                builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cm.setPrimaryClip(ClipData.newPlainText("Label", "Cikuaname = "+cikuaname +", Wordnum = "+wordhaoma));
                        new Toast_TEXT(ten3500.this, "已将报错日志保存至您的剪切板", 0);
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            }
        });
    }

    /**
     * Good answer: raises the stored level by one and schedules the word by its old level. At
     * level 3 or more addpasstime records it as passed today and it is not reinserted; levels 2, 1
     * and 0 or below bring it back after 6, 4 and 3 other words. For example, level 1 at slot 5
     * becomes level 2 and returns in slot 10.
     */
    public void all_continue() {
        SharedPreferences begin_xuehui_sql = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE);
        int begin_xuehui = begin_xuehui_sql.getInt("xuehui", 0);
        // The new level is written before restudy or addpasstime runs; neither of them touches the
        // level.
        Editor clean1 = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE).edit();
        clean1.putInt("xuehui", begin_xuehui + 1);
        clean1.apply();
        if (begin_xuehui >= 3) {
            addpasstime(wordhaoma);
        } else if (begin_xuehui == 2) {
            restudy(6);
        } else if (begin_xuehui == 1) {
            restudy(4);
        } else {
            restudy(3);
        }
    }

    /**
     * Normal answer, given after seeing the learn card: counts a mistake in app_wrongtime, lowers
     * level 2 or more by one and keeps levels 1 and 0 as they are. The word then returns after 4
     * other words from level 2 up, 3 from level 1 and 2 from 0. For example, level 3 becomes 2 and
     * returns four slots later.
     */
    public void all_normal() {
        SharedPreferences begin_xuehui_sql = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE);
        int begin_xuehui = begin_xuehui_sql.getInt("xuehui", 0);
        Editor clean1 = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE).edit();
        addwrongtime(wordhaoma);
        if (begin_xuehui >= 3) {
            clean1.putInt("xuehui", begin_xuehui - 1);
            clean1.apply();
            restudy(4);
        } else if (begin_xuehui == 2) {
            clean1.putInt("xuehui", begin_xuehui - 1);
            clean1.apply();
            restudy(4);
        } else if (begin_xuehui == 1) {
            clean1.putInt("xuehui", begin_xuehui);
            clean1.apply();
            restudy(3);
        } else {
            clean1.putInt("xuehui", begin_xuehui);
            clean1.apply();
            restudy(2);
        }
    }

    /**
     * Bad answer: counts a mistake, drops level 3 or more by two, drops levels 2 and 1 by one and
     * keeps 0 at 0. The word returns soonest here: after 3, 3, 2 and 1 other words for levels 3
     * and up, 2, 1 and 0. For example, level 3 at slot 5 becomes 1 and returns in slot 9.
     */
    public void all_bad() {
        SharedPreferences begin_xuehui_sql = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE);
        int begin_xuehui = begin_xuehui_sql.getInt("xuehui", 0);
        Editor clean1 = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE).edit();
        addwrongtime(wordhaoma);
        if (begin_xuehui >= 3) {
            clean1.putInt("xuehui", begin_xuehui - 2);
            clean1.apply();
            restudy(3);
        } else if (begin_xuehui == 2) {
            clean1.putInt("xuehui", begin_xuehui - 1);
            clean1.apply();
            restudy(3);
        } else if (begin_xuehui == 1) {
            clean1.putInt("xuehui", begin_xuehui - 1);
            clean1.apply();
            restudy(2);
        } else {
            clean1.putInt("xuehui", begin_xuehui);
            clean1.apply();
            restudy(1);
        }
    }

    /**
     * A good answer skips the learn card: end_learn runs at once, grading the word and loading the
     * next slot.
     */
    public void continue_good() {
        end_learn_type = 1;
        end_learn();
    }

    /**
     * Normal and bad answers show the learn card first. Grading waits for the card's button, which
     * calls end_learn with the type stored here.
     */
    public void continue_normal() {
        end_learn_type = 2;
        start_learn();
    }

    public void continue_bad() {
        end_learn_type = 3;
        start_learn();
    }

    /**
     * Correct spelling is graded good. The field stays disabled until dataget re-enables it for
     * the next word.
     */
    public void p2correct() {
        new Toast_TEXT(this, "拼写正确，这个单词今天将不再出现", 0);
        EditText p2b1 = (EditText) findViewById(R.id.ten_p2b1);
        p2b1.setEnabled(false);
        continue_good();
    }

    /**
     * Wrong spelling is graded bad, so the learn card appears before the level drops.
     */
    public void p2wrong() {
        new Toast_TEXT(this, "拼错啦，再接再厉", 0);
        EditText p2b1 = (EditText) findViewById(R.id.ten_p2b1);
        p2b1.setEnabled(false);
        continue_bad();
    }

    /**
     * Picks the quiz pattern from the word's level. At 0 or below the word goes straight to the
     * learn card. Level 1 shows pattern 1. Level 2 shows the three-way choice (pattern 3) when the
     * bank has at least 10 words, otherwise pattern 1. Level 3 and up shows spelling (pattern 2),
     * unless no_pinxie_boolean is set; then it falls back as level 2 does.
     */
    public void randomtime(int begin_xuehui) {
        SharedPreferences user_lv_sql = getSharedPreferences("user",MODE_PRIVATE);
        int user_lv = user_lv_sql.getInt("lv", 0);
        SharedPreferences saveword = getSharedPreferences("ten3500", MODE_PRIVATE);
        String cikuaname3 = saveword.getString("nowtitle", "");
        SharedPreferences cikuasize_sql = getSharedPreferences("ciku_" + cikuaname3,MODE_PRIVATE);
        int cikuasize = cikuasize_sql.getInt("cikuasize",0);
        if (begin_xuehui <= 0) {
            pat=1;
            bottompattern1.setVisibility(View.VISIBLE);
            bottompattern2.setVisibility(View.GONE);
            bottompattern3.setVisibility(View.GONE);
            // A new or reset word gets no quiz. The learn card opens at once with type 1, so its
            // button counts as good, raising the level to 1 and bringing the word back after 3
            // words. load_word still fills the hidden quiz views after this returns.
            end_learn_type=1;
            start_learn();
        } else if (begin_xuehui == 1) {
            pat=1;
            bottompattern1.setVisibility(View.VISIBLE);
            bottompattern2.setVisibility(View.GONE);
            bottompattern3.setVisibility(View.GONE);
        } else if (begin_xuehui == 2) {
            if (cikuasize < 10) {
                pat=1;
                bottompattern1.setVisibility(View.VISIBLE);
                bottompattern2.setVisibility(View.GONE);
                bottompattern3.setVisibility(View.GONE);
            } else {
                pat=3;
                bottompattern1.setVisibility(View.GONE);
                bottompattern2.setVisibility(View.GONE);
                bottompattern3.setVisibility(View.VISIBLE);
                // Same neighbour rule as the skip-spelling button. In a bank of 100 words, word 98
                // gives 100 - 98 = 2, so the options are 98, 97 and 96.
                if (wordhaoma <= 3) {
                    prepare_choose(wordhaoma, wordhaoma + 1, wordhaoma + 2);
                } else if (cikuasize - wordhaoma <= 3) {
                    prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma - 2);
                } else {
                    double a = Math.random() * 4 + 1;
                    int b = (int) a;
                    if (b == 1) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 1);
                    } else if (b == 2) {
                        prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 1);
                    } else if (b == 3) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 2);
                    } else if (b == 4) {
                        prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 2);
                    }
                }
            }
        } else {
                // no_pinxie_boolean is reset only in startin. Once spelling is skipped, later
                // words at level 3 or more in this run also get the choice or pattern 1.
                if (no_pinxie_boolean==true && cikuasize >= 10) {
                    pat=3;
                    bottompattern1.setVisibility(View.GONE);
                    bottompattern2.setVisibility(View.GONE);
                    bottompattern3.setVisibility(View.VISIBLE);
                    // For example, word 2 is near the start and gets 3 and 4 as its distractors.
                    if (wordhaoma<=3) {
                        prepare_choose(wordhaoma, wordhaoma + 1, wordhaoma + 2);
                    } else if (cikuasize-wordhaoma<=3) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma - 2);
                    } else {
                        double a = Math.random() * 4 + 1;
                        int b = (int) a;
                        if (b == 1) {
                            prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 1);
                        } else if (b == 2) {
                            prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 1);
                        } else if (b == 3) {
                            prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 2);
                        } else if (b == 4) {
                            prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 2);
                        }
                    }
                } else if (no_pinxie_boolean==true&&cikuasize < 10) {
                    pat=1;
                    bottompattern1.setVisibility(View.VISIBLE);
                    bottompattern2.setVisibility(View.GONE);
                    bottompattern3.setVisibility(View.GONE);
                } else {
                    // Level 3 or more with spelling not skipped shows the typing row, and
                    // load_word then leaves the word and yb unwritten.
                    pat=2;
                    bottompattern1.setVisibility(View.GONE);
                    bottompattern2.setVisibility(View.VISIBLE);
                    bottompattern3.setVisibility(View.GONE);
                }
            }
    }

    /**
     * Begins the run from the start card. It clears the skip-spelling flag and loads the word at
     * the stored slot without advancing, so reopening resumes where the last run stopped.
     */
    public void startin() {
        recite_layout.setVisibility(View.VISIBLE);
        start_layout.setVisibility(View.GONE);
        learn_layout.setVisibility(View.GONE);
        no_pinxie_boolean = false;
        end_learn_type = 3;
        dataget(0);
    }

    /**
     * Shows the learn card for the word in the stored slot nownum. It reads the slot from
     * preferences rather than from wordhaoma, which is why load_word stores nownum before calling
     * randomtime.
     */
    public void start_learn() {
        recite_layout.setVisibility(View.GONE);
        start_layout.setVisibility(View.GONE);
        learn_layout.setVisibility(View.VISIBLE);

        Button passIt = (Button) findViewById(R.id.ten3500_instantpass);

        SharedPreferences daywork = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int todaynum = daywork.getInt("todaynum", 0);
        int nownum = daywork.getInt("nownum", 0);
        int wordhaoma2;
        // An empty bank name closes the screen instead of showing a card.
        if (cikuaname.equals("")) {
            new Toast_TEXT(this, "Error: NO WORDS-BAG", 0);
            finish();
        } else {
            wordhaoma2 = daywork.getInt("today" + nownum, 0);
            System.out.println(nownum +" "+wordhaoma2);
            SharedPreferences readed = getSharedPreferences("ciku_" + cikuaname + wordhaoma2, MODE_PRIVATE);
            String CikuaWord = readed.getString("word", "");
            currentWord = CikuaWord;
            String CikuaYb = readed.getString("yb", "");
            String CikuaMean = readed.getString("mean", "");
            Typeface tf5 = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
            Typeface tf7 = Typeface.createFromAsset(getAssets(), "font/yb.ttf");
            TextView LEARN_WORD = (TextView) findViewById(R.id.learn_layout_text_word);
            LEARN_WORD.setTypeface(tf5);
            LEARN_WORD.setText(CikuaWord);
            TextView LEARN_YB = (TextView) findViewById(R.id.learn_layout_text_yb);
            LEARN_YB.setTypeface(tf7);
            LEARN_YB.setText(CikuaYb);
            TextView LEARN_MEAN = (TextView) findViewById(R.id.learn_layout_text_mean);
            LEARN_MEAN.setText(CikuaMean);
        }
    }

    /**
     * Grades the current word by end_learn_type, returns to the quiz screen and advances one slot.
     * The grade methods use wordhaoma and the stored nownum of the word just answered, so they
     * must run before dataget(1) overwrites both. A type other than 1 to 3 grades nothing but
     * still advances.
     */
    public void end_learn() {
        if (end_learn_type==1) {
            all_continue();
        } else if (end_learn_type==2) {
            all_normal();
        } else if (end_learn_type==3) {
            all_bad();
        }
        recite_layout.setVisibility(View.VISIBLE);
        start_layout.setVisibility(View.GONE);
        learn_layout.setVisibility(View.GONE);
        dataget(1);
    }

    /**
     * Marks the word as passed in two app-wide files keyed by the lowercased word, so the same
     * word in another bank maps to the same key. "app_passtime" gets 6, and "app_passlist" appends
     * the word to a 1-based list ("size", index to word, word to index); with size 2, "apple"
     * becomes entry 3. Passing a listed word again adds a second entry and points its key at the
     * newer index.
     */
    public void passItForever(String word) {
        Editor clean2 = getSharedPreferences("app_passtime", MODE_PRIVATE).edit();
        clean2.putInt(word.toLowerCase(),6);
        clean2.apply();
        int listNum = getSharedPreferences("app_passlist",MODE_PRIVATE).getInt("size",0);
        Editor clean3 = getSharedPreferences("app_passlist", MODE_PRIVATE).edit();
        clean3.putInt("size",listNum+1);
        clean3.putString(""+(listNum+1),word.toLowerCase());
        clean3.putInt(word.toLowerCase(),listNum+1);
        clean3.apply();
        recite_layout.setVisibility(View.VISIBLE);
        start_layout.setVisibility(View.GONE);
        learn_layout.setVisibility(View.GONE);
        // Advances without grading, so the word is neither reinserted nor given a new level.
        dataget(1);
    }

    // 把当前单词重新插入今日队列中靠后的位置，后面的单词依次后移
    public void restudy(int offset) {
        SharedPreferences readed = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int nownum = readed.getInt("nownum", 1);
        int todaynum = readed.getInt("todaynum", 1);
        // The word comes back after offset other words. With nownum 5 and an offset of 3
        // it goes into slot 9, so slots 6 to 8 are shown first.
        int newaddnums = nownum + offset + 1;
        Editor clean5 = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE).edit();
        // A target past todaynum+1 is clamped: the word is appended in slot todaynum+1. When the
        // target is exactly todaynum+1, the loop below runs zero times and the word is appended as
        // well.
        if (newaddnums-1>todaynum) {
            clean5.putInt("today" + (todaynum + 1), wordhaoma);
            clean5.apply();
        } else {
            // Shifts slots from the top down so each slot is read before it is overwritten. With
            // todaynum 10 and target 9, slot 10 moves to 11 and slot 9 to 10, and then the word
            // goes into 9.
            for (int i=todaynum;i>=newaddnums;i--) {
                int slothaoma = readed.getInt("today"+i,0);
                clean5.putInt("today"+(i+1),slothaoma);
                clean5.apply();
            }
            clean5.putInt("today" + newaddnums, wordhaoma);
            clean5.apply();
        }
        // Each call lengthens the day's queue by one slot.
        clean5.putInt("todaynum",todaynum+1);
        clean5.apply();
    }

    /**
     * Fills the three choice buttons with the meanings of option1 (the current word in every
     * caller) and two other words, in one of six orders drawn at random. The button showing
     * option1's meaning gets the good handler and the other two the bad one. Listeners are
     * replaced on each call, so only the latest draw counts.
     */
    public void prepare_choose(int option1,int option2,int option3) {
        SharedPreferences saveword = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int nowtime = saveword.getInt("nownum", 0);
        SharedPreferences readed_sql = getSharedPreferences("ciku_" + cikuaname + wordhaoma, MODE_PRIVATE);
        int begin_xuehui = readed_sql.getInt("xuehui", 0);
        String case_a = getSharedPreferences("ciku_" + cikuaname + option1, MODE_PRIVATE).getString("mean", "");
        String case_b = getSharedPreferences("ciku_" + cikuaname + option2, MODE_PRIVATE).getString("mean", "");
        String case_c = getSharedPreferences("ciku_" + cikuaname + option3, MODE_PRIVATE).getString("mean", "");
        Button p3a = (Button) findViewById(R.id.p3a);
        Button p3b = (Button) findViewById(R.id.p3b);
        Button p3c = (Button) findViewById(R.id.p3c);
        View.OnClickListener p3_correct = new View.OnClickListener() {
            public void onClick(View v) {
                continue_good();
            }
        };
        View.OnClickListener p3_wrong = new View.OnClickListener() {
            public void onClick(View v) {
                continue_bad();
            }
        };
        // Math.random()*6+1 lies in [1,7), so the cast gives 1 to 6, one value for each ordering
        // of a, b and c; for example, 4 places case_a on p3c.
        choose_rightanswer = (int) (Math.random() * 6 + 1);
        if (choose_rightanswer == 1) {
            p3a.setText(case_a);
            p3b.setText(case_b);
            p3c.setText(case_c);
            p3a.setOnClickListener(p3_correct);
            p3b.setOnClickListener(p3_wrong);
            p3c.setOnClickListener(p3_wrong);
        } else if (choose_rightanswer == 2) {
            p3a.setText(case_a);
            p3b.setText(case_c);
            p3c.setText(case_b);
            p3a.setOnClickListener(p3_correct);
            p3b.setOnClickListener(p3_wrong);
            p3c.setOnClickListener(p3_wrong);
        } else if (choose_rightanswer == 3) {
            p3a.setText(case_b);
            p3b.setText(case_a);
            p3c.setText(case_c);
            p3a.setOnClickListener(p3_wrong);
            p3b.setOnClickListener(p3_correct);
            p3c.setOnClickListener(p3_wrong);
        } else if (choose_rightanswer == 4) {
            p3a.setText(case_b);
            p3b.setText(case_c);
            p3c.setText(case_a);
            p3a.setOnClickListener(p3_wrong);
            p3b.setOnClickListener(p3_wrong);
            p3c.setOnClickListener(p3_correct);
        } else if (choose_rightanswer == 5) {
            p3a.setText(case_c);
            p3b.setText(case_a);
            p3c.setText(case_b);
            p3a.setOnClickListener(p3_wrong);
            p3b.setOnClickListener(p3_correct);
            p3c.setOnClickListener(p3_wrong);
        } else if (choose_rightanswer == 6) {
            p3a.setText(case_c);
            p3b.setText(case_b);
            p3c.setText(case_a);
            p3a.setOnClickListener(p3_wrong);
            p3b.setOnClickListener(p3_wrong);
            p3c.setOnClickListener(p3_correct);
        }
    }

    /**
     * Clears and enables the spelling field before loading. plus 0 reloads the stored slot, and
     * plus 1 moves to the next.
     */
    public void dataget(int plus) {
        EditText p2b1 = (EditText) findViewById(R.id.ten_p2b1);
        p2b1.setText("");
        p2b1.setEnabled(true);
        load_word(plus);
    }

    /**
     * Loads the word at slot nownum+plus, stores that slot and sets up the quiz for it. When the
     * slot passes todaynum, it ends the day instead.
     */
    public void load_word(int plus) {
        // With recitemode 1, the default, every home-screen widget of the wid provider is switched
        // to a prompt pointing back to the app, and widstore records learninginapp = 1.
        int recitemode = getSharedPreferences("desclick",MODE_PRIVATE).getInt("recitemode",1);
        if (recitemode==1) {
            ComponentName widget = new ComponentName(this, wid.class);
            RemoteViews wordView = new RemoteViews(getPackageName(), R.layout.wid);
            wordView.setTextViewText(R.id.appwidget_text, "学习");
            wordView.setTextViewText(R.id.ybt,"Study");
            wordView.setTextViewText(R.id.ybyb,"您刚刚在APP中进行了学习，\n点击在桌面上继续学习");
            wordView.setViewVisibility(R.id.widclick,View.VISIBLE);
            wordView.setViewVisibility(R.id.widclick2,View.GONE);
            wordView.setViewVisibility(R.id.control2,View.GONE);
            AppWidgetManager.getInstance(this).updateAppWidget(widget, wordView);
            Editor clean4 = getSharedPreferences("widstore", MODE_PRIVATE).edit();
            clean4.putInt("learninginapp",1);
            clean4.apply();
        }
        // todaywordsnum is the day's word total used for progress, todaynum the last filled slot
        // and nownum the current one.
        SharedPreferences saveword = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int readed_wordsnum = saveword.getInt("todaywordsnum", 0);
        int todaywordnum = saveword.getInt("todaynum", 1);
        int nownum = saveword.getInt("nownum", 1);
        // For example, a stored nownum of 7 with plus 1 loads slot 8. If todaynum is 7, slot 8 is
        // past the end and the day finishes.
        nownum = nownum + plus;
        int wordhaoma2;
        if (cikuaname.equals("")) {
            new Toast_TEXT(this, "错误啦:词库读取出错", 0);
            finish();
        } else if (todaywordnum < nownum) {
            // The slot past the end is stored, so finish_if_done knows the last word was answered.
            saveword.edit().putInt("nownum", nownum).apply();
            finish();
            new Toast_TEXT(this, R.string.ten_toast_finish, 0);
            // The main screen's static views are set to the finished state and show the day's
            // total todaywordsnum.
            MainActivity.mainheadline2.setText("今日目标已完成");
            MainActivity.mainheadline2.setVisibility(View.VISIBLE);
            MainActivity.readybtnrelative.setVisibility(View.VISIBLE);
            MainActivity.readybtnm1.setVisibility(View.GONE);
            MainActivity.readybtnm2.setVisibility(View.VISIBLE);
            MainActivity.index_topbar_startbtn_text1.setVisibility(View.GONE);
            MainActivity.index_topbar_startbtn_text2.setVisibility(View.VISIBLE);
            MainActivity.spv3_dailyword_title.setText("今日已背");
            MainActivity.spv3_dailyword_num.setText(readed_wordsnum + "");
        } else {
            wordhaoma2 = saveword.getInt("today" + nownum, 0);
            System.out.println(">>>>>>>>>>>>>>> (LEARNING) GET WORD NUM from "+nownum+" = "+wordhaoma2);
            SharedPreferences readed = getSharedPreferences("ciku_" + cikuaname + wordhaoma2, MODE_PRIVATE);
            int begin_xuehui = readed.getInt("xuehui", 0);
            String CikuaWord = readed.getString("word", "");
            String CikuaYb = readed.getString("yb", "");
            String CikuaMean = readed.getString("mean", "");
            // From here wordhaoma and currentWord refer to the new word, and the grade methods and
            // govoice act on it.
            wordhaoma = wordhaoma2;
            currentWord = CikuaWord;
            // nownum is stored before randomtime because, for a word at level 0, randomtime calls
            // start_learn, which reads the slot from preferences.
            Editor nownum_edit = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE).edit();
            nownum_edit.putInt("nownum", nownum);
            nownum_edit.apply();
            // Kept for level3_nopronounce, which may run later from govoice's background check.
            huibuhui_sql = begin_xuehui;
            randomtime(begin_xuehui);
            TextView text1 = (TextView) findViewById(R.id.word_p1);
            TextView text3 = (TextView) findViewById(R.id.word_p3);
            // In spelling (pattern 2) the word and yb are not written, so the screen does not show
            // the answer; nowwordpa and nowwordyb keep them for showword.
            if (pat != 2) {
                text1.setText(CikuaWord);
                text3.setText(CikuaWord);
                nowwordpa = CikuaWord;
            } else {
                nowwordpa = CikuaWord;
            }
            TextView text4 = (TextView) findViewById(R.id.yb_p1);
            TextView text5 = (TextView) findViewById(R.id.yb_p3);
            if (pat != 2) {
                text4.setText(CikuaYb);
                text5.setText(CikuaYb);
                nowwordyb = CikuaYb;
            } else {
                nowwordyb = CikuaYb;
            }
            TextView text6 = (TextView) findViewById(R.id.mean_p1);
            TextView text7 = (TextView) findViewById(R.id.mean_p2);
            text6.setText(CikuaMean);
            text7.setText(CikuaMean);
            nowwordmean = CikuaMean;
            // The meaning starts covered, and tapping lookcn reveals lookcn_content.
            lookcn.setVisibility(View.VISIBLE);
            lookcn_content.setVisibility(View.GONE);
            // govoice also starts the audio check that may replace spelling with another pattern.
            govoice();
            // The zero check avoids a division by zero. Otherwise progress is the share of
            // todaywordsnum already done: with 20 words, todaynum 25 and nownum 10, (20 - 15) *
            // 100 / 20 = 25.
            if (readed_wordsnum == 0) {
                skbProgress.setProgress(0);
            } else {
                int skbProgress_num = (readed_wordsnum - (todaywordnum - nownum)) * 100 / readed_wordsnum;
                skbProgress.setProgress(skbProgress_num);
            }
            update_index_num();
        }
    }

    /**
     * Closes the screen once the stored slot has passed todaynum, as load_word ends the day, so a
     * last word left unanswered is asked again.
     */
    public void finish_if_done() {
        SharedPreferences saveword = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int todaynum = saveword.getInt("todaynum", 0);
        int nownum = saveword.getInt("nownum", 1);
        if (todaynum<nownum) {
            new Toast_TEXT(this, R.string.ten_toast_finish, 0);
            finish();
        }
    }

    /**
     * Counts the slots left including the current one, as todaynum - nownum + 1 (3 for todaynum 12
     * and nownum 10). It writes that count into MainActivity's static headline and into its
     * counter as "left/todaywordsnum".
     */
    public void update_index_num() {
        SharedPreferences check_nownum1 = getSharedPreferences("today_" + cikuaname, MODE_PRIVATE);
        int todaynum = check_nownum1.getInt("todaynum", 0);
        int nownum = check_nownum1.getInt("nownum", 0);
        int is_left = todaynum - nownum + 1;
        int todaywordsnum = check_nownum1.getInt("todaywordsnum", 0);
        MainActivity.mainheadline2.setText("剩余 "+is_left+" 词");
        MainActivity.mainheadline2.setVisibility(View.VISIBLE);
        MainActivity.spv3_dailyword_title.setText("今日剩余");
        MainActivity.spv3_dailyword_num.setText(is_left+"/"+todaywordsnum);
    }

    /**
     * Back is consumed and only closes the screen, as the top back button does.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Plays the current word from the dict.youdao.com voice service and, in parallel, checks
     * whether that audio URL answers 200. Nothing happens for a null or empty word. The usuk
     * setting picks the variant: 0 sends no type and any other value adds type=2. The word is
     * URL-encoded, so a phrase with spaces becomes one query value.
     */
    public void govoice() {
        // The word is captured now so the later check can tell whether the screen has moved on to
        // another word.
        final String start_word = currentWord;
        if (start_word!=null) {
            if (!start_word.equals("")) {
                Uri uri;
                SharedPreferences UsUk_sql = getSharedPreferences("usuk", MODE_PRIVATE);
                int UsUk = UsUk_sql.getInt("usuk", 0);
                if (UsUk == 0) {
                    uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(start_word));
                } else {
                    uri = Uri.parse("http://dict.youdao.com/dictvoice?audio=" + Uri.encode(start_word) + "&type=2");
                }
                // A new player is made on each call. prepareAsync loads the audio off the UI
                // thread, and onPrepared starts playback once it is ready.
                final MediaPlayer mp = new MediaPlayer();
                try {
                    mp.setDataSource(this, uri);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // This check is a separate request on a thread of its own and does not affect
                // playback. It only decides whether level3_nopronounce runs, while the word is
                // still the one on screen.
                final String voiceurl = String.valueOf(uri);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean remotable = checkExternalFileExists(voiceurl);
                        if (!remotable) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (start_word.equals(currentWord)) {
                                        level3_nopronounce();
                                    }
                                }
                            });
                        }
                    }
                }).start();
                mp.setLooping(false);
                mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mp.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mp) {
                        mp.start();
                    }
                });
                // The player is released when playback ends or fails.
                mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            try {
                                mp.release();
                                mp.reset();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }

                        }
                    }
                });
                mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        if (mp != null) {
                            try {
                                mp.release();
                                mp.reset();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                        return false;
                    }
                });
                mp.prepareAsync();
            }
        }
    }

    /**
     * Writes the word and its yb, which are left unwritten while spelling is planned, for the
     * pattern that takes spelling's place.
     */
    private void showword() {
        ((TextView) findViewById(R.id.word_p1)).setText(nowwordpa);
        ((TextView) findViewById(R.id.word_p3)).setText(nowwordpa);
        ((TextView) findViewById(R.id.yb_p1)).setText(nowwordyb);
        ((TextView) findViewById(R.id.yb_p3)).setText(nowwordyb);
    }

    /**
     * Runs from govoice when the audio URL does not answer 200. A word at level 3 or more, whose
     * spelling pattern hides the word, is revealed by showword and switched to the three-way
     * choice, or to pattern 1 for a bank under 10 words. no_pinxie_boolean is not set, so only
     * this word is affected.
     */
    public void level3_nopronounce() {
        if (huibuhui_sql>=3) {
            System.out.println(">>>>>>>>>>>>>>> NO PRONOUNCIATION - level3");
            showword();
            SharedPreferences saveword = getSharedPreferences("ten3500", MODE_PRIVATE);
            String cikuaname3 = saveword.getString("nowtitle", "");
            SharedPreferences cikuasize_sql = getSharedPreferences("ciku_" + cikuaname3, MODE_PRIVATE);
            int cikuasize = cikuasize_sql.getInt("cikuasize", 0);
            if (cikuasize < 10) {
                pat=1;
                bottompattern1.setVisibility(View.VISIBLE);
                bottompattern2 = (LinearLayout) findViewById(R.id.bottompattern2);
                bottompattern2.setVisibility(View.GONE);
                bottompattern3 = (LinearLayout) findViewById(R.id.bottompattern3);
                bottompattern3.setVisibility(View.GONE);
            } else {
                pat=3;
                bottompattern1.setVisibility(View.GONE);
                bottompattern2 = (LinearLayout) findViewById(R.id.bottompattern2);
                bottompattern2.setVisibility(View.GONE);
                bottompattern3 = (LinearLayout) findViewById(R.id.bottompattern3);
                bottompattern3.setVisibility(View.VISIBLE);
                // For example, in a bank of 10 words, word 8 is within 3 of the end and gets 7 and
                // 6.
                if (wordhaoma<=3) {
                    prepare_choose(wordhaoma, wordhaoma + 1, wordhaoma + 2);
                } else if (cikuasize-wordhaoma<=3) {
                    prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma - 2);
                } else {
                    double a = Math.random() * 4 + 1;
                    int b = (int) a;
                    if (b == 1) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 1);
                    } else if (b == 2) {
                        prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 1);
                    } else if (b == 3) {
                        prepare_choose(wordhaoma, wordhaoma - 1, wordhaoma + 2);
                    } else if (b == 4) {
                        prepare_choose(wordhaoma, wordhaoma - 2, wordhaoma + 2);
                    }
                }
            }
        } else {
            System.out.println(">>>>>>>>>>>>>>> NO PRONOUNCIATION - not level3");
        }
    }

    /**
     * Adds one to the app-wide mistake count kept in "app_wrongtime" under the lowercased word, so
     * the same word in any bank shares one count. A word's first mistake takes it from the default
     * 0 to 1.
     */
    public void addwrongtime(int wordhaoma_forwrong) {
        int readed = getSharedPreferences("app_wrongtime", MODE_PRIVATE).
                getInt(getSharedPreferences("ciku_" + cikuaname + wordhaoma_forwrong, MODE_PRIVATE).
                                getString("word", "").
                                toLowerCase()
                        , 0);
        readed = readed + 1;
        Editor clean6 = getSharedPreferences("app_wrongtime", MODE_PRIVATE).edit();
        clean6.putInt(getSharedPreferences("ciku_" + cikuaname + wordhaoma_forwrong, MODE_PRIVATE).
                getString("word", "").
                toLowerCase(), readed);
        clean6.apply();
    }

    /**
     * Appends the word number to today's pass list in "dayrecord_"+bank. Entries are 1-based: with
     * todaypass_size 4, the number goes into todaypass_5 and the size becomes 5. Entries are word
     * numbers rather than text, so they refer to words of this bank only.
     */
    public void addpasstime(int wordhaoma_forpass) {
        int readed = getSharedPreferences("dayrecord_" + cikuaname, MODE_PRIVATE).getInt("todaypass_size", 0);
        Editor clean6 = getSharedPreferences("dayrecord_" + cikuaname, MODE_PRIVATE).edit();
        clean6.putInt("todaypass_" + (readed + 1), wordhaoma_forpass);
        clean6.putInt("todaypass_size", readed + 1);
        clean6.apply();
    }

    /**
     * Makes a blocking HTTP request on the calling thread, which govoice starts for it. It returns
     * true only for a 200 response and false for any other code or any IOException, including a
     * malformed URL.
     */
    public boolean checkExternalFileExists(String urlString)
    {
        HttpURLConnection con;
        boolean flag = false;
        try
        {
            con = (HttpURLConnection) (new URL(urlString).openConnection());
            int responseCode = con.getResponseCode();
            // Only the status code is needed, so the connection is closed right after reading it.
            con.disconnect();

            if (responseCode == HttpURLConnection.HTTP_OK)
            {
                flag = true;
            }
        }
        catch (FileNotFoundException e)
        {
            flag = false;
        }
        catch (MalformedURLException e)
        {
            flag = false;
        }
        catch (IOException e)
        {
            flag = false;
        }
        return flag;
    }

}
