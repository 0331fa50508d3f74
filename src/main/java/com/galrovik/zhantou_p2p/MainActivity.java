/*
 * Hosts every page of the app as a fragment in one container and moves between pages by integer
 * page ids whose hundreds digit picks one of four bottom tabs. Touching a tab colours it. If that
 * tab differs from the current one, it pops the current tab's back stack to its root and swaps in
 * the new tab's root page through gotoFragment, which also pushes deeper pages onto the back
 * stack. setCurrentFragment records the shown id and sets the title bar. That stored id then
 * decides tab highlighting, which back presses ask for a second press to quit, and which page
 * receives activity results. The id and the borrowing step-three fragment reference survive
 * recreation through the saved state and the fragment manager.
 */
package com.galrovik.zhantou_p2p;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.entities.GlobalData;
import com.galrovik.zhantou_p2p.fragment.Borrow1Fragment;
import com.galrovik.zhantou_p2p.fragment.Borrow2Fragment;
import com.galrovik.zhantou_p2p.fragment.Borrow3Fragment;
import com.galrovik.zhantou_p2p.fragment.BorrowApplyFragment;
import com.galrovik.zhantou_p2p.fragment.BorrowGuideFragment;
import com.galrovik.zhantou_p2p.fragment.BorrowNotifyFragment;
import com.galrovik.zhantou_p2p.fragment.BorrowPledgeFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectContractFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectIncomeFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectIntroduceFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectListFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectRecordFragment;
import com.galrovik.zhantou_p2p.fragment.ProjectResultFragment;
import com.galrovik.zhantou_p2p.fragment.UserFragment;
import com.galrovik.zhantou_p2p.fragment.UserFriendsFragment;
import com.galrovik.zhantou_p2p.fragment.UserGestureFragment;
import com.galrovik.zhantou_p2p.fragment.UserInvitationCodeFragment;
import com.galrovik.zhantou_p2p.fragment.UserNotifyFragment;
import com.galrovik.zhantou_p2p.fragment.UserPasswordFragment;
import com.galrovik.zhantou_p2p.fragment.UserPhoneFragment;
import com.galrovik.zhantou_p2p.fragment.UserShareFragment;
import com.galrovik.zhantou_p2p.fragment.WealthBorrowFragment;
import com.galrovik.zhantou_p2p.fragment.WealthBorrowInfoFragment;
import com.galrovik.zhantou_p2p.fragment.WealthFragment;
import com.galrovik.zhantou_p2p.fragment.WealthHFTXFragment;
import com.galrovik.zhantou_p2p.fragment.WealthInvestFragment;
import com.galrovik.zhantou_p2p.fragment.WealthInvestInfoFragment;
import com.galrovik.zhantou_p2p.fragment.WealthMoneyFragment;
import com.galrovik.zhantou_p2p.fragment.WealthMoneyQueryFragment;
import com.galrovik.zhantou_p2p.fragment.WealthPledgeFragment;
import com.galrovik.zhantou_p2p.fragment.WealthRechargeFragment;
import com.galrovik.zhantou_p2p.fragment.WealthWithdrawalFragment;

