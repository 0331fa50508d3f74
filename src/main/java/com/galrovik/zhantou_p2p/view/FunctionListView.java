/*
 * A ListView with a pull-down header that triggers a refresh and a pull-up footer that triggers
 * loading more. The gesture detector's onScroll locks the first movement to one direction and
 * resizes the header or footer with the finger; on release, onTouchEvent either starts the action
 * or collapses the view. Height changes after release run on MoveHandler, which moves the height
 * by at most Length_Step every Step_Delay ms until it reaches the target. A triggered action calls
 * the listener only once until stopRefresh or stopLoading clears its flag. Both features start
 * disabled and must be turned on with setRefreshEnable and setLoadEnable.
 */
package com.galrovik.zhantou_p2p.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class FunctionListView extends ListView {
    private static final int Handle_Refresh = 0;
    private static final int Handle_Load = 1;

    private static final int Gesture_None = 0;
    private static final int Gesture_Up = 1;
    private static final int Gesture_Down = 2;
    private static final int Gesture_Left = 3;
    private static final int Gesture_Right = 4;

    /**
     * Thresholds compared against header and footer heights, which grow by the finger distances
     * reported by onScroll.
     */
    private static final int Length_Top = 100;
    private static final int Length_Bottom = 50;

    private static final int Length_Step = 30;
    private static final long Step_Delay = 10;

    private GestureDetector gestureDetector;
    private MoveHandler moveHandler;

    private IListAttach headerView;

    private IListAttach footerView;

    private OnListPullListener listener;
    private boolean isRefreshEnable;
    private boolean isRefreshing;
    private boolean isLoadEnable;
    private boolean isLoading;

    /**
     * Set by the first scroll of a touch and kept until ACTION_UP or ACTION_CANCEL resets it, so a
     * drag cannot switch direction midway.
     */
    private int gestureAction = Gesture_None;

    public FunctionListView(Context context) {
        this(context, null);
    }

    public FunctionListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FunctionListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP
                || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            if (gestureAction == Gesture_Down && isRefreshEnable) {
                int h = headerView.getVisibleHeight();
                // The header must be pulled past Length_Top to trigger; on trigger it slides back
                // to Length_Top and stays visible while the refresh runs.
                if (h > Length_Top) {
                    // A pull during a running refresh only settles the header again.
                    boolean isNew = !isRefreshing;
                    isRefreshing = true;
                    // STATE_DOING is set on trigger, STATE_READY while dragged past Length_Top,
                    // STATE_NORMAL otherwise.
                    headerView.setState(IListAttach.STATE_DOING);
                    setHeaderHeight(h, Length_Top, 0);
                    if (listener != null && isNew) {
                        listener.onRefresh();
                    }
                } else {
                    // A release at or under Length_Top collapses the header through stopRefresh,
                    // which also clears isRefreshing.
                    stopRefresh();
                }
            }
            if (gestureAction == Gesture_Up && isLoadEnable) {
                // onScroll caps the footer at Length_Bottom, so reaching the cap is what triggers
                // loading.
                if (footerView.getVisibleHeight() >= Length_Bottom) {
                    // A pull during a running load asks for nothing more.
                    boolean isNew = !isLoading;
                    isLoading = true;
                    footerView.setState(IListAttach.STATE_DOING);
                    if (listener != null && isNew) {
                        listener.onLoadMore();
                    }
                } else {
                    // A short pull collapses the footer without calling onLoadMore.
                    stopLoading();
                }
            }
            // Reset after both checks so that the next touch classifies its direction afresh.
            gestureAction = Gesture_None;
        }
        // The event still goes to the detector and to ListView, so normal scrolling continues
        // alongside the pull handling.
        gestureDetector.onTouchEvent(ev);
        return super.onTouchEvent(ev);
    }

    /**
     * 设置是否可以下拉刷新
     * 
     * @param isEnable
     */
    public void setRefreshEnable(boolean isEnable) {
        isRefreshEnable = isEnable;
    }

    /**
     * 停止下拉刷新
     */
    public void stopRefresh() {
        isRefreshing = false;
        headerView.setState(IListAttach.STATE_NORMAL);
        setHeaderHeight(headerView.getVisibleHeight(), 0, 0);
    }

    /**
     * 是否在刷新
     * 
     * @return
     */
    public boolean isRefreshing() {
        return isRefreshing;
    }

    /**
     * 停止上拉获取
     */
    public void stopLoading() {
        isLoading = false;
        footerView.setState(IListAttach.STATE_NORMAL);
        setFooterHeight(footerView.getVisibleHeight(), 0, 0);
    }

    /**
     * 是否在加载更多数据
     * 
     * @return
     */
    public boolean isLoading() {
        return isLoading;
    }

    /**
     * 设置是否可以上拉获取
     * 
     * @param isEnable
     */
    public void setLoadEnable(boolean isEnable) {
        isLoadEnable = isEnable;
    }

    /**
     * 设置下拉刷新与上拉获取的监听器
     * 
     * @param listener
     */
    public void setOnListPullListener(OnListPullListener listener) {
        this.listener = listener;
    }

    private void init(Context context) {
        gestureDetector = new GestureDetector(context,
                new ListGestureListener());
        moveHandler = new MoveHandler();

        headerView = new ListHeader(context);
        // The header and footer are added once here, so position 0 is always the header and the
        // last position is the footer.
        addHeaderView((View) headerView);
        isRefreshEnable = false;
        isRefreshing = false;

        footerView = new ListFooter(context);
        addFooterView((View) footerView);
        isLoadEnable = false;
        isLoading = false;
    }

    private void judgeGestureAction(float dx, float dy) {
        if (gestureAction == Gesture_None) {
            float ax = Math.abs(dx);
            float ay = Math.abs(dy);
            // onScroll distances are the previous minus the current position, so a positive dy
            // means the finger moved up; e.g. dx 3, dy -8 gives Gesture_Down. Ties count as
            // horizontal.
            if (ax >= ay) {
                gestureAction = dx > 0 ? Gesture_Left : Gesture_Right;
            } else {
                gestureAction = dy > 0 ? Gesture_Up : Gesture_Down;
            }
        }
    }

    private void setHeaderHeight(int nowH, int toH, long delay) {
        // Header animation runs only while refresh is enabled; footer animation in setFooterHeight
        // has no such check.
        if (isRefreshEnable) {
            Message msg = moveHandler.obtainMessage(Handle_Refresh, nowH, toH,
                    null);
            moveHandler.sendMessageDelayed(msg, delay);
        }
    }

    private void setFooterHeight(int nowH, int toH, long delay) {
        Message msg = moveHandler.obtainMessage(Handle_Load, nowH, toH, null);
        moveHandler.sendMessageDelayed(msg, delay);
    }

    private class ListGestureListener extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                float distanceX, float distanceY) {
            judgeGestureAction(distanceX, distanceY);
            if (gestureAction == Gesture_Down && isRefreshEnable) {
                if (getFirstVisiblePosition() == 0) {
                    // While pulling down, distanceY is negative, so the header grows, e.g. 90 with
                    // distanceY -15 gives 105, which passes Length_Top and shows STATE_READY.
                    int h = (int) (headerView.getVisibleHeight() - distanceY);
                    headerView.setVisibleHeight(h);
                    if (h > Length_Top) {
                        headerView.setState(IListAttach.STATE_READY);
                    } else {
                        headerView.setState(IListAttach.STATE_NORMAL);
                    }
                }
            }
            if (gestureAction == Gesture_Up && isLoadEnable) {
                // The footer grows only when the last row, the footer itself, is on screen.
                if (getLastVisiblePosition() == getCount() - 1) {
                    int h = (int) (footerView.getVisibleHeight() + distanceY);
                    if (h > Length_Bottom) {
                        h = Length_Bottom;
                    }
                    footerView.setVisibleHeight(h);
                    footerView.setState(IListAttach.STATE_NORMAL);
                }
            }
            return true;
        }

    }

    /**
     * Created without a Looper, so messages run on the thread that constructed the view.
     */
    @SuppressLint("HandlerLeak")
    private class MoveHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int fromH = msg.arg1;
            int toH = msg.arg2;
            int nowH;
            // arg1 is the current height and arg2 the target; e.g. 160 toward 100 steps to 130,
            // then 100 (the gap of 30 is not over Length_Step), and no further message is posted.
            if (toH - fromH > Length_Step) {
                nowH = fromH + Length_Step;
            } else if (fromH - toH > Length_Step) {
                nowH = fromH - Length_Step;
            } else {
                nowH = toH;
            }
            switch (msg.what) {
            case Handle_Refresh:
                headerView.setVisibleHeight(nowH);
                if (nowH != toH) {
                    setHeaderHeight(nowH, toH, Step_Delay);
                }
                break;
            case Handle_Load:
                footerView.setVisibleHeight(nowH);
                if (nowH != toH) {
                    setFooterHeight(nowH, toH, Step_Delay);
                }
                break;
            default:
                break;
            }
        }
    }

    public interface OnListPullListener {
        public abstract void onRefresh();

        public abstract void onLoadMore();
    }
}
