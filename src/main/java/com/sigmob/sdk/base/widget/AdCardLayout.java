/*
 * Builds a horizontal ad card with a rounded icon on the left and a title beside it. Under the
 * title sits either a score and rating row (style 1) or a one-line subtitle. A rounded description
 * button sits on the right, and a small badge sits in the bottom-right corner. The constructor
 * creates every child view, lays them out with RelativeLayout id rules and starts the icon
 * download; the icon stays invisible until AdCardImageListener delivers a bitmap. Showing the card
 * waits on two events: the icon arriving and setVisibility(VISIBLE) being called. The entrance
 * animation chosen by animationMode runs when the second of these happens.
 */
package com.sigmob.sdk.base.widget;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.sigmob.image.ImageContainer;
import com.sigmob.image.ImageLoader;
import com.sigmob.sdk.base.network.ImageLoaderHolder;
import com.sigmob.sdk.base.common.utils.DisplayUtils;
import com.sigmob.sdk.base.common.utils.ViewIdUtils;

/**
 * Displays the card UI for ads.
 * <ul>
 * <li>App icon</li>
 * <li>Title, CTA, style1 rating or subtitle</li>
 * <li>"Ad" badge</li>
 * </ul>
 */

public class AdCardLayout extends RelativeLayout {

    private final TextView adLabel;
    private RatingView ratingView;
    private final TextView titleText, descText;
    private TextView scoreText, subtitleText;
    /**
     * Package-visible so AdCardImageListener can set the downloaded bitmap; it is always a
     * CircleImageView drawn as a rounded square.
     */
    final ImageView iconView;

    /**
     * 10dp in pixels, the unit for all spacing below, often halved or quartered with integer
     * division.
     */
    private int margin;
    /**
     * Card background corner radius in pixels, converted from the cornerRadius dip argument.
     */
    int cornerRadiusPixels;
    private final int style;

    /**
     * Pending icon request, kept so setVisibility(GONE) can cancel it; stays null when no request
     * was started.
     */
    private ImageContainer imageTask;

    /**
     * 1 plays the keyframed scale, 3 shows the card with no animation, and any other value slides
     * it up from below.
     */
    private int animationMode = 0;

    /**
     * When 1, touch listeners go to the description button only; otherwise to the whole card.
     */
    private int touchMode;

    /**
     * Set by setVisibility(VISIBLE) and cleared by GONE; AdCardImageListener reads it to decide
     * whether to animate as soon as the icon arrives.
     */
    boolean visible;

    public AdCardLayout(Context context, String title, String desc, float score, String subTitle, int animationMode, int style, final String imageUrl, int descBGColor, int descTextColor, int touchMode, int backColor, int alpha, float cornerRadius) {
        super(context);

        cornerRadiusPixels = DisplayUtils.dipsToIntPixels(cornerRadius, context);
        margin = DisplayUtils.dipsToIntPixels(10, context);

        this.animationMode = animationMode;

        this.style = style;

        titleText = new TextView(context);
        titleText.setText(title);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        titleText.setTextColor(Color.BLACK);
        titleText.setMaxLines(1);
        titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setGravity(Gravity.CENTER_VERTICAL);
        titleText.setId(ViewIdUtils.generateViewId());
        // Integer division: with a 30px margin (10dp at 3x density) the left padding is 5px.
        titleText.setPadding(margin / 6, 0, 0, 0);

        this.touchMode = touchMode;

        descText = new TextView(context);
        descText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        descText.setTextColor(descTextColor);
        descText.setGravity(Gravity.CENTER);
        descText.setMaxLines(1);
        descText.setEllipsize(TextUtils.TruncateAt.END);
        descText.setText(desc);

        adLabel = new TextView(context);
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8);
        adLabel.setTextColor(Color.GRAY);
        adLabel.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
        adLabel.setText("广告");

        int fiveDips = DisplayUtils.dipsToIntPixels(5, context);

        GradientDrawable descBackground = new GradientDrawable();
        descBackground.setColor(descBGColor);
        // Six times 5dp is about 30dp, more than half the button's height (60dp / 1.8, about
        // 33dp), so the button's ends come out as semicircles.
        descBackground.setCornerRadius(fiveDips * 6);


