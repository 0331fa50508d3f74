/*
 * Shared base for the app's activities. onCreate builds a progress dialog that cannot be cancelled
 * and publishes the activity into the GlobalData singleton, so other code reaches its dialog and
 * toast helpers through globalData.context. The toast helpers post to the UI thread, and
 * toastHttpCode maps generic HttpResult codes to messages. Subclasses supply fragment navigation
 * through the three abstract int-id methods.
 */
package com.galrovik.zhantou_p2p;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.http.HttpResult;

public abstract class BaseActivity extends FragmentActivity {

    private Dialog waitingDialog;
    protected int currentFragmentId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is built once per instance, and setCancelable(false) keeps it on screen until
        // dismissWaitingDialog is called.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(this, R.style.CustomDialog);
            waitingDialog.setContentView(new ProgressBar(this));
            waitingDialog.setCancelable(false);
        }
        // Each activity that is created overwrites this, so it points at the most recently created
        // one.
        GlobalData.getInstance().context = this;
    }

    public void showWaitingDialog() {
        // Showing is skipped while the activity is finishing, since its window is going away.
        if (!isFinishing()) {
            waitingDialog.show();
        }
    }

    public void dismissWaitingDialog() {
        waitingDialog.dismiss();
    }

    public void toastMsg(int msgId) {
        String msg = getString(msgId);
        toastMsg(msg);
    }

    public void toastMsg(final String msg) {
        // Posted to the UI thread so that callers on any thread can use it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a toast for the generic HTTP result codes:
     * 1 parser error, 2 network error, 0 succeed, 3 result none.
     * @param code
     */
    public void toastHttpCode(int code) {
        String msg = null;
        if (code == HttpResult.RESULT_PARSER_ERROR) {
            msg = getString(R.string.msg_parser_error);
        } else if (code == HttpResult.RESULT_NETWORK_ERROR) {
            msg = getString(R.string.msg_network_error);
        } else if (code == HttpResult.RESULT_SUCCEED) {
            msg = "Http succeed!";
        } else if (code == HttpResult.RESULT_NONE) {
            msg = "Http result none!";
        }

        // Codes other than the four listed leave msg null and show nothing.
        if (msg != null) {
            toastMsg(msg);
        }
    }

    public void backFragment() {
        // Pops the top back-stack entry asynchronously, and changes nothing when the stack is
        // empty.
        FragmentManager fm = getSupportFragmentManager();
        fm.popBackStack();
    }

    public abstract void setCurrentFragment(int currentFragmentId);
    public abstract void gotoFragment(int fragmentId);
    public abstract void backFragment(int currentFragmentId);
}
