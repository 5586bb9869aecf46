package com.pelnotra.tune.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotra.tune.R;

import java.util.Random;

/**
 * A few bars jumping to random heights, marking the playing row. It redraws only while it is
 * shown, and stops when hidden or detached.
 */
public class MusicVisualizer extends View {

    private static final int BAR_COUNT = 3;
    private static final int FRAME_DELAY = 150;

    private final Random random = new Random();
    private final Paint paint = new Paint();

    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            invalidate();
            postDelayed(this, FRAME_DELAY);
        }
    };

    public MusicVisualizer(Context context) {
        super(context);
        init(context);
    }

    public MusicVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MusicVisualizer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Bars and the gaps between them are equally wide.
        float barWidth = (float) getWidth() / (BAR_COUNT * 2 - 1);
        int height = getHeight();
        for (int i = 0; i < BAR_COUNT; i++) {
            float barHeight = height * (0.2f + 0.8f * random.nextFloat());
            float left = i * 2 * barWidth;
            canvas.drawRect(left, height - barHeight, left + barWidth, height, paint);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        updateAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(animator);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateAnimation();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        updateAnimation();
    }

    /**
     * Runs the redraw loop exactly while the view is shown on screen.
     */
    private void updateAnimation() {
        // Can be called from View's constructor, before the fields are set.
        if (animator == null) {
            return;
        }
        removeCallbacks(animator);
        if (isShown() && getWindowVisibility() == VISIBLE) {
            post(animator);
        }
    }
}
