/*
 * Header for a pull-to-refresh list, holding an arrow, a progress indicator and a hint inside a
 * container whose height the caller sets. setState switches between these views by state. It flips
 * the arrow with a short rotation when entering or leaving STATE_READY. It records the current
 * state in mState so that repeated calls do nothing.
 */
package com.galrovik.zhantou_p2p.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.R;

/**
 * 项目名称：ZhantouDajia<br>
 * 类描述：列表头部<br>
 */
public class ListHeader extends LinearLayout implements IListAttach {
    
    /**
     * 旋转动画时间
     */
    private final static int ROTATE_ANIM_DURATION = 180;
    
    private View container;
    private ImageView arrow;
    private ProgressBar progress;
    private TextView hint;
    
    private Animation rotateUpAnim;
    private Animation rotateDownAnim;
    
    /**
     * Starts as STATE_NONE so the setState call from initView is not skipped as a repeat.
     */
    private int mState = STATE_NONE;

    public ListHeader(Context context) {
        super(context);
        initView(context);
    }

    public ListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void setState(int state) {
        // Returning early on a repeat keeps a running arrow animation from restarting on every
        // call with the same state.
        if (state == mState)
            return;
        
        if(state == STATE_DOING) {
            arrow.clearAnimation();
            arrow.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);
        } else {
            arrow.setVisibility(View.VISIBLE);
            progress.setVisibility(View.INVISIBLE);
        }
        
        switch(state) {
            case STATE_NORMAL:
                // Coming back from READY plays the rotation from -180 back to 0 so the arrow
                // points down again; coming from DOING only clears the arrow's animation.
                if (mState == STATE_READY)
                    arrow.startAnimation(rotateDownAnim);
                if (mState == STATE_DOING)
                    arrow.clearAnimation();
                hint.setText("下拉刷新");
                break;
            case STATE_READY:
                if (mState != STATE_READY) {
                    arrow.clearAnimation();
                    // The up rotation turns the arrow 180 degrees about its centre and, with
                    // fill-after, holds it there until another animation starts or the animation
                    // is cleared.
                    arrow.startAnimation(rotateUpAnim);
                    hint.setText("松开刷新数据");
                }
                break;
            case STATE_DOING:
                hint.setText("正在加载...");
                break;
        }
        mState = state;
    }

    @Override
    public void setViewText(final int id, final String text) {
    }
    
    @Override
    public void setVisibleHeight(int height) {
        if (height < 0)
            height = 0;
        // Negative heights are clamped to 0, which collapses the header.
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    @Override
    public int getVisibleHeight() {
        return container.getHeight();
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.list_header, null);
        // The container is added at height 0, so the header stays collapsed until setVisibleHeight
        // is called.
        addView(container, new LayoutParams(LayoutParams.FILL_PARENT, 0));
        
        // These views are found through this layout, which now contains the inflated container.
        arrow = (ImageView) findViewById(R.id.header_arrow);
        hint = (TextView) findViewById(R.id.header_hint);
        progress = (ProgressBar) findViewById(R.id.header_progressbar);
        
        // Both rotations pivot on the arrow's centre and last 180 ms. setFillAfter keeps the final
        // angle after they end, so the arrow stays flipped while in STATE_READY.
        rotateUpAnim = new RotateAnimation(0, -180, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateUpAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateUpAnim.setFillAfter(true);
        rotateDownAnim = new RotateAnimation(-180, 0, 
                Animation.RELATIVE_TO_SELF, 0.5f, 
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateDownAnim.setDuration(ROTATE_ANIM_DURATION);
        rotateDownAnim.setFillAfter(true);
        setState(STATE_NORMAL);
    }

}
