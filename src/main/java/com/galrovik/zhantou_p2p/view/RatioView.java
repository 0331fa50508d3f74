/*
 * Draws a ring showing inUse as a share of count, with the rounded percentage in the middle. Each
 * setter keeps inUse no greater than count and triggers a redraw. onMeasure sizes the ring, stroke
 * and text from the smaller side. onDraw draws the full ring, then the in-use arc over it starting
 * at the top, then the text.
 */
package com.galrovik.zhantou_p2p.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 项目名称：ZhantouDajia<br>
 * 类描述：进度View<br>
 */
public class RatioView extends View {

    private static final int COLOR_UNUSE = 0xFF74BEC1;
    private static final int COLOR_INUSE = 0xFFDF4754;
    private static final int COLOR_TEXT = 0xFFDF4754;
    
    private Paint paintCircle;
    private Paint paintText;
    private RectF rect;
    
    private int width, height;
    private int radius, textSize;
    
    /**
     * count is the total and inUse the part drawn as filled; after either setter runs, inUse is at
     * most count.
     */
    private int count = 0;
    private int inUse = 0;

    public RatioView(Context context) {
        super(context);
        init();
    }

    public RatioView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RatioView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    
    private void init() {
        paintCircle = new Paint();
        paintCircle.setAntiAlias(true);
        paintCircle.setStyle(Paint.Style.STROKE);
        paintCircle.setStrokeJoin(Paint.Join.ROUND);
        
        paintText = new Paint();
        paintText.setColor(COLOR_TEXT);
        
        rect = new RectF();
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);
        // Ring radius, stroke width and text size all scale with the smaller of the two spec
        // sizes, which are used whatever the mode.
        int d = width < height ? width : height;
        radius = d / 3;
        textSize = radius / 2;
        paintCircle.setStrokeWidth(d / 6);
        paintText.setTextSize(textSize);
        // For d 240 this gives radius 80, stroke 40 and text size 40. The arc rect bounds the circle
        // that onDraw strokes (same centre, same radius), so the arc lies on it.
        rect.set(width / 2 - radius, height / 2 - radius, width / 2 + radius, height / 2 + radius);
        setMeasuredDimension(width, height);
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // Percentage rounded to the nearest whole number: 2 of 3 gives 66.67 + 0.5, cast to 67.
        // With count 0 and inUse 0 the division is 0f / 0, which is NaN and casts to 0.
        int ratio = (int) (inUse * 100f / count + .5f);
        
        paintCircle.setColor(COLOR_UNUSE);
        canvas.drawCircle(width / 2, height / 2, radius, paintCircle);
        
        paintCircle.setColor(COLOR_INUSE);
        // The sweep starts at -90 degrees, the top, and runs clockwise. Integer maths turns 67%
        // into 67 * 360 / 100 = 241 degrees, and a zero count forces a sweep of 0.
        canvas.drawArc(rect, -90, count == 0 ? 0 : (ratio * 360) / 100, false, paintCircle);
        
        // The text starts left of centre by 0.6 text sizes for one digit, 0.9 for two and 1.2 for
        // 100, so that it sits roughly centred. With text size 40 and 67%, it starts 36 px left of
        // centre, and its baseline is 16 px below centre.
        canvas.drawText(ratio + "%", rect.centerX() - textSize * .6f * 
                (ratio > 9 ? (ratio == 100 ? 2f : 1.5f) : 1), 
                rect.centerY() + textSize * .4f, 
                paintText);
    }

    /**
     * @return the count
     */
    public int getCount() {
        return count;
    }

    /**
     * @param count the count to set
     */
    public void setCount(int count) {
        this.count = count;
        // Lowering the total pulls inUse down with it.
        if(count < inUse) {
            inUse = count;
        }
        invalidate();
    }

    /**
     * @return the inUse
     */
    public int getInUse() {
        return inUse;
    }

    /**
     * @param inUse the inUse to set
     */
    public void setInUse(int inUse) {
        this.inUse = inUse;
        // Raising inUse above the total raises the total to match, so the ring reads 100%.
        if(inUse > count) {
            count = inUse;
        }
        invalidate();
    }
    
}
