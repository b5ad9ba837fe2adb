/*
 * Binds a phone number to the signed-in account in two steps. The send button first asks the Users
 * table whether the number is already taken; if not, it requests an SMS code and reveals the code
 * field. The confirm button submits that code. The SMS event handler, registered in onCreate and
 * unregistered in onDestroy, moves each result onto the main thread; on a match it writes the
 * number into the account row named by the cached object id and caches the number locally. Three
 * flags coordinate the steps: ok blocks a second submit, check_inprogress blocks confirming during
 * a server call, and cellphone_confirm stays "none" until a code matches.
 */
package com.brinotia.study.dertastudy;

import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobObject;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.UpdateListener;
import cn.smssdk.EventHandler;
import cn.smssdk.SMSSDK;

import com.brinotia.study.dertastudy.PLUGIN.Toast_TEXT;

import java.lang.reflect.UndeclaredThrowableException;
import java.util.List;

public class User_linkphone extends AppCompatActivity {

    static int lon;
    /**
     * Becomes 1 when a code is submitted and returns to 0 when the SMS service reports either
     * outcome; being static, it is shared by every instance of this screen.
     */
    static int ok;

    private EditText cellphone_input;
    private EditText code_input;

    private String user_username;
    private String user_oid;
    private String user_cellphone;

    /**
     * Holds "none" until a code matches, then the verified number; it goes back to "none" when the
     * number is already bound, the code is wrong or the database update fails.
     */
    private String cellphone_confirm;

    /**
     * True while the Users lookup or the account update is outstanding; the confirm button refuses
     * to act while it is set.
     */
    private boolean check_inprogress;

