/*
 * Lets a signed-in user replace their password in the Bmob "Users" table. onCreate reads a login
 * flag, the stored password and the row id from the "user" preferences. The button handler checks
 * the typed old password against that stored copy, then sends an update for that row id. The
 * static ok flag blocks another submission while an update is pending or after it succeeded, and a
 * success also rewrites the stored copy so later checks compare with the new password.
 * checkUsername is a separate lookup that reports whether a username is taken and records the
 * outcome in chong2.
 */
package com.brinotia.study.dertastudy;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.util.List;

public class Changepw extends AppCompatActivity {
    /**
     * Static, so these values outlive one screen and are shared by every instance in the process;
     * ok stays 1 from the moment an update is sent until it fails, and chong2 holds the last
     * checkUsername result (1 free, 2 taken).
     */
    static int chong,chong2,lon,ok;
    static String chong3,oldpassword,oid;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_changepw);
        // Bmob must be initialized before the update or query calls below use this context.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Resets the shared submit flag so a newly opened screen accepts one submission even if an
        // earlier instance left it at 1.
        ok=0;

        ImageButton back=(ImageButton)findViewById(R.id.setbackbtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Changepw.this.finish();
            }
        });

        final Typeface typeface = Typeface.createFromAsset(getAssets(), "font/run.ttf");
        TextView logintext=(TextView)findViewById(R.id.logintext);
        final EditText oldpass=(EditText)findViewById(R.id.oldpass);
        final EditText password1=(EditText)findViewById(R.id.password);
        final EditText password2=(EditText)findViewById(R.id.password2);
        oldpass.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password1.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        password2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        oldpass.setTypeface(typeface);
        password1.setTypeface(typeface);
        password2.setTypeface(typeface);
        logintext.setTypeface(typeface);

        SharedPreferences sp=this.getSharedPreferences("user", MODE_PRIVATE);
        // Defaults to 0 when never stored, which makes the old-password check below fail for every
        // input.
        final int lon=sp.getInt("lon",0);
        oldpassword=sp.getString("PP","");
        oid=sp.getString("oid","");


        Button loginbtn=(Button)findViewById(R.id.login2);
        loginbtn.setTypeface(typeface);
        loginbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String op=oldpass.getText().toString();
                String p1=password1.getText().toString();
                String p2=password2.getText().toString();

                // The confirm field isn't tested for empty here, but an empty confirm with a
                // non-empty new password still fails the equality test further down.
                if(op.equals("")||p1.equals("")){
                    new Toast_TEXT(Changepw.this,"\u5fc5\u586b\u9879\u76ee\u672a\u5b8c\u6574",Toast.LENGTH_SHORT);
                }else{
                    // Both conditions are required: with a stored password "abc" and lon 1, typing
                    // "abc" passes, while the same text with lon 0 shows the wrong-old-password
                    // message.
                    if(op.equals(oldpassword)&&lon==1){
                        if(ok==1){
                            new Toast_TEXT(Changepw.this,"\u60a8\u5df2\u7ecf\u63d0\u4ea4\u8fc7\u5566",Toast.LENGTH_SHORT);
                        }else{
                            if(p1.equals(p2)){
                                // Set before the asynchronous update starts, so a second tap
                                // during the request gets the already-submitted message instead of
                                // sending another update.
                                ok=1;
                                // A fresh object carrying only the new password; update targets
                                // the existing row whose object id is oid.
                                Users user=new Users();
                                user.setPassword(p1);
                                user.update(Changepw.this, oid,new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        // later look-ups by username and password read PP
                                        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                                        editor.putString("PP", p1);
                                        editor.apply();
                                        // The dialog is cancelable, but only its button finishes
                                        // the activity; dismissing it another way leaves the
                                        // screen open with ok still 1, so further taps only repeat
                                        // the already-submitted message.
                                        AlertDialog.Builder dialog = new AlertDialog.Builder(Changepw.this);
                                        dialog.setTitle("\u5b8c\u6210");
                                        dialog.setMessage("\u606d\u559c\u60a8\uff0c\u5df2\u5b8c\u6210\u5bc6\u7801\u4fee\u6539\u3002");
                                        dialog.setCancelable(true);
                                        dialog.setNegativeButton("\u77e5\u9053\u5566", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                finish();
                                            }
                                        });
                                        dialog.create().show();
                                    }
                                    @Override
                                    public void onFailure(int arg0, String arg1) {
                                        // allow another attempt after a failed update
                                        ok=0;
                                        new Toast_TEXT(Changepw.this,"Oops\uff0c\u5931\u8d25\u5566\uff0c\u91cd\u65b0\u8bd5\u8bd5\u5427",Toast.LENGTH_SHORT);
                                    }
                                });
                            }else{
                                new Toast_TEXT(Changepw.this,"\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4\uff0c\u8bf7\u91cd\u8bd5",Toast.LENGTH_SHORT);
                            }
                        }
                    }else{
                        new Toast_TEXT(Changepw.this,"\u65e7\u5bc6\u7801\u9519\u8bef\u5566",Toast.LENGTH_SHORT);
                    }
                }
            }
        });

    }


    /**
     * Runs an asynchronous query for rows whose Username column equals the argument and reports
     * the outcome through a message and chong2; nothing is returned to the caller.
     */
    public void checkUsername(String username) {

        BmobQuery<Users> query = new BmobQuery<Users>();
        query.addWhereEqualTo("Username", username);
        // Caps the result at 10 rows, so the count shown in the taken message never exceeds 10
        // even when more rows match.
        query.setLimit(10);    //设置每页多少条数据
        query.findObjects(this, new FindListener<Users>() {
            @Override
            public void onSuccess(List<Users> list) {
                if(list.size()==0){
                    chong2=1;
                    new Toast_TEXT(Changepw.this,"\u6b64id\u53ef\u7528\uff0c\u518d\u6b21\u70b9\u51fb\u4ee5\u6ce8\u518c",Toast.LENGTH_SHORT);
                }else{
                    chong2=2;
                    new Toast_TEXT(Changepw.this,"\u6b64id\u5df2\u88ab"+list.size()+"\u4eba\u6ce8\u518c\uff0c\u6362\u4e00\u4e2a\u5427",Toast.LENGTH_SHORT);
                }

            }

            @Override
            public void onError(int i, String s) {
                // Shows the server-supplied error text as is.
                new Toast_TEXT(Changepw.this,""+s,Toast.LENGTH_SHORT);
            }

            public void onFailure(BmobException e) {
                new Toast_TEXT(Changepw.this,"\u51fa\u9519\u5566",Toast.LENGTH_SHORT);
            }
        });
    }

    /**
     * Back closes the screen directly and returns true so the key is consumed; other keys get the
     * default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    /**
     * Bmob record type whose constructor pins it to the "Users" table; only setters are provided,
     * and this screen sets just the password.
     */
    public static class Users extends BmobObject {
        private String Username;
        private String Password;
        private String Nickname;
        private String QQnum;
        private String Mailnum;
        private Integer QQ;
        private Integer Check;
        private String Level;
        private String Coin;
        public Users(){
            this.setTableName("Users");
        }
        public void setUserName(String user){
            this.Username=user;
        }
        public void setPassword(String password){
            this.Password=password;
        }
        public void setNickName(String nickname){
            this.Nickname=nickname;
        }
        public void setQQNum(String qq){
            this.QQnum=qq;
        }
        public void setMailNum(String mail){
            this.Mailnum=mail;
        }
        public void setCheck(int str){this.Check=str;}
        public void setLevel(String str){this.Level=str;}
        public void setCoin(String str){this.Coin=str;}
        public void setQQ(int str){this.QQ=str;}

    }



}
