/*
 * Draws a 3 by 3 grid of touch targets and records the order in which a finger drags across them
 * as a gesture password. onMeasure places the nine centres and sizes the rings. onTouchEvent
 * hit-tests each touch with findPointAt and appends hits through addToPassword; on finger up it
 * hands the sequence to the listener. onDraw renders from the shared fields state, length,
 * password, prePoint and touchPoint. After each gesture a delayed handler message clears the
 * sequence, and a new touch-down cancels that pending clear.
 */
package com.galrovik.zhantou_p2p.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 项目名称：ZhantouDajia<br>
 * 类描述：手势密码 View<br>
 */
@SuppressLint("HandlerLeak")
public class GesturesPasswordView extends View {
    
    /**
     * The grid is PASSWORD_ROW by PASSWORD_COLUMN, and points and password are sized by this
     * count, so it must stay equal to their product.
     */
    private static final int MAX_PASSWORD_COUNT = 9;
    private static final int PASSWORD_ROW = 3;
    private static final int PASSWORD_COLUMN = 3;
    /**
     * Fallback radii, used only until the first onMeasure overwrites them from the view size.
     */
    private static final int POINT_RADIUS1 = 5;
    private static final int POINT_RADIUS2 = 2;
    
    private static final int COLOR_NORMAL = 0xAAFFFFFF;
    private static final int COLOR_SELECT = 0xFF00FFFF;
    private static final int COLOR_ERROR = 0xFFFFFF00;
    
    // 手势点
    private PointF[] points;
    // 手势密码
    private int[] password;
    // 手势密码长度
    private int length;
    
    /**
     * Centre of the most recently chosen point, where the trailing line starts; (-1, -1) when no
     * gesture is in progress.
     */
    private PointF prePoint;
    /**
     * Current finger position, where the trailing line ends during STATE_SELECTING.
     */
    private PointF touchPoint;
    
    private Paint paintPoint, paintLine;
    
    // 默认点半径
    private int radius1 = POINT_RADIUS1;
    /**
     * radius1 is both the ring radius and the hit radius used by findPointAt; radius2 is the
     * filled dot drawn inside each chosen ring.
     */
    private int radius2 = POINT_RADIUS2;
    
    private static final int STATE_IDLE = 0;      // 闲置状态
    private static final int STATE_SELECTING = 1; // 解锁状态
    private static final int STATE_SELECTED = 2;  // 正确状态
    private static final int STATE_ERROR = 3;     // 错误状态
    /**
     * Goes from IDLE to SELECTING when a touch-down hits a point, then to SELECTED or ERROR on
     * finger up depending on the listener's answer, and back to IDLE when the handler's clear
     * message runs.
     */
    private int state;
    
    private OnSelectedListener listener;
    
    public interface OnSelectedListener {
        /**
         * 手势密码选择事件
         * @param   pass  手势组成密码
         * @param   len   手势长度
         * @return  手势密码是否正确(如果不想显示错误则返回true)
         */
        boolean onSelected(int[] pass, int len);
    }
    
