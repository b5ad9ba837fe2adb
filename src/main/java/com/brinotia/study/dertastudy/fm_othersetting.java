/*
 * Shows the "other settings" screen: a back button, a row that opens the background settings, and
 * a row that repairs the current word list. The repair row first asks for confirmation, then
 * fixcikua reads the current list's name and size from preferences and hands them to cikuashare.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

public class fm_othersetting extends AppCompatActivity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fm_othersetting);
        // Lets the layout draw under the status bar and uses dark status icons on a translucent
        // bar.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton imageButton = (ImageButton)findViewById(R.id.setbackbtn);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout fm_bg = (RelativeLayout)findViewById(R.id.othersetting_bgset);
        fm_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(fm_othersetting.this, IndexBgSet.class);
                startActivity(intent);
            }
        });
        RelativeLayout fm_fixcikua = (RelativeLayout)findViewById(R.id.othersetting_repaircikua);
        fm_fixcikua.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(fm_othersetting.this);
                dialog.setTitle("修复词库");
                dialog.setMessage("您正在准备修复当前词库，确认继续吗？");
                dialog.setCancelable(true);
                // Only the confirm button calls fixcikua; cancel or tapping outside just closes
                // the dialog.
                dialog.setPositiveButton("确认继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        fixcikua();
                    }
                });

                dialog.setNegativeButton("取消", null);
                dialog.create().show();

            }
        });
    }

    public void fixcikua(){
        // The current list name comes from "nowtitle" in "ten3500" and picks the "ciku_"-prefixed
        // preference file, whose "cikuasize" defaults to 0 if missing.
        SharedPreferences sp = getSharedPreferences("ten3500",MODE_PRIVATE);
        String nowtitlename = sp.getString("nowtitle","");
        SharedPreferences ciku = getSharedPreferences("ciku_"+nowtitlename,MODE_PRIVATE);
        int cikuasize = ciku.getInt("cikuasize",0);
        Intent intent = new Intent(fm_othersetting.this, cikuashare.class);
        intent.putExtra("cikuaname",nowtitlename);
        intent.putExtra("cikuacname",sp.getString("nowbei",""));
        intent.putExtra("cikuasize",cikuasize);
        // cikuashare receives the name, the display name, the size and entrytype 1.
        intent.putExtra("entrytype",1);
        startActivity(intent);
    }
}
