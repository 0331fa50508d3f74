/*
 * Hosts the login, password-reset and registration screens as fragments swapped in R.id.container.
 * Callers ask for a screen by passing one of the int constants to gotoFragment. setCurrentFragment
 * stores the id of the visible screen, which gotoFragment reads to choose the animation when
 * switching between login and register. The ACTIVITY_MAIN id leaves this activity for MainActivity
 * instead of showing a fragment.
 */
package com.galrovik.zhantou_p2p;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.galrovik.zhantou_p2p.fragment.HFTXCreateFragment;
import com.galrovik.zhantou_p2p.fragment.LoginForgetFragment;
import com.galrovik.zhantou_p2p.fragment.LoginFragment;
import com.galrovik.zhantou_p2p.fragment.LoginResetFragment;
import com.galrovik.zhantou_p2p.fragment.LoginResetOkFragment;
import com.galrovik.zhantou_p2p.fragment.RegisterFragment;
import com.galrovik.zhantou_p2p.fragment.RegisterPhoneFragment;
import com.galrovik.zhantou_p2p.fragment.RegisterProtocolFragment;
import com.galrovik.zhantou_p2p.fragment.RegisterResultFragment;

public class LoginActivity extends BaseActivity {

    /**
     * These are the screen ids accepted by gotoFragment: 0 to 8 name fragments, and ACTIVITY_MAIN
     * (9) starts MainActivity.
     */
    public static final int FRAGMENT_LOGIN = 0;
    public static final int FRAGMENT_LOGIN_FORGET = 1;
    public static final int FRAGMENT_LOGIN_RESET = 2;
    public static final int FRAGMENT_LOGIN_RESET_OK = 3;
    public static final int FRAGMENT_REGISTER = 4;
    public static final int FRAGMENT_PROTOCOL = 5;
    public static final int FRAGMENT_PHONE = 6;
    public static final int FRAGMENT_RESULT = 7;
    public static final int FRAGMENT_HFTX = 8;

    public static final int ACTIVITY_MAIN = 9;

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // On recreation the fragment manager restores the existing fragment, so the first
        // LoginFragment is added only on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, new LoginFragment()).commit();
        }
    }

    /* (non-Javadoc)
     * @see com.galrovik.zhantou_p2p.BaseActivity#backFragment(int)
     */
    @Override
    public void backFragment(int currentFragmentId) {

    }

    /* (non-Javadoc)
     * @see com.galrovik.zhantou_p2p.BaseActivity#gotoFragment(int)
     */
    @Override
    public void gotoFragment(int fragmentId) {
        // Forward steps (forget, reset, reset OK, protocol, phone) are added to the back stack, so
        // Back or backFragment() returns to the previous screen. Login, register, result and HFTX
        // replace the container without a back-stack entry, and unknown ids do nothing.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        switch (fragmentId) {
            case FRAGMENT_LOGIN:
                // Switching between login and register is not animated. With currentFragmentId at
                // FRAGMENT_REGISTER (4), gotoFragment(0) skips setCustomAnimations, while from any
                // other screen the slide animations apply. The field starts at 0, which matches
                // the initial LoginFragment.
                if (currentFragmentId != FRAGMENT_REGISTER) {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_left_exit);
                }
                transaction.replace(R.id.container, new LoginFragment()).commit();
                break;
            case FRAGMENT_LOGIN_FORGET:
                // The four animations are enter, exit, pop-enter and pop-exit, and the pop pair
                // plays when this entry is popped off the back stack.
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new LoginForgetFragment()).addToBackStack("Forget").commit();
                break;
            case FRAGMENT_LOGIN_RESET:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new LoginResetFragment()).addToBackStack("Reset").commit();
                break;
            case FRAGMENT_LOGIN_RESET_OK:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new LoginResetOkFragment()).addToBackStack("OK").commit();
                break;
            case FRAGMENT_REGISTER:
                if (currentFragmentId != FRAGMENT_LOGIN) {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_right_exit, R.anim.slide_right_enter, R.anim.slide_left_exit);
                }
                transaction.replace(R.id.container, new RegisterFragment()).commit();
                break;
            case FRAGMENT_PROTOCOL:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new RegisterProtocolFragment()).addToBackStack("Protocol").commit();
                break;
            case FRAGMENT_PHONE:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new RegisterPhoneFragment()).addToBackStack("Phone").commit();
                break;
            case FRAGMENT_RESULT:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit, R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new RegisterResultFragment()).commit();
                break;
            case FRAGMENT_HFTX:
                // Scale and fade animations set this step apart from the sliding ones.
                transaction.setCustomAnimations(R.anim.scale_enter, R.anim.fade_exit, R.anim.fade_enter, R.anim.scale_exit);
                transaction.replace(R.id.container, new HFTXCreateFragment()).commit();
                break;
            case ACTIVITY_MAIN:
                // Finishing removes the login flow from the task, so Back from MainActivity does
                // not return here.
                startActivity(new Intent(this, MainActivity.class));
                finish();
                break;
            default:
                break;
        }
    }

    /* (non-Javadoc)
     * @see com.galrovik.zhantou_p2p.BaseActivity#setCurrentFragment(int)
     */
    @Override
    public void setCurrentFragment(int currentFragmentId) {
        // gotoFragment reads this value only in the login and register cases.
        this.currentFragmentId = currentFragmentId;
    }
}
