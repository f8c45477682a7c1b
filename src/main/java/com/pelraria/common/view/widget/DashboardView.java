/*
 * Custom view that draws a gauge scale: 61 tick marks spread over a 250-degree arc centred on the
 * top of the view, with a larger labelled tick every 15 steps. Sizes come from dp values set in
 * initPaints, and the radius comes from the view width stored in onLayout. onDraw moves the origin
 * to the centre before drawScale rotates the canvas once per tick. Ticks up to progressIndex take
 * a second colour while progress is positive.
 */
package com.pelraria.common.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.pelraria.business.utils.DensityUtil;
import com.xiaoxian.guardian.everyday.R;

import java.math.BigDecimal;

/**
 * Description: 仪表盘
 */
public class DashboardView extends View {
    /**
     * 刻度总角度
     */
    private float sweepAngle;
    private final float startAngle = -145f;//起始角度
    private int viewHeight; // 控件高度
    private int viewWidth; // 控件宽度

    private Context context;

    private Paint arcPaint;
    private Paint textPaint;

    private int segments = 60;                                       // 刻度
    private int strokeWidth = 10;                                    // 画笔宽度
    private int outerPadding = 30;                                   // 外边距(到外圆)
    private float stepAngle;                                         // 刻度间隔角度
    private int maxValue = 6000;                                    // 最大值
    private int progress;                                            // 进度
    private int progressIndex = 0;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.sweepAngle = 250f;
        this.context = context;
        initPaints();
    }

    private void initPaints() {

        // These dp conversions replace the pixel defaults of 30 and 10 given in the field
        // declarations.
        outerPadding = DensityUtil.dp2px(context, 20);
        strokeWidth = DensityUtil.dp2px(context, 3);
        sweepAngle = 250f;

        // 250 / 60 = 4.1666..., which rounds half-up to 4.17 degrees at two places, so the last
        // tick sits at 60 × 4.17 = 250.2 degrees.
        stepAngle = new BigDecimal(sweepAngle).divide(new BigDecimal(segments), 2, BigDecimal.ROUND_HALF_UP).floatValue();

        arcPaint = new Paint();
        arcPaint.setAntiAlias(true);
        arcPaint.setDither(true);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(ContextCompat.getColor(context, R.color.ay));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(DensityUtil.dp2pxFloat(context, 10.0F));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(ContextCompat.getColor(context, R.color.ay));

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        viewWidth = this.getWidth();        // 控件宽度
        // Width and height are saved here for onDraw; before the first layout both are 0.
        viewHeight = this.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 将坐标系移动到view中心
        canvas.translate(viewWidth / 2, viewHeight / 2);

        drawScale(canvas);
    }

    /**
     * 画刻度线
     */
    private void drawScale(Canvas canvas) {
        canvas.save();
        // Rotating back 125 degrees puts tick 0 at 125 degrees left of straight up, so the middle
        // tick (i = 30, at 125.1 degrees) points almost straight up.
        canvas.rotate(-125, 0, 0);
        // 6000 / 60 = 100, so the major ticks are labelled 1, 1500, 3000, 4500 and 6000.
        int valuePerTick = (maxValue / segments);
        // This is negative because ticks are drawn upward from the centre; for example, width
        // 300px, padding 40px and stroke 6px give -150 + 40 + 6 = -104.
        int tickTop = -viewWidth / 2 + outerPadding + strokeWidth;
        for (int i = 0; i <= segments; i++) {
            float currentAngle = stepAngle * i;
            canvas.save();
            canvas.rotate(currentAngle, 0, 0);
            if (progress > 0 && i <= progressIndex) {
                arcPaint.setColor(ContextCompat.getColor(context, R.color.at));
            } else {
                arcPaint.setColor(ContextCompat.getColor(context, R.color.ay));
            }
            // Major ticks at i = 0, 15, 30, 45 and 60 run the full 17dp; the others start 4dp
            // nearer the centre, so they are 13dp long.
            if (i == 0 || 0 == (i % 15) && i <= segments) {
                canvas.drawLine(0, tickTop, 0, tickTop + DensityUtil.dp2px(context, 17), arcPaint);
                canvas.save();
                // Rotating by stepAngle × (30 - i) cancels the tick's own turn relative to the
                // middle tick. The total is -125 + 30 × 4.17 = 0.1 degrees, so every label stands
                // near upright.
                canvas.rotate(stepAngle * (30 - i), 0, tickTop + DensityUtil.dp2px(context, 40));
                float x = 0;
                float y = tickTop + DensityUtil.dp2px(context, 35);
                // Label offsets depend on the angle: i = 0 gets x -7dp and y +55dp; i = 15 (62.55
                // degrees) gets y +40dp; i = 45 (187.65) gets x -1dp and y +40dp; i = 60 (250.2,
                // at or past the sweep) gets x -2dp and y +55dp.
                if (i == segments / 2) {
                    //中间刻度：文字保持默认位置
                } else if (currentAngle == 0) {
                    x = -DensityUtil.dp2px(context, 7);
                    y = tickTop + DensityUtil.dp2px(context, 55);
                } else if (currentAngle > 0 && currentAngle < sweepAngle / 2) {
                    x = 0;
                    y = tickTop + DensityUtil.dp2px(context, 40);
                } else if (currentAngle > sweepAngle / 2 && currentAngle < sweepAngle) {
                    x = -DensityUtil.dp2px(context, 1);
                    y = tickTop + DensityUtil.dp2px(context, 40);
                } else if (currentAngle >= sweepAngle) {
                    x = -DensityUtil.dp2px(context, 2);
                    y = tickTop + DensityUtil.dp2px(context, 55);
                }
                if (i == 0) {
                    canvas.drawText("1", x, y, textPaint);
                } else {
                    canvas.drawText((i * valuePerTick) + "", x, y, textPaint);
                }
                canvas.restore();

            } else {
                canvas.drawLine(0, tickTop + DensityUtil.dp2px(context, 4), 0, tickTop + DensityUtil.dp2px(context, 17), arcPaint);
            }
            canvas.restore();
        }
        canvas.restore();
    }
}
