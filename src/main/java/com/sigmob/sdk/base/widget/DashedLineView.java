/*
 * Draws one vertical dashed line down the view's left edge, from the top to its full height, with
 * a 3px dark gray stroke.
 */
package com.sigmob.sdk.base.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

//虚线视图
public class DashedLineView extends View {

    private Paint paint;
    private Path path;

    public DashedLineView(Context context) {
        super(context);

        // 创建一个画笔
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // 设置画笔颜色为深灰色
        paint.setColor(Color.DKGRAY);
        // 设置填充方式为描边
        paint.setStyle(Paint.Style.STROKE);
        // 设置画笔宽度为3px
        paint.setStrokeWidth(3);

        // 10px dashes separated by 5px gaps, starting with a dash: on a 40px height the dashes
        // cover 0 to 10, 15 to 25 and 30 to 40.
        paint.setPathEffect(new DashPathEffect(new float[]{10,5}, 0));

        path = new Path();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Cleared first so repeated draws do not keep appending segments.
        path.reset();

        int height = getHeight();
        path.moveTo(0, 0);

        path.lineTo(0, height);
        canvas.drawPath(path, paint);
    }
}
