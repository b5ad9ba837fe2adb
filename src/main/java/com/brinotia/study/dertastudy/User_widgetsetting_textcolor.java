/*
 * Lets the user pick one of four text colours for the home-screen widget. Each option stores a
 * code under "txcolor" in the "desclick" preferences: 0 white, 1 black, 2 gold, 3 green. It then
 * builds a RemoteViews from the widget layout, sets that colour on seven of its text views and
 * pushes it to the wid provider before closing. The four handlers differ only in the code and the
 * colour resource they use.
 */
package com.brinotia.study.dertastudy;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import xml.wid;

public class User_widgetsetting_textcolor extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_widgetsetting_textcolor);

        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        // Lays the content out behind a translucent status bar with dark status icons.
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // White option, stored as code 0.
        RelativeLayout white = (RelativeLayout) findViewById(R.id.widget_textcolor_white);
        white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is saved with apply() before the widget is redrawn, so the code
                // persists even though the redraw below only changes what is on screen now.
                SharedPreferences.Editor editor = getSharedPreferences("desclick", MODE_PRIVATE).edit();
                editor.putInt("txcolor", 0);
                editor.apply();
                new Toast_TEXT(User_widgetsetting_textcolor.this, "已设置为白色", Toast.LENGTH_SHORT);
                // A fresh RemoteViews from the widget layout, so it carries these colour calls on
                // top of the layout's own defaults.
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.wid);
                ComponentName componentName = new ComponentName(User_widgetsetting_textcolor.this, wid.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting_textcolor.this);

                // The same seven view ids are recoloured in every option: the main text, ybt,
                // ybyb, widlogobj1 and widclick3 to widclick5.
                views.setTextColor(R.id.appwidget_text,getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.ybt,getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.ybyb,getResources().getColor(R.color.widwhite));

                views.setTextColor(R.id.widlogobj1,getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick3,getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick4,getResources().getColor(R.color.widwhite));
                views.setTextColor(R.id.widclick5,getResources().getColor(R.color.widwhite));

                // Updating by ComponentName applies these views to every placed instance of the
                // wid provider at once.
                appWidgetManager.updateAppWidget(componentName, views);

                // Closes the picker as soon as the widget has been updated.
                User_widgetsetting_textcolor.this.finish();
            }
        });

        // Black option, stored as code 1 and drawn with the widblack colour.
        RelativeLayout black = (RelativeLayout) findViewById(R.id.widget_textcolor_black);
        black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("desclick", MODE_PRIVATE).edit();
                editor.putInt("txcolor", 1);
                editor.apply();
                new Toast_TEXT(User_widgetsetting_textcolor.this, "已设置为黑色", Toast.LENGTH_SHORT);
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.wid);
                ComponentName componentName = new ComponentName(User_widgetsetting_textcolor.this, wid.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting_textcolor.this);

                views.setTextColor(R.id.appwidget_text,getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.ybt,getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.ybyb,getResources().getColor(R.color.widblack));

                views.setTextColor(R.id.widlogobj1,getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick3,getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick4,getResources().getColor(R.color.widblack));
                views.setTextColor(R.id.widclick5,getResources().getColor(R.color.widblack));

                appWidgetManager.updateAppWidget(componentName, views);

                User_widgetsetting_textcolor.this.finish();
            }
        });

        // Gold option, stored as code 2; it uses the widyellow colour resource.
        RelativeLayout gold = (RelativeLayout) findViewById(R.id.widget_textcolor_gold);
        gold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("desclick", MODE_PRIVATE).edit();
                editor.putInt("txcolor", 2);
                editor.apply();
                new Toast_TEXT(User_widgetsetting_textcolor.this, "已设置为金色", Toast.LENGTH_SHORT);
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.wid);
                ComponentName componentName = new ComponentName(User_widgetsetting_textcolor.this, wid.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting_textcolor.this);

                views.setTextColor(R.id.appwidget_text,getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.ybt,getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.ybyb,getResources().getColor(R.color.widyellow));

                views.setTextColor(R.id.widlogobj1,getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick3,getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick4,getResources().getColor(R.color.widyellow));
                views.setTextColor(R.id.widclick5,getResources().getColor(R.color.widyellow));

                appWidgetManager.updateAppWidget(componentName, views);

                User_widgetsetting_textcolor.this.finish();
            }
        });

        // Green option, stored as code 3 and drawn with widgreen.
        RelativeLayout green = (RelativeLayout) findViewById(R.id.widget_textcolor_green);
        green.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences.Editor editor = getSharedPreferences("desclick", MODE_PRIVATE).edit();
                editor.putInt("txcolor", 3);
                editor.apply();
                new Toast_TEXT(User_widgetsetting_textcolor.this, "已设置为绿色", Toast.LENGTH_SHORT);
                RemoteViews views = new RemoteViews(getPackageName(), R.layout.wid);
                ComponentName componentName = new ComponentName(User_widgetsetting_textcolor.this, wid.class);
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(User_widgetsetting_textcolor.this);

                views.setTextColor(R.id.appwidget_text,getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.ybt,getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.ybyb,getResources().getColor(R.color.widgreen));

                views.setTextColor(R.id.widlogobj1,getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick3,getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick4,getResources().getColor(R.color.widgreen));
                views.setTextColor(R.id.widclick5,getResources().getColor(R.color.widgreen));

                // Pushes the green views to all instances, the same way as the other options.
                appWidgetManager.updateAppWidget(componentName, views);

                User_widgetsetting_textcolor.this.finish();
            }
        });
    }
}
