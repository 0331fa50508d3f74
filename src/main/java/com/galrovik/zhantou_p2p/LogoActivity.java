/*
 * Splash screen that shows the logo full screen for two seconds. It then opens GestureActivity
 * when the saved isgesture flag is set and LoginActivity otherwise, finishing itself so that Back
 * does not return to it.
 */
package com.galrovik.zhantou_p2p;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

public class LogoActivity extends Activity {

    /*LOGO*/
    private ImageView logoImage;
    private boolean isGesture;

    SharedPreferences preferences;

    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        logoImage = new ImageView(this);
        logoImage.setImageResource(R.drawable.logo);
        logoImage.setScaleType(ScaleType.FIT_XY);
        setContentView(logoImage);
        preferences = getSharedPreferences("com.galrovik.zhantou_p2p_preferences",
                MODE_PRIVATE);
        // The flag defaults to false, so a first launch with no saved preferences goes to
        // LoginActivity.
        isGesture = preferences.getBoolean("isgesture", false);
        // Message 0 is delivered 2000 ms later, and since the flag was read before the delay, the
        // route uses its value at launch.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 0) {
                    if (isGesture) {
                        startActivity(new Intent(LogoActivity.this,
                                GestureActivity.class));
                    } else {
                        startActivity(new Intent(LogoActivity.this,
                                LoginActivity.class));
                    }
                    finish();
                }
            }

        }.sendEmptyMessageDelayed(0, 2000);

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent)
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false without calling the superclass skips Activity's own onKeyDown handling
        // while the splash is shown.
        return false;
    }
}
