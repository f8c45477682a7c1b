/*
 * View that paints an inner shadow along its edges. For each side except the one named by
 * shadowSide, it fills a band shadowWidth deep with a linear gradient running from startColor at
 * the edge to endColor inward. Colours, width and side come from XML attributes read once in the
 * constructor. The paint is created on the first draw and reused after that.
 */
package com.pelraria.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.xiaoxian.guardian.everyday.R;

/**
 * 功能描述：带有内阴影的view
 */
public class InnerShadowView extends View {

    private float shadowWidth;
    private int startColor;
    private int endColor;
    private Paint shadowPaint;
    /**
     * 不绘制阴影的一侧：1左、2上、3右、4下
     */
    private int shadowSide;

    public InnerShadowView(Context context) {
        this(context, null);
    }

    public InnerShadowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InnerShadowView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.InnerShadowView);
        startColor = a.getColor(R.styleable.InnerShadowView_innerStartColor, Color.WHITE);
        endColor = a.getColor(R.styleable.InnerShadowView_innerEndColor, Color.WHITE);
        shadowWidth = a.getDimension(R.styleable.InnerShadowView_innerShadowWidth, 0);
        // The default 0 matches no side, so all four bands are drawn; the width also defaults to
        // 0, which leaves every band empty.
        shadowSide = a.getInteger(R.styleable.InnerShadowView_innerShadowSide, 0);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShadow(canvas);
    }

    private void drawShadow(Canvas canvas) {
        if (shadowPaint == null) {
            shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_ATOP keeps the destination's alpha, so the gradient shows only where something,
            // such as the background, has already been drawn.
            shadowPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
            shadowPaint.setStrokeWidth(shadowWidth);
        }
        // Example: a 200 x 100 view with shadowWidth 10 and shadowSide 2 draws left (0,0,10,100),
        // right (190,0,200,100) and bottom (0,90,200,100), skipping the top. Neighbouring bands
        // overlap in the corners, where both gradients are painted.
        if (shadowSide != 1) {
            shadowPaint.setShader(new LinearGradient(0, 0, shadowWidth, 0, startColor, endColor, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, 0, shadowWidth, getHeight());
            canvas.drawRect(rectF, shadowPaint);
        }
        if (shadowSide != 2) {
            shadowPaint.setShader(new LinearGradient(0, 0, 0, shadowWidth, startColor, endColor, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, 0, getWidth(), shadowWidth);
            canvas.drawRect(rectF, shadowPaint);
        }
        if (shadowSide != 3) {
            // The gradient runs right to left, so startColor again sits on the outer edge.
            shadowPaint.setShader(new LinearGradient(getWidth(), 0, getWidth() - shadowWidth, 0, startColor, endColor, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(getWidth() - shadowWidth, 0, getWidth(), getHeight());
            canvas.drawRect(rectF, shadowPaint);
        }
        if (shadowSide != 4) {
            shadowPaint.setShader(new LinearGradient(0, getHeight(), 0, getHeight() - shadowWidth, startColor, endColor, Shader.TileMode.CLAMP));
            RectF rectF = new RectF(0, getHeight() - shadowWidth, getWidth(), getHeight());
            canvas.drawRect(rectF, shadowPaint);
        }
    }
}
