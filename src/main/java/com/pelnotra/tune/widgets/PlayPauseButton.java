package com.pelnotra.tune.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelnotra.tune.R;

/**
 * A play/pause button: a play triangle while not played, two pause bars while played.
 * {@link #setPlayed(boolean)} stores the state and {@link #animateToggle()} morphs the drawing to
 * match it.
 */
public class PlayPauseButton extends View {

    private static final long ANIMATION_DURATION = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private boolean played;
    /**
     * 0 draws the play triangle, 1 the pause bars; values between are the morph.
     */
    private float progress;
    private ValueAnimator animator;

    public PlayPauseButton(Context context) {
        super(context);
        init(context);
    }

    public PlayPauseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PlayPauseButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(ContextCompat.getColor(context, R.color.colorAccent));
    }

    public void setPlayed(boolean played) {
        this.played = played;
    }

    public boolean isPlayed() {
        return played;
    }

    /**
     * Morphs from what is drawn now to pause bars when played, or to the play triangle when not.
     */
    public void animateToggle() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(progress, played ? 1f : 0f);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Ends at the target shape instead of leaving the morph half way.
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The shapes fill a centred square half the size of the content area.
        float size = Math.min(width, height) / 2f;
        float l = getPaddingLeft() + (width - size) / 2f;
        float t = getPaddingTop() + (height - size) / 2f;
        float bar = size / 3f;

        // Left half of the triangle -> left bar.
        drawQuad(canvas,
                l, t, l, t,
                l + size / 2f, t + size / 4f, l + bar, t,
                l + size / 2f, t + size * 3f / 4f, l + bar, t + size,
                l, t + size, l, t + size);
        // Right half (tip) of the triangle -> right bar.
        drawQuad(canvas,
                l + size / 2f, t + size / 4f, l + size - bar, t,
                l + size, t + size / 2f, l + size, t,
                l + size, t + size / 2f, l + size, t + size,
                l + size / 2f, t + size * 3f / 4f, l + size - bar, t + size);
    }

    /**
     * Draws the quad whose four corners lie between the play shape's (first pair of each
     * corner) and the pause shape's (second pair) at the current progress.
     */
    private void drawQuad(Canvas canvas,
                          float x1, float y1, float px1, float py1,
                          float x2, float y2, float px2, float py2,
                          float x3, float y3, float px3, float py3,
                          float x4, float y4, float px4, float py4) {
        path.reset();
        path.moveTo(lerp(x1, px1), lerp(y1, py1));
        path.lineTo(lerp(x2, px2), lerp(y2, py2));
        path.lineTo(lerp(x3, px3), lerp(y3, py3));
        path.lineTo(lerp(x4, px4), lerp(y4, py4));
        path.close();
        canvas.drawPath(path, paint);
    }

    private float lerp(float from, float to) {
        return from + (to - from) * progress;
    }
}