    /**
     * Kept in a field so onDestroy can unregister the same handler object that preparesmscode
     * registered.
     */
    private EventHandler eventHandler;

/**
 * Maps a row of the Users table, which the constructor selects through setTableName; Check and QQ
 * are Integer wrappers, so any that are never set stay null rather than 0, and this file only ever
 * calls setCellphone.
 */
public class User extends BmobObject{
    private String Password;
    private String Username;
    private String Nickname;
    private String QQnum;
    private String Mailnum;
    private String Cellphone;
    private Integer Check;
    private String Level;
    private String Coin;
    private Integer QQ;
    public User(){
        this.setTableName("Users");
    }
    public void setUserName(String username){
        this.Username = username;
    }
    public void setPassword(String password){
        this.Password = password;
    }
    public void setNickName(String nickname){
        this.Nickname = nickname;
    }
    public void setQQNum(String qqnum){
        this.QQnum = qqnum;
    }
    public void setMailNum(String mailnum){
        this.Mailnum = mailnum;
    }
    public void setCellphone(String cellphone){
        this.Cellphone = cellphone;
    }
    public void setCheck(int check){
        this.Check = check;
    }
    public void setLevel(String level){
        this.Level = level;
    }
    public void setCoin(String coin){
        this.Coin = coin;
    }
    public void setQQ(int QQ){
        this.QQ = QQ;
    }
}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_linkphone);

        // Must run before the query in check_cellphone and the update in the SMS handler.
        Bmob.initialize(this, "YOUR_BMOB_APPLICATION_ID");
        this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // ok is static, so it is reset here; otherwise a 1 left by an earlier instance would make
        // confirm answer "already submitted".
        ok = 0;
        check_inprogress = false;
        cellphone_confirm = "none";

        //register短信验证
        preparesmscode();

        ((ImageButton) findViewById(R.id.setbackbtn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User_linkphone.this.finish();
            }
        });


        // Reads the cached account; missing keys become empty strings, and user_oid later selects
        // the row to update.
        SharedPreferences pref = getSharedPreferences("user", MODE_PRIVATE);
        user_username = pref.getString("username", "");
        user_oid = pref.getString("oid", "");
        user_cellphone = pref.getString("cellphone", "");

        // finish() does not return from onCreate, so the views below are still set up before the
        // screen closes.
        if (!user_cellphone.equals("")){
            new Toast_TEXT(this, "该账号已绑定手机号",Toast.LENGTH_SHORT);
            finish();
        }

        TextView currentid = (TextView) findViewById(R.id.linkphone_current_id);
        currentid.setText(user_username);
        currentid.setTypeface(Typeface.createFromAsset(getAssets(), "font/run.ttf"));

        this.cellphone_input = (EditText) findViewById(R.id.cellphone_input);
        this.code_input = (EditText) findViewById(R.id.cellphone_code);

        Typeface tf = Typeface.createFromAsset(getAssets(), "font/hind.ttf");
        this.cellphone_input.setTypeface(tf);
        this.code_input.setTypeface(tf);

        // Hidden until the SMS service confirms that a code was sent.
        code_input.setVisibility(View.GONE);

        cellphone_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });

        code_input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
            }
        });


        CardView cellphone_btn = (CardView) findViewById(R.id.register_cellphonebtn);
        cellphone_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Sends only while no number is verified; the raw text goes to the lookup with no
                // format check here.
                if (cellphone_confirm.equals("none")){
                    String cellphonenum = User_linkphone.this.cellphone_input.getText().toString();
                    check_cellphone(cellphonenum);
                }
                else {
                    new Toast_TEXT(User_linkphone.this, "手机号已验证成功，无需再次发送",Toast.LENGTH_SHORT);
                }
            }
        });

        CardView linkphone_confirm = (CardView) findViewById(R.id.register_confirmbtn);
        linkphone_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!check_inprogress){
                    if (ok == 1){
                        new Toast_TEXT(User_linkphone.this, "您已经提交过啦",Toast.LENGTH_SHORT);
                    }
                    else{
                        // Set before the submit so repeated taps during the SMS round trip are
                        // refused; both submit outcomes in the handler reset it to 0.
                        ok = 1;
                        //submit to server
                        SMSSDK.submitVerificationCode("86", cellphone_input.getText().toString(), code_input.getText().toString());
                        // The number field is locked because the match branch reads the number
                        // again from this field, not from the text that was submitted.
                        cellphone_input.setFocusable(false);
                    }
                }
                else{
                    new Toast_TEXT(User_linkphone.this, "服务器还在通信中，耐心点儿~",Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /**
     * Asks for at most one Users row whose Cellphone equals the number, since only existence
     * matters; an empty result sends the SMS and any hit clears the input. Both callbacks clear
     * check_inprogress.
     */
    public void check_cellphone(final String cellphonenum){
        check_inprogress = true;
        BmobQuery<StartPage.Users> userBmobQuery = new BmobQuery<>();
        userBmobQuery.addWhereEqualTo("Cellphone", cellphonenum);
        userBmobQuery.setLimit(1);
        userBmobQuery.findObjects(this, new FindListener<StartPage.Users>() {
            @Override
            public void onSuccess(List<StartPage.Users> list) {
                // For example, a number already stored on another account returns one row, so no
                // code is sent.
                if (list.size() != 0) {
                    cellphone_input.setText("");
                    cellphone_confirm = "none";
                    new Toast_TEXT(User_linkphone.this, "此手机号已被绑定，换一个吧", Toast.LENGTH_SHORT);
                }
                else{
                    sendsmscode(cellphonenum);
                }
                check_inprogress = false;

            }

            @Override
            public void onError(int i, String s) {
                new Toast_TEXT(User_linkphone.this, ""+s, Toast.LENGTH_SHORT);
                check_inprogress = false;
            }
        });
    }

    /**
     * 监听返回键--关闭当前页面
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
     * Builds the SMS result handler; each callback copies event, result and data into a Message
     * and sends it to a Handler on the main looper, so the toasts and view changes run on the UI
     * thread.
     */
    public void preparesmscode(){

        eventHandler = new EventHandler(){
            @Override
            public void afterEvent(int event, int result, Object data) {
                Message msg = new Message();
                msg.arg1 = event;
                msg.arg2 = result;
                msg.obj = data;
                new Handler(Looper.getMainLooper(), new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message msg) {
                        int event = msg.arg1;
                        int result = msg.arg2;
                        Object data = msg.obj;
                        // When sending a code fails, data is cast to Throwable and its stack trace
                        // is printed.
                        if (event == SMSSDK.EVENT_GET_VERIFICATION_CODE) {
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                new Toast_TEXT(User_linkphone.this, "验证码发送成功，请注意查收", Toast.LENGTH_SHORT);
                                code_input.setVisibility(View.VISIBLE);

                            } else {

                                new Toast_TEXT(User_linkphone.this, "验证码发送失败，请检查拼写，或过一会儿再试", Toast.LENGTH_SHORT);
                                ((Throwable) data).printStackTrace();

                            }
                        } else if (event == SMSSDK.EVENT_SUBMIT_VERIFICATION_CODE) {
                            // On a match, both fields are locked, the number is recorded and
                            // check_inprogress is raised so confirm stays blocked during the
                            // update.
                            if (result == SMSSDK.RESULT_COMPLETE) {
                                ok = 0;

                                new Toast_TEXT(User_linkphone.this, "验证码匹配通过", Toast.LENGTH_SHORT);
                                cellphone_input.setFocusable(false);
                                code_input.setFocusable(false);
                                cellphone_confirm = cellphone_input.getText().toString();

                                check_inprogress = true;
                                //update DB
                                final User user = new User();
                                user.setCellphone(cellphone_confirm);
                                // Updates the row whose object id was cached as "oid" at startup.
                                user.update(User_linkphone.this, user_oid, new UpdateListener() {
                                    @Override
                                    public void onSuccess() {
                                        new Toast_TEXT(User_linkphone.this, "绑定成功", Toast.LENGTH_SHORT);
                                        // finish() does not stop this callback, so the number is
                                        // still cached below; apply() writes it asynchronously.
                                        finish();
                                        //更新全局变量
                                        SharedPreferences.Editor editor = getSharedPreferences("user", MODE_PRIVATE).edit();
                                        editor.putString("cellphone", cellphone_confirm);
                                        editor.apply();

                                    }

                                    @Override
                                    public void onFailure(int i, String s) {
                                        new Toast_TEXT(User_linkphone.this, "绑定数据提交失败，请重试", Toast.LENGTH_SHORT);
                                        // Undoes the match state so the user can edit and confirm
                                        // again.
                                        check_inprogress = false;
                                        cellphone_input.setFocusableInTouchMode(true);
                                        code_input.setFocusableInTouchMode(true);
                                        cellphone_confirm = "none";
                                    }
                                });

                            } else {
                                // On a wrong code, submission is reopened, the number becomes
                                // editable again and the code field is cleared for another try.
                                ok = 0;

                                new Toast_TEXT(User_linkphone.this, "验证码匹配错误", Toast.LENGTH_SHORT);
                                cellphone_input.setFocusableInTouchMode(true);
                                code_input.setText("");
                                cellphone_confirm = "none";

                                ((Throwable) data).printStackTrace();
                            }
                        }
                        return false;
                    }
                }).sendMessage(msg);
            }

        };

        SMSSDK.registerEventHandler(eventHandler);

    }

    /**
     * Requests a code for the number under country code 86; the result arrives through the handler
     * that preparesmscode registered.
     */
    public void sendsmscode(String cellphone){
        //get code
        SMSSDK.getVerificationCode("86", cellphone);


    }

    /**
     * For an UndeclaredThrowableException, returns the wrapped cause's message, or null when there
     * is no cause; for any other throwable, returns its own message.
     */
    public static String getMessage(Throwable throwable) {
        if(throwable instanceof UndeclaredThrowableException) {
            Throwable cause = ((UndeclaredThrowableException) throwable).getUndeclaredThrowable();
            return cause != null ? cause.getMessage() : null;
        } else {
            return throwable.getMessage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the handler so SMS results no longer reach this destroyed activity.
        SMSSDK.unregisterEventHandler(eventHandler);
    }
}