/**
 * Page ids follow one scheme: id / 100 is the tab index (0 investment, 1 wealth, 2 borrow, 3
 * user), and the id with a zero remainder is that tab's root page, so 107 belongs to tab 1 and 200
 * is the borrow root. onCreate indexes its tab array with this quotient, and setViewSelected and
 * gotoFragment compare quotients, so a new id must keep its hundreds digit within 0 to 3. It must
 * also take an unused value, since a duplicate case label in gotoFragment would not compile.
 * Within this class, currentFragmentId is written only by setCurrentFragment.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {
    /** 导航按钮：投资 */
    private View investment;
    /** 导航按钮：创富 */
    private View wealth;
    /** 导航按钮：融金 */
    private View borrow;
    /** 导航按钮：我的 */
    private View user;
    /** 左上角图标 */
    private ImageView icTitle;
    /** 返回按钮 */
    private ImageButton bnBack;
    /** 标题文字 */
    private TextView textTitle;
    /** 是否准备好了退出程序：点两次后退才退出 */
    private boolean isReadyQuit = false;
    /** 上次键盘按下的时间 */
    private long keyDownTime;
    /** 投资列表Fragment */
    public static final int FRAGMENT_PROJECT_LIST = 0;
    /** 投资项目详情Fragment */
    public static final int FRAGMENT_PROJECT = 1;
    /** 投资 项目介绍Fragment */
    public static final int FRAGMENT_PROJECT_INTRODUCE = 2;
    /** 投资 投资记录Fragment */
    public static final int FRAGMENT_PROJECT_RECORD = 3;
    /** 投资 收益计算器Fragment */
    public static final int FRAGMENT_PROJECT_INCOME = 4;
    /** 投资 合同范本Fragment */
    public static final int FRAGMENT_PROJECT_CONTRACT = 5;
    /** 投资 投资结果Fragment */
    public static final int FRAGMENT_PROJECT_RESULT = 6;
    /** 创富Fragment */
    public static final int FRAGMENT_WEALTH = 100;
    /** 创富 汇付天下Fragment */
    public static final int FRAGMENT_WEALTH_HFTX = 101;
    /** 创富 充值Fragment */
    public static final int FRAGMENT_WEALTH_RECHARGE = 102;
    /** 创富 提现Fragment */
    public static final int FRAGMENT_WEALTH_WITHDRAWAL = 103;
    /** 创富 我的借款Fragment */
    public static final int FRAGMENT_WEALTH_BORROW = 107;
    /** 创富 我的借款详情Fragment */
    public static final int FRAGMENT_WEALTH_BORROW_INFO = 108;
    /** 创富 我的借款申请Fragment */
    public static final int FRAGMENT_WEALTH_BORROW_AP = 111;
    /** 创富 我的理财Fragment */
    public static final int FRAGMENT_WEALTH_INVESTMENT = 104;
    /** 创富 投资详情Fragment */
    public static final int FRAGMENT_WEALTH_INVEST_INFO = 105;
    /** 创富 我的资质Fragment */
    public static final int FRAGMENT_WEALTH_PLEDGE = 106;
    /** 创富 我的资金明细 */
    public static final int FRAGMENT_WEALTH_MONEY = 109;
    /** 创富 交易查询 */
    public static final int FRAGMENT_WEALTH_MONEY_QUERY = 110;
    /** 融金 信息引导Fragment */
    public static final int FRAGMENT_BORROW_GUIDE = 200;
    /** 融金 我要融金 第一步 项目类型选择 */
    public static final int FRAGMENT_BORROW1 = 201;
    /** 融金 我要融金 第二步 基本信息填写 */
    public static final int FRAGMENT_BORROW2 = 202;
    /** 融金 我要融金 第三步 经营情况 */
    public static final int FRAGMENT_BORROW3 = 203;
    /** 融金 我要融金 第四步 抵押信息 */
    public static final int FRAGMENT_BORROW_PLEDGE = 204;
    /** 融金 我要融金 第五步 申请信息 */
    public static final int FRAGMENT_BORROW_APPLY = 205;
    /** 融金 通知Fragment */
    public static final int FRAGMENT_BORROW_NOTIFY = 206;
    /** 我的 我的信息Fragment */
    public static final int FRAGMENT_USER = 300;
    /** 我的 密码Fragment */
    public static final int FRAGMENT_USER_PASSWORD = 301;
    /** 我的 更改手机号Fragment */
    public static final int FRAGMENT_USER_PHONE = 302;
    /** 我的 我的手机推送信息Fragments */
    public static final int FRAGMENT_USER_NOTIFY = 303;
    /** 我的 手势密码Fragments */
    public static final int FRAGMENT_USER_GESTURE = 304;
    /** 我的 我的好友Fragments */
    public static final int FRAGMENT_USER_FRIENDS = 305;
    /** 我的 分享信息Fragments */
    public static final int FRAGMENT_USER_SHARE = 306;
    /** 我的 我的邀请码Fragments */
    public static final int FRAGMENT_USER_INVITATIONCODE = 307;
    /** 融金第三步Fragment，用于接收拍照或相册选图的结果 */
    private Borrow3Fragment borrow3Fragment;

    /**
     * Wires the title bar and the four tab views, then either adds the first page or, after
     * recreation, reuses what the fragment manager already restored into the container.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // 布局获取相关控件
        icTitle = (ImageView) findViewById(R.id.image_title);
        this.bnBack = (ImageButton) findViewById(R.id.button_back);
        this.textTitle = (TextView) findViewById(R.id.text_title);

        this.investment = findViewById(R.id.navigation_investment);
        this.wealth = findViewById(R.id.navigation_wealth);
        this.borrow = findViewById(R.id.navigation_borrow);
        this.user = findViewById(R.id.navigation_user);

        // Tabs react to touch, not to click, so switching is driven from onTouch rather than
        // onClick.
        this.investment.setOnTouchListener(this);
        this.wealth.setOnTouchListener(this);
        this.borrow.setOnTouchListener(this);
        this.user.setOnTouchListener(this);

        // The back button is the only view routed to onClick.
        this.bnBack.setOnClickListener(this);

        // On first launch the list page is added without a back stack entry, so it is the base
        // that backFragment pops back to. After recreation the fragment manager has already put
        // the previous page back into the container, so nothing is added again. The
        // borrow3Fragment field does not survive recreation on its own; without this lookup, photo
        // results reaching a rebuilt activity would meet a null reference in onActivityResult and
        // be dropped.
        if (savedInstanceState == null) {
            // 加载默认Fragment
            getSupportFragmentManager().beginTransaction().add(R.id.container, new ProjectListFragment()).commit();
        } else if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof Borrow3Fragment) {
            // 重建后融金第三步仍接收拍照或相册选图的结果
            borrow3Fragment = (Borrow3Fragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        // The current id must be set first: the restored page's id, else 0. The following
        // setViewSelected then sees that page's tab as already current, so it only colours the tab
        // and does not navigate.
        setCurrentFragment(savedInstanceState == null ? FRAGMENT_PROJECT_LIST
                : savedInstanceState.getInt("currentFragmentId"));
        // Array positions must match the tab index scheme: position n is the tab whose ids run
        // from n00 to n99. For example, a restored id of 203 selects tabs[2], the borrow tab, so
        // ids must stay below 400 for this lookup.
        View[] tabs = { this.investment, this.wealth, this.borrow, this.user };
        setViewSelected(tabs[this.currentFragmentId / 100]);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // super runs first so the framework also saves its own state, including the fragments
        // onCreate later finds in the container.
        super.onSaveInstanceState(outState);
        // Stored under the same key onCreate reads back, so the two strings must stay equal.
        outState.putInt("currentFragmentId", this.currentFragmentId);
    }

    /**
     * Results are routed by the page currently shown, not by request code alone; a result arriving
     * while any other page is shown is not delivered anywhere by this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.currentFragmentId == FRAGMENT_USER_SHARE) {
            // The share page's result goes to the tencent object held in GlobalData; when that
            // object is null the result is dropped.
            if (GlobalData.getInstance().tencent != null) {
                GlobalData.getInstance().tencent.onActivityResult(requestCode, resultCode, data);
            }
        } else if (this.currentFragmentId == FRAGMENT_BORROW3) {
            // The request codes are compared as literals, so whatever starts these requests must
            // use the same 257 and 258. The null check guards against a step-three page whose
            // reference was never set by gotoFragment or recovered in onCreate.
            if (requestCode == 257 && borrow3Fragment != null) {
                // 拍照 获取到照片资源
                borrow3Fragment.getPhoto(data);
            }
            if (requestCode == 258 && borrow3Fragment != null) {
                // 从相册选择到照片资源
                borrow3Fragment.getPhotoNameFromAlbum(data);
            }
        }
    }

    /**
     * Only on the four tab roots does back need two presses within two seconds to leave; on every
     * other page the key goes straight to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Stays false unless super is called, so the first press of a pair is answered only with
        // the hint and is never passed on to super.
        boolean result = false;

        if (keyCode == KeyEvent.KEYCODE_BACK
                && (currentFragmentId == FRAGMENT_PROJECT_LIST || currentFragmentId == FRAGMENT_WEALTH
                        || currentFragmentId == FRAGMENT_BORROW_GUIDE || currentFragmentId == FRAGMENT_USER)) {
            long currentTime = System.currentTimeMillis();
            // isReadyQuit is never cleared, so after the first press only the gap decides. Presses
            // at 10000 ms and 11500 ms (gap 1500) quit. A press at 12500 ms after one at 10000 ms
            // (gap 2500) instead restarts the pair and shows the hint again.
            if (!this.isReadyQuit || (currentTime - this.keyDownTime) >= 2000) {
                // 第一次点击，或两次点击间隔大于两秒
                this.isReadyQuit = true;
                // This time starts the two-second window that the next press is measured against.
                this.keyDownTime = currentTime;
                // toastMsg comes from the base class; the hint appears only on a press that opens
                // a new pair.
                toastMsg(R.string.msg_back_quit);
            } else {
                // 极短间隔内两次点击，退出程序
                result = super.onKeyDown(keyCode, event);
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        // The no-argument backFragment called here comes from the base class, not from the int
        // overload below.
        switch (v.getId()) {
            case R.id.button_back:
                // 返回按钮点击
                backFragment();
                break;
            default:
                break;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // 导航按钮按下，布局变为选中色
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Selection runs on ACTION_DOWN, so a tab switches as soon as it is pressed, even if
            // the finger then slides off the view.
            this.setViewSelected(v);
        }

        // Returning false leaves the touch unconsumed, so the view's own handling of the rest of
        // the gesture still runs.
        return false;
    }

    /**
     * Takes the root id of the tab being left and unwinds that tab to its root page; any non-root
     * id is ignored.
     */
    @Override
    public void backFragment(int fragmentId) {
        switch (fragmentId) {
            case FRAGMENT_PROJECT_LIST:
            case FRAGMENT_WEALTH:
            case FRAGMENT_USER:
            case FRAGMENT_BORROW_GUIDE:
                // 第二层Fragment 返回时，直接返回至最底层Fragment：弹出到最早的一项为止，
                // 即使几个 "second" 项之间隔着未命名的项
                FragmentManager fm = getSupportFragmentManager();
                // With an empty stack the root page is already shown, and this check avoids asking
                // for entry 0 of an empty list.
                if (fm.getBackStackEntryCount() > 0) {
                    // With entries [ProjectFragment named "second", ProjectIntroduceFragment,
                    // ProjectRecordFragment], popping entry 0 inclusively removes all three and
                    // brings back the ProjectListFragment that filled the container before the
                    // first push. The pop is queued, so a transaction committed right after it, as
                    // setViewSelected does through gotoFragment, runs after the pop.
                    fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds one transaction per call and commits it only for a known id. For a root id whose tab
     * is already current, or for an unknown id, the transaction is left uncommitted and nothing
     * changes. This method does not update currentFragmentId, so nowClassifyCode describes the
     * page being left.
     */
    @Override
    public void gotoFragment(int fragmentId) {
        // 获取操作用的Transaction
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // 判断目标fragment与当前fragment的层级，决定切换效果
        int nowClassifyCode = this.currentFragmentId / 100;
        // Root pages replace the container without a back stack entry and only when coming from
        // another tab. Detail pages always slide in from the right and are pushed onto the back
        // stack; the third and fourth animations (slide_left_enter, slide_right_exit) play when
        // back pops them.
        switch (fragmentId) {
            case FRAGMENT_PROJECT_LIST:
                // The investment root is tab 0, so every other tab lies to its right and this page
                // always enters from the left.
                if (nowClassifyCode != FRAGMENT_PROJECT_LIST / 100) {
                    transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_right_exit,
                            R.anim.slide_right_enter, R.anim.slide_left_exit);
                    transaction.replace(R.id.container, new ProjectListFragment()).commit();
                }
                break;
            case FRAGMENT_PROJECT:
                // 项目详情页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                // Whether an entry is named "second" or left unnamed makes no difference to
                // backFragment, which pops by position, not by name.
                transaction.replace(R.id.container, new ProjectFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_PROJECT_INTRODUCE:
                // 项目介绍页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new ProjectIntroduceFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_PROJECT_RECORD:
                // 投资记录页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new ProjectRecordFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_PROJECT_INCOME:
                // 收益计算页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new ProjectIncomeFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_PROJECT_CONTRACT:
                // 合同范本页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new ProjectContractFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_PROJECT_RESULT:
                // 投资结果页
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new ProjectResultFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_WEALTH:
                if (nowClassifyCode != FRAGMENT_WEALTH / 100) {
                    // Animation direction follows tab order: coming from tab 0 the wealth root
                    // enters from the right, while coming from tab 2 or 3 it enters from the left.
                    // For example, leaving page 203 gives nowClassifyCode 2, which is greater than
                    // 1, so the second branch runs.
                    if (nowClassifyCode < FRAGMENT_WEALTH / 100) {
                        transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                                R.anim.slide_left_enter, R.anim.slide_right_exit);
                    } else if (nowClassifyCode > FRAGMENT_WEALTH / 100) {
                        transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_right_exit,
                                R.anim.slide_right_enter, R.anim.slide_left_exit);
                    }
                    transaction.replace(R.id.container, new WealthFragment()).commit();
                }
                break;
            case FRAGMENT_WEALTH_HFTX:
                // 汇付天下
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthHFTXFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_RECHARGE:
                // 充值
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthRechargeFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_WITHDRAWAL:
                // 提现
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthWithdrawalFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_INVESTMENT:
                // 我的 我的理财
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthInvestFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_INVEST_INFO:
                // 我的 投资详情
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthInvestInfoFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_WEALTH_PLEDGE:
                // 我的 我的资质
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthPledgeFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_BORROW:
                // 我的 我的借款
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthBorrowFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_MONEY:
                // 我的 资金明细
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthMoneyFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_WEALTH_MONEY_QUERY:
                // 我的 交易查询
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthMoneyQueryFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_WEALTH_BORROW_INFO:
                // 我的 我的借款 详情
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new WealthBorrowInfoFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_WEALTH_BORROW_AP:
                // 我借款 我的借款申请
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                // Reuses BorrowApplyFragment, the class also opened for FRAGMENT_BORROW_APPLY, but
                // under a wealth-tab id (111 / 100 = 1) and as an unnamed back stack entry.
                transaction.replace(R.id.container, new BorrowApplyFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_BORROW_GUIDE:
                if (nowClassifyCode != FRAGMENT_BORROW_GUIDE / 100) {
                    // The borrow root is tab 2: from tab 0 or 1 it enters from the right, and from
                    // tab 3 it enters from the left.
                    if (nowClassifyCode < FRAGMENT_BORROW_GUIDE / 100) {
                        transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                                R.anim.slide_left_enter, R.anim.slide_right_exit);
                    } else if (nowClassifyCode > FRAGMENT_BORROW_GUIDE / 100) {
                        transaction.setCustomAnimations(R.anim.slide_left_enter, R.anim.slide_right_exit,
                                R.anim.slide_right_enter, R.anim.slide_left_exit);
                    }
                    transaction.replace(R.id.container, new BorrowGuideFragment()).commit();
                }
                break;
            case FRAGMENT_BORROW1:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                // Clearing the shared selectedDomain before step one stops a new pass through the
                // borrowing flow from inheriting the value left by an earlier pass.
                GlobalData.getInstance().selectedDomain = null;
                transaction.replace(R.id.container, new Borrow1Fragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_BORROW2:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new Borrow2Fragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_BORROW3:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                // The new instance is kept so onActivityResult can hand it camera and album
                // results; the field is overwritten each time step three is opened.
                borrow3Fragment = new Borrow3Fragment();
                transaction.replace(R.id.container, borrow3Fragment).addToBackStack(null).commit();
                break;
            case FRAGMENT_BORROW_PLEDGE:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new BorrowPledgeFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_BORROW_APPLY:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new BorrowApplyFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_BORROW_NOTIFY:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new BorrowNotifyFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER:
                // The user root is tab 3, the last, so every other tab lies to its left and this
                // page always enters from the right.
                if (nowClassifyCode != FRAGMENT_USER / 100) {
                    transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                            R.anim.slide_left_enter, R.anim.slide_right_exit);
                    transaction.replace(R.id.container, new UserFragment()).commit();
                }
                break;
            case FRAGMENT_USER_PASSWORD:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserPasswordFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER_PHONE:
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserPhoneFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER_NOTIFY:
                // 我的 推送信息
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserNotifyFragment()).addToBackStack(null).commit();
                break;
            case FRAGMENT_USER_GESTURE:
                // 我的 手势密码
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserGestureFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER_FRIENDS:
                // 我的 我的好友
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserFriendsFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER_SHARE:
                // 我的 分享
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserShareFragment()).addToBackStack("second").commit();
                break;
            case FRAGMENT_USER_INVITATIONCODE:
                // 我的邀请码
                transaction.setCustomAnimations(R.anim.slide_right_enter, R.anim.slide_left_exit,
                        R.anim.slide_left_enter, R.anim.slide_right_exit);
                transaction.replace(R.id.container, new UserInvitationCodeFragment()).addToBackStack("second")
                        .commit();
                break;
            // Unknown ids end here, and the transaction begun above is never committed.
            default:
                break;
        }
    }

    /**
     * 根据fragment id设定标题样式：标题名称，左上角图标还是返回按钮
     * @param aFragmentId fragment id
     */
    @Override
    public void setCurrentFragment(int aFragmentId) {
        // The id is stored before the title lookup, so an id with no matching branch still becomes
        // current while the title text and buttons keep their previous state.
        this.currentFragmentId = aFragmentId;
        // Tab roots show the left icon instead of the back button, and every other page shows the
        // back button, with one exception: the investment result page, which also shows the icon.
        if (aFragmentId == FRAGMENT_PROJECT_LIST) {
            setTitle(false, R.string.text_investment);
        } else if (aFragmentId == FRAGMENT_PROJECT) {
            setTitle(true, R.string.text_project);
        } else if (aFragmentId == FRAGMENT_PROJECT_INTRODUCE) {
            setTitle(true, R.string.text_project_info);
        } else if (aFragmentId == FRAGMENT_PROJECT_RECORD) {
            setTitle(true, R.string.text_project_record);
        } else if (aFragmentId == FRAGMENT_PROJECT_INCOME) {
            setTitle(true, R.string.text_project_income);
        } else if (aFragmentId == FRAGMENT_PROJECT_CONTRACT) {
            setTitle(true, R.string.text_contract_title);
        } else if (aFragmentId == FRAGMENT_PROJECT_RESULT) {
            // The result page gets no back button even though it is not a root; onKeyDown still
            // passes its back key to super, because it is not one of the four roots.
            setTitle(false, R.string.text_invest_result);
        } else if (aFragmentId == FRAGMENT_WEALTH) {
            setTitle(false, R.string.text_wealth);
        } else if (aFragmentId == FRAGMENT_WEALTH_HFTX) {
            setTitle(true, R.string.text_hftx);
        } else if (aFragmentId == FRAGMENT_WEALTH_RECHARGE) {
            setTitle(true, R.string.text_recharge);
        } else if (aFragmentId == FRAGMENT_WEALTH_WITHDRAWAL) {
            setTitle(true, R.string.text_withdrawal);
        } else if (aFragmentId == FRAGMENT_WEALTH_INVESTMENT) {
            setTitle(true, R.string.text_my_invest);
        } else if (aFragmentId == FRAGMENT_WEALTH_INVEST_INFO) {
            setTitle(true, R.string.text_invest_info);
        } else if (aFragmentId == FRAGMENT_WEALTH_PLEDGE) {
            setTitle(true, R.string.text_my_qualification);
        } else if (aFragmentId == FRAGMENT_WEALTH_BORROW) {
            setTitle(true, R.string.text_my_borrow);
        } else if (aFragmentId == FRAGMENT_WEALTH_BORROW_INFO) {
            setTitle(true, R.string.text_my_borrow_info);
        } else if (aFragmentId == FRAGMENT_WEALTH_MONEY) {
            setTitle(true, R.string.text_my_money);
        } else if (aFragmentId == FRAGMENT_WEALTH_MONEY_QUERY) {
            setTitle(true, R.string.text_Trade_query);
        } else if (aFragmentId == FRAGMENT_WEALTH_BORROW_AP) {
            setTitle(true, R.string.text_my_borrow_apply);
        } else if (aFragmentId == FRAGMENT_BORROW_GUIDE) {
            setTitle(false, R.string.text_borrow);
        } else if (aFragmentId == FRAGMENT_BORROW1) {
            setTitle(true, R.string.text_borrow1);
        } else if (aFragmentId == FRAGMENT_BORROW2) {
            setTitle(true, R.string.text_borrow2);
        } else if (aFragmentId == FRAGMENT_BORROW3) {
            setTitle(true, R.string.text_borrow3);
        } else if (aFragmentId == FRAGMENT_BORROW_PLEDGE) {
            setTitle(true, R.string.text_my_borrow_pledges);
        } else if (aFragmentId == FRAGMENT_BORROW_APPLY) {
            setTitle(true, R.string.text_my_borrow_apply);
        } else if (aFragmentId == FRAGMENT_BORROW_NOTIFY) {
            setTitle(true, R.string.text_my_borrow_notify);
        } else if (aFragmentId == FRAGMENT_USER) {
            setTitle(false, R.string.text_user);
        } else if (aFragmentId == FRAGMENT_USER_PASSWORD) {
            setTitle(true, R.string.text_user_info_8);
        } else if (aFragmentId == FRAGMENT_USER_PHONE) {
            setTitle(true, R.string.text_user_info_9);
        } else if (aFragmentId == FRAGMENT_USER_NOTIFY) {
            // The user notification page shares its title string with the borrowing notification
            // page.
            setTitle(true, R.string.text_my_borrow_notify);
        } else if (aFragmentId == FRAGMENT_USER_GESTURE) {
            setTitle(true, R.string.text_user_info_10);
        } else if (aFragmentId == FRAGMENT_USER_FRIENDS) {
            setTitle(true, R.string.text_user_info_13);
        } else if (aFragmentId == FRAGMENT_USER_SHARE) {
            setTitle(true, R.string.text_user_info_12);
        } else if (aFragmentId == FRAGMENT_USER_INVITATIONCODE) {
            setTitle(true, R.string.text_user_info_14);
        }
    }

    /**
     * 将触摸的导航按钮设为选中色，并切换到对应模块
     * @param v 触摸的View
     */
    private void setViewSelected(View v) {
        // All four tabs are reset first, so only the touched view ends up highlighted.
        this.investment.setBackgroundResource(R.color.navigation_normal);
        this.wealth.setBackgroundResource(R.color.navigation_normal);
        this.borrow.setBackgroundResource(R.color.navigation_normal);
        this.user.setBackgroundResource(R.color.navigation_normal);
        v.setBackgroundResource(R.color.navigation_selected);

        // currentFragmentId has not changed yet, so this key is the tab being left.
        int currentFragmentKey = (this.currentFragmentId / 100);
        // Touching the tab that is already current only refreshes the colour and keeps that tab's
        // back stack and page as they are.
        if ((v == this.investment && currentFragmentKey == (FRAGMENT_PROJECT_LIST / 100))
                || (v == this.wealth && currentFragmentKey == (FRAGMENT_WEALTH / 100))
                || (v == this.borrow && currentFragmentKey == (FRAGMENT_BORROW_GUIDE / 100))
                || (v == this.user && currentFragmentKey == (FRAGMENT_USER / 100))) {
            // 点击了同一个Tab，直接返回
            return;
        }

        // The tab being left is unwound to its root first, so the new root does not land on top of
        // the old tab's detail pages. For example, on page 105 (tab 1), touching the borrow tab
        // pops the wealth stack; gotoFragment(FRAGMENT_BORROW_GUIDE) then sees nowClassifyCode 1 <
        // 2 and slides the guide in from the right. Keys other than 0, 1 and 2 take the user
        // branch.
        if (currentFragmentKey == (FRAGMENT_PROJECT_LIST / 100)) {
            this.backFragment(FRAGMENT_PROJECT_LIST);
        } else if (currentFragmentKey == (FRAGMENT_WEALTH / 100)) {
            this.backFragment(FRAGMENT_WEALTH);
        } else if (currentFragmentKey == (FRAGMENT_BORROW_GUIDE / 100)) {
            this.backFragment(FRAGMENT_BORROW_GUIDE);
        } else {
            this.backFragment(FRAGMENT_USER);
        }

        // 切换到对应fragment
        if (v == this.investment) {
            this.gotoFragment(FRAGMENT_PROJECT_LIST);
        } else if (v == this.wealth) {
            this.gotoFragment(FRAGMENT_WEALTH);
        } else if (v == this.borrow) {
            this.gotoFragment(FRAGMENT_BORROW_GUIDE);
        } else {
            // Any view that is not one of the first three tabs is treated here as the user tab.
            this.gotoFragment(FRAGMENT_USER);
        }
    }

    /**
     * 设置标题栏样式
     * @param isBack 是否显示返回按钮（而非左上角图标）
     * @param textId 标题文字资源id
     */
    private void setTitle(boolean isBack, int textId) {
        // The icon and the back button are always opposite: one is visible and the other
        // INVISIBLE, which still keeps its space in the layout.
        icTitle.setVisibility(isBack ? View.INVISIBLE : View.VISIBLE);
        this.bnBack.setVisibility(isBack ? View.VISIBLE : View.INVISIBLE);
        this.textTitle.setText(textId);
    }

}
