/*
 * Presents three background cards in a ViewPager and records the user's choice. setpattern writes
 * a plain pattern straight to the "indexbg" preferences, while the picture choice first goes
 * through the system content picker. onActivityResult then copies the chosen image into app
 * storage, and only after that stores pattern 3 with the copy's path. Both paths end in showbg,
 * which redraws the background and confirms with a toast.
 */
package com.brinotia.study.dertastudy;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;
import com.brinotia.study.dertastudy.cardview.CardItem;
import com.brinotia.study.dertastudy.cardview.CardPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The home background chooser, opened from fm_othersetting: one card each for the default, the
 * shallow and a picture background. The choice is stored in the "indexbg" preferences that
 * BgModel reads; a picked picture is copied into the app's files and its path stored there.
 */
public class IndexBgSet extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_bg_set);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        // A translucent status bar lets the layout draw beneath it, matching the fullscreen layout
        // flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        ImageButton setbackbtn = (ImageButton) findViewById(R.id.setbackbtn);
        setbackbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        CardPagerAdapter cardAdapter = new CardPagerAdapter(this);
        // Cards show in the order they are added: default, shallow, picture.
        cardAdapter.addCardItem(new CardItem(R.string.indexbg_default));
        cardAdapter.addCardItem(new CardItem(R.string.indexbg_shallow));
        cardAdapter.addCardItem(new CardItem(R.string.indexbg_picture));
        ViewPager viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPager.setAdapter(cardAdapter);
    }

    /** Stores the pattern BgModel reads; 3 is stored only once the user has picked a picture. */
    public void setpattern(int pattern) {
        if (pattern == 3) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request code 3 is the one onActivityResult matches; the preferences are not touched
            // until an image comes back.
            startActivityForResult(intent, 3);
        } else {
            SharedPreferences.Editor editor = getSharedPreferences("indexbg", MODE_PRIVATE).edit();
            editor.putInt("pattern", pattern);
            editor.apply();
            showbg();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without data, falls through and leaves the stored pattern
        // as it was.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
            // One fixed file name, so each new pick overwrites the previous copy rather than
            // adding files.
            File file = new File(getFilesDir(), "indexbg");
            // Try-with-resources closes both streams, even when reading or writing throws.
            try (InputStream in = getContentResolver().openInputStream(data.getData());
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                // read returns -1 at the end of the stream, so copying stops there; the image
                // moves 8 KB at a time and is never held whole in memory.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                new Toast_TEXT(this, "读取图片失败，请重新选择", 0);
                // Returning before the preferences are written keeps the earlier pattern and path
                // in force.
                return;
            }
            SharedPreferences.Editor editor = getSharedPreferences("indexbg", MODE_PRIVATE).edit();
            editor.putInt("pattern", 3);
            // The path of the private copy is stored, so the background is read from the app's own
            // file rather than from the picked content URI.
            editor.putString("indexbg", file.getPath());
            editor.apply();
            showbg();
        }
    }

    /** Redraws the home background, which FP keeps in FP.indexbg. */
    private void showbg() {
        // With no home background to redraw, only the toast runs; the saved preference still
        // applies when BgModel next reads it.
        if (FP.indexbg != null) {
            new BgModel(this, FP.indexbg);
        }
        new Toast_TEXT(this, "首页背景已更换", 0);
    }
}
