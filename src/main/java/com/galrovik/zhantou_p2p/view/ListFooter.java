/*
 * Footer for a list that shows either a progress indicator or a hint text. Both sit inside an
 * inflated container whose height the caller sets through setVisibleHeight to reveal or collapse
 * the footer.
 */
package com.galrovik.zhantou_p2p.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovik.zhantou_p2p.R;

/**
 * 项目名称：ZhantouDajia<br>
 * 类描述：列表底部<br>
 */
public class ListFooter extends LinearLayout implements IListAttach {

    private View container;
    private View progress;
    private TextView hint;

    public ListFooter(Context context) {
        super(context);
        initView(context);
    }

    public ListFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    @Override
    public void setState(final int state) {
        // Both children are hidden first so that exactly one is visible afterwards: the progress
        // during STATE_DOING, otherwise the hint, which shows the same text in every other state.
        hint.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.INVISIBLE);
        if (state == STATE_DOING) {
            progress.setVisibility(View.VISIBLE);
        } else {
            hint.setVisibility(View.VISIBLE);
            hint.setText("查看更多");
        }
    }

    /**
     * The text is accepted and ignored; setState alone sets the hint text.
     */
    @Override
    public void setViewText(final int id, final String text) {
    }
    
    @Override
    public void setVisibleHeight(int height) {
        // Negative heights are clamped to 0, which fully collapses the container.
        if (height < 0)
            height = 0;
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    @Override
    public int getVisibleHeight() {
        // Reads the laid-out height, so a value just passed to setVisibleHeight is reflected here
        // only after the next layout pass.
        return container.getHeight();
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {
        container = LayoutInflater.from(context).inflate(R.layout.list_footer, null);
        // The container starts at height 0, so the footer stays collapsed until setVisibleHeight
        // is called.
        addView(container, new LayoutParams(LayoutParams.FILL_PARENT, 0));
        progress = container.findViewById(R.id.footer_progressbar);
        hint = (TextView) container.findViewById(R.id.footer_hint);
        // Starting in STATE_NORMAL makes the hint visible from the first display.
        setState(STATE_NORMAL);
    }

}
