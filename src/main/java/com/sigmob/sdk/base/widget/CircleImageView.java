/*
 * Draws the image's bitmap through a BitmapShader, clipped to a circle or, when circle is false,
 * to a square with rounded corners. onMeasure takes the smaller measured side as the diameter, and
 * onSizeChanged builds a height-by-height square for the rounded case. onDraw rebuilds the shader
 * from the current drawable on every draw; with no drawable it falls back to ImageView's normal
 * drawing.
 */
package com.sigmob.sdk.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.ImageView;

// 圆形图
public class CircleImageView extends ImageView {

    /**
     * True draws a circle; false draws a rounded square using cornerRadius, in pixels.
     */
    protected boolean circle = true;
    protected float cornerRadius;
    private BitmapShader shader;
    private Matrix matrix;
    private Paint paint;
    private RectF rect;
    private float diameter;
    private float measuredHeight;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        paint.setAntiAlias(true);
        matrix = new Matrix();
    }

    private BitmapShader createShader() {
        // Expects a BitmapDrawable; any other drawable type fails this cast.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) getDrawable();
        if (bitmapDrawable == null) {
            return null;
        }
        Bitmap bitmap = bitmapDrawable.getBitmap();
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        //缩放 适应多屏幕
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        // Scales by the larger ratio so the bitmap covers the diameter square, e.g. diameter 180
        // and a 120x90 bitmap give max(1.5, 2.0) = 2.0, a 240x180 image whose width beyond 180
        // falls outside the shape.
        matrix.setScale(scale, scale);
        bitmapShader.setLocalMatrix(matrix);
        return bitmapShader;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        shader = createShader();
        if (shader == null) {
            super.onDraw(canvas);
        } else {
            paint.setShader(shader);
            // ScaleType plays no part on this path; the shape is anchored at the view's top-left
            // corner.
            if (circle) {
                canvas.drawCircle(diameter / 2, diameter / 2, diameter / 2, paint);//画出变形赢的圆
            } else {
                canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        diameter = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
        diameter = Math.min(diameter, measuredHeight);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        rect = new RectF(0, 0, getHeight(), getHeight());
    }

}
