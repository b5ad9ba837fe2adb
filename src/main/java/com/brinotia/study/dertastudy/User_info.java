/*
 * Shows the signed-in user's profile from the private "user" SharedPreferences file, and lets the
 * user copy the ID or nickname, open the password screen, edit the bio or log out. onCreate fills
 * the views once from the stored username, nickname and bio, then wires one click handler per row.
 * The copy handlers and the logout handler re-read preferences when they run, so they act on
 * whatever is stored at that moment. Bio edits go through changeBio, which updates the remote
 * StartPage.Users record first and writes the new bio to preferences and the screen only in its
 * success callback. Logout overwrites the stored profile keys and hands control back to StartPage.
 */
package com.brinotia.study.dertastudy;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

public class User_info extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_info);

        //沉浸式全透明状态栏
        View decor = getWindow().getDecorView();
        // Lets the layout draw under the status bar and asks for dark status icons, so a light
        // page stays readable; the translucent flag below makes the bar itself see-through.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        //控制返回按钮
        ImageButton backbtn =  findViewById(R.id.setbackbtn);
        backbtn.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // Missing keys fall back to empty strings here, so with no stored profile the ID and
        // nickname rows render blank instead of failing.
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        sp.getInt("lv",0);

        String usernickname = sp.getString("nickname","");
        String userusername = sp.getString("username","");
        String userbio = sp.getString("bio","");

        ImageView useravatar = findViewById(R.id.userinfo_avatar_img);
        useravatar.setImageResource(R.mipmap.default_avatar);

        TextView userid = findViewById(R.id.userinfo_id_text);
        userid.setText("" + userusername);

        TextView nicknameText = findViewById(R.id.userinfo_nickname_text);
        nicknameText.setText("" + usernickname);

        TextView bioText = findViewById(R.id.userinfo_bio_text);
        // An empty bio, which is also what an absent key yields, shows a fixed placeholder
        // sentence instead of an empty row.
        if (userbio.equals("")){
            bioText.setText("没有个人签名的人莫得灵魂");
        }else{
            bioText.setText("" + userbio);
        }

        RelativeLayout userinfo_avatar = findViewById(R.id.userinfo_avatar);
        userinfo_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the avatar only shows a notice; the image stays the default mipmap set
                // above.
                new Toast_TEXT(User_info.this, "头像暂不支持修改",0);
            }
        });

        RelativeLayout userinfo_id = findViewById(R.id.userinfo_id);
        userinfo_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Toast_TEXT(User_info.this, "ID已复制到剪切板",0);

                // Reads the username again at tap time instead of reusing the onCreate local, so
                // the clipboard gets the value stored when the row is tapped.
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                String userusername = sp.getString("username","");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // "Label" is only the clip's description; the text that gets pasted is the
                // username.
                ClipData clip = ClipData.newPlainText("Label", "" + userusername);
                clipboard.setPrimaryClip(clip);
            }
        });

        RelativeLayout userinfo_nickname  = findViewById(R.id.userinfo_nickname);
        userinfo_nickname.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Toast_TEXT(User_info.this, "昵称已复制到剪切板",0);

                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                String usernickname = sp.getString("nickname","");

                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Label", "" + usernickname);
                clipboard.setPrimaryClip(clip);
            }
        });

        RelativeLayout userinfo_password  = findViewById(R.id.userinfo_password);
        userinfo_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userinfo_tochangepw = new Intent(User_info.this,Changepw.class);
                startActivity(userinfo_tochangepw);
            }
        });

        RelativeLayout userinfo_bio = findViewById(R.id.userinfo_bio);
        userinfo_bio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Declared final so the positive-button callback can read it after the dialog
                // closes; the field starts empty, not prefilled with the current bio.
                final EditText et = new EditText(User_info.this);
                et.setBackgroundResource(R.drawable.tbbg_startpage_inputbg);
                et.setGravity(Gravity.CENTER);

                new AlertDialog.Builder(User_info.this).setTitle("设置个人签名")
                        .setMessage("设置一个个人签名吧，别太长啦！") //内容
                        .setView(et)
                        .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                String str = et.getText().toString();

                                // The text is passed on unchanged, including an empty string;
                                // nothing here checks its length.
                                changeBio(str);
                            }
                        })//设置确定按钮
                        .setNegativeButton("取消", null)
                        .show();//在按键响应事件中显示此对话框
            }
        });

        RelativeLayout userinfo_logout  = findViewById(R.id.userinfo_logout);
        userinfo_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(User_info.this);
                builder.setTitle("退出登录");
                builder.setMessage("你真的要退出登录吗");
                // Back or a tap outside dismisses the dialog with no change, just like the cancel
                // button.
                builder.setCancelable(true);
                builder.setPositiveButton("确认",new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Overwrites each profile key with an empty or zero value. "coin" is
                        // written as the string "0" while "lon" and "lv" are ints, so readers must
                        // use the matching getter type.
                        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                        SharedPreferences.Editor editor = sp.edit();
                        editor.putInt("lon",0);
                        editor.putString("username","");
                        editor.putString("oid","");
                        editor.putString("bio","");
                        editor.putString("PP","");
                        editor.putString("coin", "0");
                        editor.putString("nickname","");
                        editor.putString("gender","");
                        editor.putInt("lv",0);
                        // apply() updates the in-memory values at once and saves to disk later, so
                        // StartPage, started next, already reads the cleared profile.
                        editor.apply();

                        Intent toStartPage = new Intent(User_info.this,StartPage.class);
                        startActivity(toStartPage);
                        // Finishing after starting StartPage removes this screen from the back
                        // stack, so Back cannot return to the logged-out profile.
                        finish();

                        if (FP.fp_context != null){
                            FP.fp_context.finish();//结束上一个活动
                        }

                        new Toast_TEXT(User_info.this, "退出成功",0);
                    }
                });
                builder.setNegativeButton("取消",null);
                builder.create().show();
            }
        });
    }
    /**
     * Sends only the new bio to the server, using the stored "oid" as the record passed to
     * update(). Local state changes only in onSuccess. For example, entering "hi" stores "hi"
     * under "bio" and shows it, while a failure leaves the old bio in both places.
     */
    public void changeBio(final String bio) {
        SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
        String oid = sp.getString("oid","");

        StartPage.Users user = new StartPage.Users();
        user.setBio(""+bio);
        user.update(this, oid, new UpdateListener() {
            @Override
            public void onSuccess() {
                SharedPreferences sp = getSharedPreferences("user", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                // Caching the bio only after the server confirms keeps the preferences in step
                // with the remote record.
                editor.putString("bio",bio);
                editor.apply();

                // onCreate filled this view only once, so it is refreshed here directly.
                TextView userbio = findViewById(R.id.userinfo_bio_text);
                userbio.setText(""+bio);

                fm.fm_bio.setText(""+bio);

                new Toast_TEXT(User_info.this,"设置成功",0);
            }
            @Override
            public void onFailure(int code, String msg) {
                // On failure nothing local changes, and neither code nor msg reaches the user.
                new Toast_TEXT(User_info.this,"设置失败，重新试试吧",0);
            }
        });
    }
}