    /**
     * Only message 0 is handled; it wipes the sequence and redraws the empty grid. It is built
     * with the no-argument constructor, so it runs on the looper of the thread that creates the
     * view.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                clearPassword();
                state = STATE_IDLE;
                invalidate();
            }
        }
    };

    public GesturesPasswordView(Context context) {
        this(context, null);
    }

    public GesturesPasswordView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GesturesPasswordView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View#onMeasure(int, int)
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec sizes are used whatever the mode, raised to at least 45 pixels, and are
        // reported as the measured size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        final int minWidth = 45, minHeight = 45;
        if (width < minWidth)
            width = minWidth;
        if (height < minHeight)
            height = minHeight;
        int d = width < height ? width : height;
        // Example: for 360 by 480 the smaller side is 360, so radius1 is 30 and radius2 is 30 * 2
        // / 5 = 12.
        radius1 = d / 12;
        radius2 = radius1 * 2 / 5;
        
        // 计算背景中手势点的位置
        float dw = width / (float) PASSWORD_COLUMN;
        float dh = height / (float) PASSWORD_ROW;
        float sw = dw / 2, sh = dh / 2;
        for (int h = 0; h < PASSWORD_ROW; ++h) {
            for (int w = 0; w < PASSWORD_COLUMN; ++w) {
                // Each point sits in the middle of its cell. With cells 120 by 160, point 5 (row
                // 1, column 1) is at (180, 240).
                points[h * PASSWORD_COLUMN + w].set(w * dw + sw, h * dh + sh);
            }
        }
        
        setMeasuredDimension(width, height);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Lines are drawn before the rings so that rings and dots cover the line ends. While the
        // view is idle or disabled, only the background rings are drawn.
        if (state != STATE_IDLE && isEnabled()) {
            paintLine.setColor(state == STATE_ERROR ? COLOR_ERROR : COLOR_SELECT);
            
            // 画线
            for (int i = 1; i < length; ++i)
                canvas.drawLine(
                        points[password[i - 1] - 1].x, 
                        points[password[i - 1] - 1].y, 
                        points[password[i] - 1].x, 
                        points[password[i] - 1].y, 
                        paintLine);
            
            // 画线
            if (state == STATE_SELECTING) {
                // The trailing line runs from the last chosen point to the finger and is drawn
                // only while the finger is still down.
                paintLine.setColor(COLOR_SELECT);
                canvas.drawLine(prePoint.x, prePoint.y, touchPoint.x, touchPoint.y, paintLine);
            }
        }
        
        // 画背景点
        paintPoint.setStyle(Paint.Style.STROKE);
        // The style is set back to STROKE on every draw because the dot pass below leaves
        // paintPoint in FILL.
        paintPoint.setColor(COLOR_NORMAL);
        for (int i = 0; i < MAX_PASSWORD_COUNT; ++i) {
            canvas.drawCircle(points[i].x, points[i].y, radius1, paintPoint);
        }
        
        // 画密码点
        if (state != STATE_IDLE && isEnabled()) {
            paintPoint.setColor(state == STATE_ERROR ? COLOR_ERROR : COLOR_SELECT);
            for (int i = 0; i < length; ++i) {
                canvas.drawCircle(points[password[i] - 1].x, points[password[i] - 1].y, radius1, paintPoint);
            }
            // The second pass fills a smaller dot inside each chosen ring.
            paintPoint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < length; ++i) {
                canvas.drawCircle(points[password[i] - 1].x, points[password[i] - 1].y, radius2, paintPoint);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * android.view.View#onTouchEvent(android.view.MotionEvent)
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view leaves touches to default View handling, so no gesture is recorded.
        if (!isEnabled()) {
            return super.onTouchEvent(event);
        }
        
        boolean res = true;
        int act = event.getAction();
        float x = event.getX();
        float y = event.getY();
        
        if (act == MotionEvent.ACTION_DOWN) {
            // Cancels the pending clear from the previous gesture; otherwise it would wipe the
            // sequence now being drawn.
            handler.removeMessages(0);
            clearPassword();
            
            int num = findPointAt(x, y);
            // A touch-down that misses every point leaves state unchanged, so the moves that
            // follow add nothing.
            if (num != 0) {
                state = STATE_SELECTING;
                addToPassword(num);
                
                prePoint.set(points[num - 1]);
                touchPoint.set(x, y);
            }
        } else if (act == MotionEvent.ACTION_MOVE) {
            if (state == STATE_SELECTING) {
                touchPoint.set(x, y);
                
                // findPointAt skips points already chosen, so each number is added at most once
                // and the sequence never exceeds nine entries.
                int num = findPointAt(x, y);
                if (num != 0) {
                    addToPassword(num);
                    prePoint.set(points[num - 1]);
                }
            }
        } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            // Lifting the last finger, or a cancel, ends the gesture; another finger touching or
            // lifting does not. The listener is called even when no point was chosen (len 0).
            prePoint.set(-1, -1);
            touchPoint.set(-1, -1);
            
            boolean isCorrect = true;
            if (listener != null) {
                // The listener receives the view's own password array along with the count of
                // valid entries. That array is zeroed again when the clear message runs or on the
                // next touch-down.
                isCorrect = listener.onSelected(password, length);
            }
            
            state = !isCorrect ? STATE_ERROR : STATE_SELECTED;
            // The result colours stay on screen for 500 ms before the handler returns the view to
            // idle.
            handler.sendEmptyMessageDelayed(0, 500);
        }
        
        invalidate();
        return res;
    }
    
    /**
     * 重置控件
     */
    public void reset() {
        // Drops any pending delayed clear and posts an immediate one, so the reset runs on the
        // handler's next turn rather than inside this call.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }
    
    /**
     * 手势密码选择事件
     * @param   listener
     */
    public void setOnSelectedListener(OnSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Creates the paints and the fixed-size buffers. points gets real coordinates only in
     * onMeasure, so all nine start at (0, 0).
     */
    private void init(Context context) {
        paintPoint = new Paint();
        paintPoint.setAntiAlias(true);
        paintPoint.setDither(true);
        paintPoint.setStrokeJoin(Paint.Join.ROUND);
        paintPoint.setStrokeCap(Paint.Cap.ROUND);
        paintPoint.setStrokeWidth(2);
        
        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setDither(true);
        paintLine.setStrokeJoin(Paint.Join.ROUND);
        paintLine.setStrokeCap(Paint.Cap.ROUND);
        paintLine.setStrokeWidth(4);
        
        points = new PointF[MAX_PASSWORD_COUNT];
        for (int i = 0; i < MAX_PASSWORD_COUNT; ++i) {
            points[i] = new PointF();
        }
        
        prePoint = new PointF(-1, -1);
        touchPoint = new PointF(-1, -1);
        password = new int[MAX_PASSWORD_COUNT];
        state = STATE_IDLE;
        clearPassword();
    }

    /**
     * Every slot must be zeroed because addToPassword finds the next free slot by looking for 0,
     * not by using length.
     */
    private void clearPassword() {
        length = 0;
        for (int i = 0; i < MAX_PASSWORD_COUNT; ++i) {
            password[i] = 0;
        }
    }

    /**
     * Only the first length entries are valid, so the scan stops there.
     */
    private boolean isContainPassword(int num) {
        for (int i = 0; i < length; ++i) {
            if (password[i] == num) {
                return true;
            }
        }
        return false;
    }

    /**
     * Writes num into the first zero slot. Callers pass 1 to 9, so a stored 0 always means the
     * slot is unused.
     */
    private void addToPassword(int num) {
        for (int i = 0; i < MAX_PASSWORD_COUNT; ++i) {
            if (password[i] == 0) {
                password[i] = num;
                ++length;
                break;
            }
        }
    }

    /**
     * Returns the 1-based number of the first unchosen point whose centre lies strictly within
     * radius1 of (x, y), or 0 if none does. Squared distances avoid a square root: with radius1
     * 30, a touch 20 px right and 20 px down from a centre gives 800 < 900, which is a hit.
     */
    private int findPointAt(float x, float y) {
        for (int i = 0; i < MAX_PASSWORD_COUNT; ++i) {
            if (!isContainPassword(i + 1)) {
                float distanceSquared = (points[i].x - x) * (points[i].x - x) + (points[i].y - y) * (points[i].y - y);
                if (distanceSquared < radius1 * radius1) {
                    return i + 1;
                }
            }
        }
        return 0;
    }
}
