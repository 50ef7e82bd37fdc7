/*
 * Draws a fixed score as five stars of 14 dp each. The same precomputed star path is painted grey
 * in every slot, then orange clipped to that slot's share of the score.
 */
package com.sigmob.sdk.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.sigmob.sdk.base.common.utils.DisplayUtils;

/**
 * Five stars in a row, filled from the left by the score (0 to 5).
 */
public class RatingView extends View {
    private static final int STARS = 5;

    private final float score;
    private final int starSize;
    private final Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path star = new Path();

    public RatingView(Context context, float score) {
        super(context);
        this.score = score;
        this.starSize = DisplayUtils.dipsToIntPixels(14, context);
        emptyPaint.setColor(Color.LTGRAY);
        fillPaint.setColor(Color.rgb(255, 165, 0));
        float radius = starSize / 2f;
        // Ten points alternate between the outer radius and 40% of it, 36 degrees apart. The first
        // point sits straight up, and the star is centred in a starSize square.
        for (int i = 0; i < 10; i++) {
            double angle = Math.PI * i / 5 - Math.PI / 2;
            float r = i % 2 == 0 ? radius : radius * 0.4f;
            float x = radius + (float) (r * Math.cos(angle));
            float y = radius + (float) (r * Math.sin(angle));
            if (i == 0) {
                star.moveTo(x, y);
            } else {
                star.lineTo(x, y);
            }
        }
        star.close();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for five stars wide by one star high; resolveSize may shrink this to the parent's
        // limit.
        setMeasuredDimension(resolveSize(starSize * STARS, widthMeasureSpec), resolveSize(starSize, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < STARS; i++) {
            // Each star's fill is the score minus its index, clamped to 0..1. A score of 3.5 fills
            // stars 0 to 2 fully, star 3 halfway and star 4 not at all.
            float fill = Math.max(0f, Math.min(1f, score - i));
            canvas.save();
            canvas.translate(i * starSize, 0);
            canvas.drawPath(star, emptyPaint);
            canvas.clipRect(0, 0, starSize * fill, starSize);
            canvas.drawPath(star, fillPaint);
            canvas.restore();
        }
    }
}
