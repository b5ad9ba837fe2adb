/*
 * Contact screen: the back button finishes the activity, and the join-group row passes a fixed key
 * to joinQQGroup, which opens QQ's group-join link through a custom-scheme intent.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

public class usus_contactus extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usus_contactus);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        ImageButton setbackbtn=(ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        RelativeLayout joinqqgroup= (RelativeLayout) findViewById(R.id.contactus_joinqqgroup);
        joinqqgroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinQQGroup("YOUR_QQ_GROUP_KEY");
            }
        });

    }
    /**
     * Appends key unencoded to the end of a URI whose url parameter is already percent-encoded.
     * startActivity throws when no installed app handles the mqqopensdkapi scheme. Any exception
     * becomes a toast and a false result, while true only means the intent was handed off.
     */
    public boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D" + key));
        try {
            startActivity(intent);
            return true;
        } catch (Exception e) {
            new Toast_TEXT(this,"哎呀，检测不到QQ或TIM诶",0);
            return false;
        }
    }
}
