/*
 * A 26dp-tall pill with a mostly opaque white background. It first shows a bare countdown number
 * in a square on its left, then, after showSkipButton, a wider label combining the skip text and
 * the remaining seconds. setCountdown branches on shown: before that call it updates or hides the
 * number, and after it updates, reveals or hides the label. The label is added to the layout only
 * by showSkipButton, so it appears only after that call.
 */
package com.sigmob.sdk.base.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.sigmob.sdk.base.common.logging.Logger;
import com.sigmob.sdk.base.common.utils.DisplayUtils;
import com.sigmob.sdk.base.common.utils.ViewIdUtils;

public class SkipButtonView extends RelativeLayout {


    private final DashedLineView dashLine;
    private final TextView countdownText;
    private final TextView skipText;

    /**
     * Height of the pill and side of the countdown square, in pixels.
     */
    int size = 0;
    private final int strokeWidth;
    /**
     * Makes showSkipButton run once, so skipText is never added twice.
     */
    boolean shown = false;


    @SuppressWarnings("SuspiciousNameCombination")
    public SkipButtonView(Context context) {
        super(context);


        size = DisplayUtils.dipsToIntPixels(26, context);

        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, size);

        skipText = new TextView(context);
        countdownText = new TextView(context);
        dashLine = new DashedLineView(context);

        setLayoutParams(params);

        params = new LayoutParams(size, size);

        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // API 17 and up: also pins the countdown to the start edge for right-to-left layouts.
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
        }

        countdownText.setTextColor(Color.BLACK);
        countdownText.setId(ViewIdUtils.generateViewId());
        countdownText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
        countdownText.setGravity(Gravity.CENTER);
        addView(countdownText, params);


        strokeWidth = DisplayUtils.dipsToPixels(3, context);

        // Half the height rounds the ends fully; 26dp at 3x density is 78px, giving a radius of
        // 39px.
        int radius = size / 2;
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.WHITE);
        backgroundDrawable.setCornerRadius(radius);
        backgroundDrawable.setStroke(strokeWidth, Color.WHITE);
        // 229 of 255, about 90% opaque.
        backgroundDrawable.setAlpha(229);

        setBackgroundDrawable(backgroundDrawable);
    }

    public void showSkipButton() {
        if (shown) return;
        shown = true;

        Logger.log("show skip widget");

        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, size);

        skipText.setTextColor(Color.BLACK);

        skipText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

        skipText.setGravity(Gravity.CENTER);
        skipText.setVisibility(INVISIBLE);
        countdownText.setVisibility(GONE);
        // Horizontal padding is size / 2.5, e.g. 78 / 2.5 = 31.2, truncated to 31px.
        skipText.setPadding((int) (size / 2.5f), 0, (int) (size / 2.5f), 0);
        addView(skipText, params);

    }

    public void setCountdown(int time) {

        if (!shown) {
            // Before showSkipButton, a non-positive time hides the number for good; later positive
            // values update its text but do not show it again.
            if (time > 0) {
                countdownText.setText(String.valueOf(time));
                return;
            }
            countdownText.setVisibility(GONE);
            return;
        }

        if (time > 0) {
            if (time == 9) {
                int width = getMeasuredWidthAndState();
                // At 9 seconds the label takes the layout's measured width. The state bits in
                // getMeasuredWidthAndState, such as too-small, push the value above 1000, so a
                // flagged or unmeasured width is skipped.
                if (width > 0 && width < 1000) {
                    skipText.getLayoutParams().width = getMeasuredWidth();
                }
            }
            skipText.setText("跳过 " + time);
            if (skipText.getVisibility() != VISIBLE)
                skipText.setVisibility(VISIBLE);
            return;
        } else {
            // Zero or less removes the label from view; a later positive time shows it again.
            skipText.setVisibility(GONE);
            return;
        }

    }
}
