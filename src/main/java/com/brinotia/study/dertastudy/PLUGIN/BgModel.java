/*
 * Sets an ImageView's background bitmap from a pattern number stored in the "indexbg" preferences,
 * all inside the constructor, so creating the object is the whole job. Pattern 2 and any unknown
 * value load bundled images, while pattern 3 loads a user file path.
 */
package com.brinotia.study.dertastudy.PLUGIN;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;
import android.widget.Toast;

import com.brinotia.study.dertastudy.R;

public class BgModel {
    public BgModel(Context context, ImageView indexbg){
        SharedPreferences sp = context.getSharedPreferences("indexbg", Context.MODE_PRIVATE);
        // A missing key defaults to 2, so with nothing stored the bg_sun image is used.
        int pattern = sp.getInt("pattern", 2);

        if(pattern == 2){
            BitmapFactory.Options options = new BitmapFactory.Options();
            // ARGB_4444 stores two bytes per pixel instead of the four of ARGB_8888, halving
            // memory for this full-screen image.
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            indexbg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_sun,options));
        }else if(pattern == 3){
            String path = sp.getString("indexbg","666");
            if(path.equals("666")) {
                new Toast_TEXT(context,"自定义背景出错，请重新设置",Toast.LENGTH_SHORT);
            }else {
                indexbg.setImageBitmap(BitmapFactory.decodeFile(path));
            }
        }else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = Bitmap.Config.ARGB_4444;
            indexbg.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.mipmap.bg_light,options));
        }
    }
}
