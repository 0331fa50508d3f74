/*
 * Gesture-unlock screen. onCreate loads the saved id, password hash and gesture from shared
 * preferences and falls back to LoginActivity when any of them is missing. A pattern drawn on
 * GesturesPasswordView reaches onSelected. That method hashes patterns of four or more points with
 * MD5 and sends them through globalData.httpServer.loginGesture, with this activity as listener.
 * onHttpResult then saves the returned user and opens MainActivity, counts down wrong attempts, or
 * returns to login.
 */
package com.galrovik.zhantou_p2p;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;
import com.galrovik.zhantou_p2p.http.HttpServer;
import com.galrovik.zhantou_p2p.utils.StringUtil;
import com.galrovik.zhantou_p2p.view.GesturesPasswordView;

public class GestureActivity extends BaseActivity implements View.OnClickListener ,GesturesPasswordView.OnSelectedListener , HttpServer.OnHttpResultListener{
    private TextView name;
    private TextView textMsg;
    private String id;
    private String pwd;
    private String gesture;
    private GesturesPasswordView gesturesPasswordView;
    private boolean ret;
    private GlobalData globalData;
    private SharedPreferences preferences;
    private String text;

    private String textLogMsg;

    /**
     * Counts the wrong attempts left. Each wrong-gesture reply lowers it, and the fifth wrong
     * pattern takes it from 1 to 0, which triggers the lockout.
     */
    private int gestureTime = 5;
    /**
     * Message 0 disables the gesture view, 1 shows textLogMsg, 2 toasts it and shows it, and 4
     * opens LoginActivity. The handler is created on the main thread with the activity, so each
     * message is handled there whichever thread onHttpResult runs on.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                gesturesPasswordView.setEnabled(false);
            }else if(msg.what == 1){
                textMsg.setText(textLogMsg);
            }else if(msg.what == 2){
                globalData.context.toastMsg(textLogMsg);
                textMsg.setText(textLogMsg);
            }else if(msg.what == 4){
                gotoLogin();
            }
        }
    };
    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_gesture);
        globalData = GlobalData.getInstance();
        name = (TextView) findViewById(R.id.text_id);
        textMsg = (TextView) findViewById(R.id.text_msg);
        gesturesPasswordView = (GesturesPasswordView) findViewById(R.id.gesture);
        gesturesPasswordView.setOnSelectedListener(this);
        findViewById(R.id.text_forget).setOnClickListener(this);
        findViewById(R.id.text_other).setOnClickListener(this);
        // This is the same preferences file that LogoActivity reads the isgesture flag from.
        preferences = getSharedPreferences("com.galrovik.zhantou_p2p_preferences", MODE_PRIVATE);
        id = preferences.getString("id", null);
        pwd = preferences.getString("pwd", null);
        gesture = preferences.getString("gesture", null);
        // Without any one of these values the gesture cannot be checked, so the user is sent to
        // the password login.
        if (id == null || pwd == null || gesture == null) {
            gotoLogin();
        }
        name.setText(id);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_forget:
            case R.id.text_other:
                gotoLogin();
                break;
            default:
                break;
        }
    }
    /* (non-Javadoc)
     * @see com.galrovik.zhantou_p2p.view.GesturesPasswordView.OnSelectedListener#onSelected(int[], int)
     */
    @Override
    public boolean onSelected(int[] password, int count) {
        // A pattern of three or fewer points is rejected locally and no request is sent, while
        // four points or more go to the server.
        if (count <= 3) {
            text = getString(R.string.text_gesture_short);
            textMsg.setText(text);
            ret = false;
        }else {
            String gestureString = StringUtil.gestureNumberToString(password, count);
            String gestureMD5 = StringUtil.MD5(gestureString);
            textMsg.setText("登陆中...");
            globalData.context.showWaitingDialog();
            globalData.httpServer.loginGesture(id, gestureMD5, this);
            ret = true;
        }
        return ret;
    }

    @Override
    public void onHttpResult(HttpResult result) {
        globalData.context.dismissWaitingDialog();
        int code = result.getCode();
        if (code == HttpResult.RESULT_SUCCEED) {       //登录成功
            // The same listener also receives the reply to changeGesture from stopGesture, and
            // this type check keeps a successful reply to that call from logging in.
            if (result.getRequestType() == HttpServer.REQUEST_TYPE_LOGINGESTURE) {
                globalData.user.setPasswordMd5(pwd);
                globalData.user.setData(result.getData());
                // The stored values are rewritten from the user object and committed synchronously
                // before the switch to MainActivity, so the next launch sees them.
                SharedPreferences.Editor editor = preferences.edit();
                editor.putString("id", globalData.user.getId());
                editor.putString("pwd", globalData.user.getPasswordMd5());
                editor.putString("gesture", globalData.user.getGesture());
                editor.putBoolean("isgesture", globalData.user.isGesture());
                editor.commit();
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        } else if (code == HttpResult.PATTERNCODEISFALSE) {      //手势密码错误
            gestureTime--;
            textLogMsg = result.getCodeInfo();
            textLogMsg = getResources().getString(R.string.text_gesture_error) + "," + getString(R.string.text_gesture_time, gestureTime);
            handler.sendEmptyMessage(1);
            // After the last allowed attempt the view is disabled and the gesture is switched off
            // locally and on the server. The user is then sent to login, with the handler running
            // messages 0 and 4 in that order.
            if (gestureTime <= 0) {
                globalData.context.toastMsg("错误次数太多请用用户id登陆");
                handler.sendEmptyMessage(0);
                stopGesture();
                handler.sendEmptyMessageDelayed(4,0);
            }
        } else if (code == HttpResult.PATTERNCODEISCLOSE) {
            textLogMsg = result.getCodeInfo();
            handler.sendEmptyMessage(2);
            // Clearing isgesture makes LogoActivity open LoginActivity on the next launch.
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("isgesture", false);
            editor.commit();
            handler.sendEmptyMessageDelayed(4,0);
        } else {                      //其他错误
            String msg = result.getCodeInfo();
            if(msg != null && msg.length() > 0){
                globalData.context.toastMsg(msg);
            } else {
                globalData.context.toastHttpCode(code);
            }
            // Any other failure restores the full attempt count and re-enables drawing.
            gestureTime = 5;
            globalData.context.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    textMsg.setText("登陆中失败，请重新输入手势密码");
                    gesturesPasswordView.setEnabled(true);
                }
            });
        }
    }

    /**
     * No fragments are hosted here, so the three navigation hooks from BaseActivity do nothing.
     */
    @Override
    public void backFragment(int currentFragmentId) {

    }

    @Override
    public void gotoFragment(int fragmentId) {

    }

    @Override
    public void setCurrentFragment(int currentFragmentId) {

    }
    /**
     * Finishing here keeps Back from returning to the gesture screen.
     */
    private void gotoLogin(){
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * 设置手势为关闭状态
     */
    private void stopGesture(){
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isgesture", false);
        editor.commit();
        // The value sent is the MD5 of the user id joined to the stored password hash, passed with
        // an empty string and false.
        String newMD5 = StringUtil.MD5(id+pwd);
        globalData.httpServer.changeGesture(id, newMD5,"", false, this);
    }
}