        iconView = new CircleImageView(context);
        iconView.setScaleType(ImageView.ScaleType.FIT_START);
        // Ids must exist before setupUILayout, whose rules anchor the text views to the icon.
        iconView.setId(ViewIdUtils.generateViewId());
        ((CircleImageView) iconView).circle = false;
        ((CircleImageView) iconView).cornerRadius = fiveDips * 2;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            descText.setBackground(descBackground);
        } else {
            descText.setBackgroundDrawable(descBackground);
        }
        // Set before setupUILayout because the title and second-row rules refer to descText's id
        // before descText itself is added.
        descText.setId(ViewIdUtils.generateViewId());


        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setCornerRadius(cornerRadiusPixels);
        backgroundDrawable.setColor(backColor);
        // Alpha is 0 to 255 and fades only this background drawable, not the child views.
        backgroundDrawable.setAlpha(alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundDrawable);
        } else {
            setBackgroundDrawable(backgroundDrawable);
        }

        // Exactly one of scoreText or subtitleText is created here; setupUILayout checks which is
        // non-null to build the second row.
        if (style == 1) {
            addScoreView(context, score);
        } else {
            addSubtitleView(context, subTitle);
        }


        setupUILayout(context);

        // Hidden until AdCardImageListener sets a bitmap; setVisibility(VISIBLE) checks this to
        // decide whether it may animate yet.
        iconView.setVisibility(View.INVISIBLE);


        loadImage(imageUrl);

    }

    /**
     * Package-visible for AdCardImageListener. Each branch calls super.setVisibility, bypassing
     * the overridden setVisibility below so it does not re-enter this method.
     */
    final void playEntranceAnimation() {
        switch (animationMode) {
            case 1:
                playScaleAnimation();
                break;
            case 3:
                super.setVisibility(VISIBLE);
                break;
            default:
                playSlideAnimation();
        }
    }

    @SuppressLint("ObjectAnimatorBinding")
    private void playScaleAnimation() {

        // Scale timeline over 1000 ms: grows from 0 to 0.95 by 500 ms, dips to 0.9 at 600 ms,
        // reaches 1 at 700 ms, falls back to 0.95 at 800 ms and ends at 1, a short bounce.
        Keyframe kf0 = Keyframe.ofFloat(0, 0f);
        Keyframe kf1 = Keyframe.ofFloat(.5f, 0.95f);
        Keyframe kf2 = Keyframe.ofFloat(.6f, 0.9f);
        Keyframe kf3 = Keyframe.ofFloat(.7f, 1f);
        Keyframe kf4 = Keyframe.ofFloat(.8f, 0.95f);
        Keyframe kf5 = Keyframe.ofFloat(1f, 1f);

        PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("scaleX", kf0, kf1, kf2, kf3, kf4, kf5);
        PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("scaleY", kf0, kf1, kf2, kf3, kf4, kf5);

        // Animates scaleX and scaleY on the card itself around its default pivot, the centre.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(this, pvhX, pvhY);
        animator.setDuration(1000);

        // Made visible just before start so the first frame shown is the scale-0 one.
        super.setVisibility(VISIBLE);
        animator.start();
    }

    private void playSlideAnimation() {
        // setting a slide up entry animation
        TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f);
        // Y moves from 1 (one full parent height below) to 0, the laid-out position, at constant
        // speed over 500 ms.
        ta.setInterpolator(new LinearInterpolator());
        ta.setDuration(500);

        super.setVisibility(VISIBLE);
        startAnimation(ta);
    }


    /**
     * Children are placed by id rules, which RelativeLayout resolves at layout time, so the order
     * of addView calls only sets drawing order.
     */
    private void setupUILayout(Context context) {
        int iconSize = DisplayUtils.dipsToIntPixels(60, context);
        // 60dp square icon, vertically centred with a left margin.
        RelativeLayout.LayoutParams params = new LayoutParams(iconSize, iconSize);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(margin, 0, 0, 0);

        addView(iconView, params);

        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(margin / 2, margin / 2, 0, 0);
        params.addRule(RelativeLayout.ALIGN_TOP, iconView.getId());
        params.addRule(RelativeLayout.RIGHT_OF, iconView.getId());
        // The title fills the gap between icon and description button and is cut to one ellipsized
        // line.
        params.addRule(RelativeLayout.LEFT_OF, descText.getId());
        addView(titleText, params);

        // Style 1 row: the score text is bottom-aligned with the icon, and the rating view is
        // stretched between score and button at the score's height.
        if (scoreText != null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin / 4, 0, 0, margin / 2);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
            params.addRule(RelativeLayout.ALIGN_LEFT, titleText.getId());
            addView(scoreText, params);

            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(margin / 2, margin / 4, 0, margin / 4);
            params.addRule(RelativeLayout.RIGHT_OF, scoreText.getId());
            params.addRule(RelativeLayout.LEFT_OF, descText.getId());
            params.addRule(RelativeLayout.ALIGN_TOP, scoreText.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, scoreText.getId());

            addView(ratingView, params);
        } else if (subtitleText != null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, margin / 2);
            params.addRule(RelativeLayout.ALIGN_LEFT, titleText.getId());
            params.addRule(RelativeLayout.LEFT_OF, descText.getId());
            params.addRule(RelativeLayout.ALIGN_BOTTOM, iconView.getId());
            addView(subtitleText, params);
        }

        // The button height is 60dp / 1.8, about 33dp; it is right-aligned and vertically centred.
        params = new LayoutParams(LayoutParams.WRAP_CONTENT, (int) (iconSize / 1.8f));
        params.setMargins(0, 0, margin, 0);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        descText.setPadding(margin, 0, margin, 0);

        addView(descText, params);


        // The badge box is icon-wide and 20dp tall in the bottom-right corner; its right gravity
        // pushes the text to the edge.
        params = new LayoutParams(iconSize, margin * 2);
        params.setMargins(0, 0, margin / 2, 0);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        addView(adLabel, params);
    }


    /**
     * Only builds the views; setupUILayout adds them, so this takes effect only when called before
     * layout, as the constructor does.
     */
    public void addScoreView(Context context, float score) {
        scoreText = new TextView(context);
        scoreText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        scoreText.setId(ViewIdUtils.generateViewId());

        scoreText.setTextColor(Color.GRAY);
        // A score of zero or less leaves the number blank while the rating view is still built
        // with it; otherwise one decimal in the default locale, e.g. 3.14f shows as 3.1.
        if (score > 0) {
            scoreText.setText(String.format("%.1f", score));
        }

        ratingView = new RatingView(context, score);
    }

    /**
     * Same build-only contract as addScoreView; the subtitle is one line, ellipsized at the end.
     */
    public void addSubtitleView(Context context, String subTitle) {
        subtitleText = new TextView(context);
        subtitleText.setId(ViewIdUtils.generateViewId());
        subtitleText.setTextColor(Color.GRAY);
        subtitleText.setMaxLines(1);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleText.setText(subTitle);
    }

    public void loadImage(final String picUrl) {
        // get and set the images
        if (!TextUtils.isEmpty(picUrl)) {
            ImageLoader imageLoader = ImageLoaderHolder.getImageLoader();
            if (imageLoader != null) {
                this.imageTask = imageLoader.load(picUrl, new AdCardImageListener(this));
            }
        }
    }

    @Override
    public void setOnTouchListener(OnTouchListener l) {

        // With touchMode 1 the listener goes on the description button only, so touches elsewhere
        // on the card do not reach it.
        if (touchMode == 1) {
            descText.setOnTouchListener(l);
        } else {
            super.setOnTouchListener(l);
        }

    }

    /**
     * VISIBLE never calls super here; the card appears only through playEntranceAnimation.
     * INVISIBLE passes straight to the view and leaves visible as it is.
     */
    @Override
    public void setVisibility(int visibility) {
        if (visibility == View.GONE) {
            super.setVisibility(GONE);
            // GONE hides at once, cancels any pending icon request and clears the visible flag.
            if (imageTask != null) {
                imageTask.cancelRequest();
            }
            visible = false;
            return;
        }
        if (visibility == View.VISIBLE) {
            visible = true;
            // If the icon has not arrived yet, only the flag is set; AdCardImageListener starts
            // the animation when it does.
            if (iconView.getVisibility() == View.VISIBLE) {
                playEntranceAnimation();
            }
            return;
        }
        super.setVisibility(visibility);
    }
}
