/*
 * Shows a static help page: onCreate sets the layout, draws it full-screen under a translucent
 * light status bar, and wires the top back button so it closes the page.
 */
package com.brinotia.study.dertastudy;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

/**
 * The help centre page, opened from fm: it only lays out its content, and its back button closes
 * it.
 */
public class freecoin extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_freecoin);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing only this activity returns the user to whichever screen started it,
                // here the me tab.
                finish();
            }
        });
    }
}
