/*
 * Builds a daily check-in card, renders it to an image and saves that image to the device gallery,
 * all inside onCreate. It fills the card from three preference files: the user's nickname and
 * level, the current word set's title and name, and today's word, learn and review counts stored
 * in a file named from that title. After requesting storage access it checks read permission.
 * Without it the screen shows a message and closes; with it the card layout becomes a bitmap that
 * is written under the public Pictures folder and handed to the media scanner. The loading
 * indicator held by MainActivity is shown at the start and hidden on both paths before the
 * activity finishes.
 */
package com.brinotia.study.dertastudy;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;

import com.brinotia.study.dertastudy.PLUGIN.BgModel;
import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;
import com.vipul.hp_hp.library.Layout_to_Image;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class Daka extends AppCompatActivity {
    // Storage Permissions variables
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    /**
     * Both verify methods request this whole array under REQUEST_EXTERNAL_STORAGE, whichever
     * single permission they found missing.
     */
    private static String[] PERMISSIONS_STORAGE = {
            //permission list
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daka);

        // Lets the card draw behind the system bars while keeping a stable layout.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        MainActivity.jiazaicircle.setVisibility(View.VISIBLE);  // show loading

        // Pinned to GMT+08 so the printed date doesn't follow the device zone; for example 23:30
        // UTC already prints the next calendar day.
        SimpleDateFormat df = new SimpleDateFormat("yyyy - MM - dd");//设置日期格式
        df.setTimeZone(TimeZone.getTimeZone("GMT+08"));
        String date = df.format(new Date());// new Date()为获取当前系统时间


        SharedPreferences userpref=getSharedPreferences("user",MODE_PRIVATE);
        int lv=userpref.getInt("lv",0);
        String user=userpref.getString("nickname","");

        SharedPreferences ten=getSharedPreferences("ten3500",MODE_PRIVATE);
        String cikuatitle=ten.getString("nowtitle","");
        String cikuaname=ten.getString("nowbei","");


        // The per-day counts live in a preferences file named after the current word set title, so
        // each set keeps its own counts; missing values show as 0.
        SharedPreferences today=getSharedPreferences("today_"+cikuatitle,MODE_PRIVATE);
        final int number=today.getInt("todaywordsnum",0);
        final int learn=today.getInt("todaylearnnum",0);
        final int review=today.getInt("todayreviewnum",0);


        Typeface typeface=Typeface.createFromAsset(getAssets(), "font/run.ttf");  // font typeface
        Typeface typeface2=Typeface.createFromAsset(getAssets(), "font/run.ttf");  // font typeface

        TextView daydate=(TextView)findViewById(R.id.daydate);
        TextView dayusername=(TextView)findViewById(R.id.dayusername);
        TextView daycikuaname=(TextView)findViewById(R.id.daycikuaname);
        ImageView dayuserlv=(ImageView)findViewById(R.id.dayuserlv);


        // The threshold is inclusive: level 69 shows levelimg_2, level 68 shows ten3, and a
        // missing level reads as 0 and also gets ten3.
        if(lv>=69){
            dayusername.setText(""+user);
            dayuserlv.setImageResource(R.mipmap.levelimg_2);
        }else{
            dayusername.setText(""+user);
            dayuserlv.setImageResource(R.mipmap.ten3);
        }

        daydate.setText(""+date);
        daydate.setTypeface(typeface);
        daycikuaname.setText(""+cikuaname);


        ImageView bg=(ImageView)findViewById(R.id.index_bg);
        new BgModel(this,bg);

        TextView dayl=(TextView)findViewById(R.id.learnnum);
        dayl.setText("" + learn);
        dayl.setTypeface(typeface2);

        TextView dayr=(TextView)findViewById(R.id.reviewnum);
        dayr.setText(""+review);
        dayr.setTypeface(typeface2);

        TextView dayn=(TextView)findViewById(R.id.daynum);
        dayn.setText(""+number);
        dayn.setTypeface(typeface2);




        // Check if we have read or write permission
        verifyStoragePermissions1(Daka.this);
        // The requests are asynchronous and the read check below runs at once without waiting for
        // the user's answer, so when access isn't already granted this screen shows a message and
        // closes, and the card is produced only on a later visit after access was given.
        verifyStoragePermissions2(Daka.this);

        if(checkPermissionREAD_EXTERNAL_STORAGE(this) == false){       // permission failed
            new Toast_TEXT(Daka.this,"\u68c0\u67e5\u5b58\u50a8\u7a7a\u95f4\u8bfb\u53d6\u6743\u9650\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5",Toast.LENGTH_SHORT);
            MainActivity.jiazaicircle.setVisibility(View.GONE);  // hide loading

            finish(); // return
        }else{                                                  // permission okay

            RelativeLayout layout = (RelativeLayout)findViewById(R.id.savepicroot);

            // convert view to bitmap
            Layout_to_Image layout_to_image = new Layout_to_Image(Daka.this, layout);
            // The card root is captured as it stands now; the same bitmap is shown in saveimg and
            // then written to storage.
            Bitmap bitmap = layout_to_image.convert_layout();

            ImageView saveimg=(ImageView)findViewById(R.id.saveimg);
            saveimg.setImageBitmap(bitmap);

            // Save bitmap to gallery
            saveBitMap(Daka.this, bitmap);

            System.out.println(">>>>>>>>>>>>>>>>>>>>OK PRINT");


            MainActivity.jiazaicircle.setVisibility(View.GONE);  // hide loading
            // finish runs right after the save call returns, so the gallery scan and its success
            // message may complete after the activity has closed.
            finish(); // return
        }

    }

    // Save Bitmap To Gallery
    private File saveBitMap(Context context, Bitmap bitmap) {
        // Writes the bitmap into a "Tovorca" folder under the shared Pictures directory, creating
        // it first if needed, and returns the new file, or null after showing a message with error
        // code 4 when the folder can't be made or 1 to 3 when the write fails.
        File pictureFileDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Tovorca");

        if (!pictureFileDir.exists()) {
            boolean isDirectoryCreated = pictureFileDir.mkdirs();
            if(!isDirectoryCreated) {
                System.out.println(">>>>>>>>>>>>>>>>>>> Can't create directory to save the image");
                new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u51fa\u9519\u5566\uff0c\u9519\u8bef\u4ee3\u7801:4\n"+"\u8bf7\u8d4b\u4e88\u6743\u9650\u540e\u91cd\u8bd5",Toast.LENGTH_LONG);
                return null;
            }
        }
        System.out.println(">>>>>>>>>>>>>>>>>>>Check point 1.");
        // Named by the current time in milliseconds; two saves within the same millisecond resolve
        // to one path and the later write replaces the earlier file.
        String filename = pictureFileDir.getPath() +File.separator+ System.currentTimeMillis()+".jpg";
        File pictureFile = new File(filename);

        try {
            System.out.println(">>>>>>>>>>>>>>>>>>>Check point 2.");
            pictureFile.createNewFile();
            FileOutputStream oStream = new FileOutputStream(pictureFile);
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream);
            oStream.flush();
            oStream.close();
            System.out.println(">>>>>>>>>>>>>>>>>>>Check point 3.");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            System.out.println(">>>>>>>>>>>>>>>>>>> There was an issue finding the image.");
            new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u51fa\u9519\u5566\uff0c\u9519\u8bef\u4ee3\u7801:1",Toast.LENGTH_SHORT);
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            System.out.println(">>>>>>>>>>>>>>>>>>> There was an issue saving the image.");
            new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u51fa\u9519\u5566\uff0c\u9519\u8bef\u4ee3\u7801:2",Toast.LENGTH_SHORT);
            return null;
        } catch (Exception e){
            e.printStackTrace();
            System.out.println(">>>>>>>>>>>>>>>>>>> There was an issue saving the image.");
            new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u51fa\u9519\u5566\uff0c\u9519\u8bef\u4ee3\u7801:3",Toast.LENGTH_SHORT);
            return null;
        }
        // Only reached when every write step finished without throwing, since each catch returns
        // null first.
        scanGallery(context, pictureFile.getAbsolutePath());
        return pictureFile;
    }

    // Update Gallery
    private void scanGallery(Context cntx, String path) {
        // Asks the media scanner to index one path so the image appears in gallery apps; the scan
        // completes asynchronously and failures to start it show error code 6.
        try {
            System.out.println(">>>>>>>>>>>>>>>>>>>Check point 4.");
            MediaScannerConnection.scanFile(Daka.this,new String[] { path },
                    null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String p, Uri u){
                            System.out.println(">>>>>>>>>>>>>>>>>>>> CHECK POINT - SCAN SUCCESSFULLY");
                            // The completion callback may arrive on a thread other than the main
                            // one, so the message is posted back to the UI thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u6210\u529f\uff0c\u5df2\u4fdd\u5b58\u81f3\u60a8\u7684\u56fe\u5e93",Toast.LENGTH_SHORT);
                                }
                            });
                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            System.out.println(">>>>>>>>>>>>>>>>>>>> There was an issue scanning gallery.");
            new Toast_TEXT(Daka.this,"\u751f\u6210\u6253\u5361\u56fe\u7247\u51fa\u9519\u5566\uff0c\u9519\u8bef\u4ee3\u7801:6",Toast.LENGTH_SHORT);
        }
    }

    // Check READ permission is okay or not
    public boolean checkPermissionREAD_EXTERNAL_STORAGE(
            final Context context)
    {
        // Returns true without checking below API 23 (M), where storage permissions are granted at
        // install time; from M on it reports the live grant state and shows a message when read
        // access is missing.
        int currentAPIVersion = Build.VERSION.SDK_INT;
        if(currentAPIVersion>=Build.VERSION_CODES.M)
        {
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            {
                System.out.println(">>>>>>>>>>>>>>> CHECK POINT - STORAGE PERMISSION WRONG");
                new Toast_TEXT(Daka.this,"\u6743\u9650\u4e0d\u5b58\u5728\uff0c\u8bf7\u8d4b\u4e88\u5854\u8bcd\u8bfb\u53d6\u5b58\u50a8\u7a7a\u95f4\u7684\u6743\u9650",Toast.LENGTH_SHORT);
                return false;
            }
            else
            {
                System.out.println(">>>>>>>>>>>>>>> CHECK POINT - STORAGE PERMISSION OKAY");
                return true;
            }
        }else
        {
            System.out.println(">>>>>>>>>>>>>>> CHECK POINT - STORAGE PERMISSION OKAY");
            return true;
        }
    }

    // Check and request the storage permissions - 1. READ
    public static void verifyStoragePermissions1(Activity activity) {
        // Requests both storage permissions when read access is missing; any exception from the
        // check or request is printed and otherwise ignored.
        try{
            // Check if we have read permission
            int permission1 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE);
            if (permission1 != PackageManager.PERMISSION_GRANTED) {        // Failed
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Check and request the storage permissions - 2. WRITE
    public static void verifyStoragePermissions2(Activity activity) {
        // Same as the read variant, but triggered by missing write access.
        try{
            // Check if we have write permission
            int permission2 = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission2 != PackageManager.PERMISSION_GRANTED) {         // Failed
                // We don't have permission so prompt the user
                ActivityCompat.requestPermissions(activity,PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
