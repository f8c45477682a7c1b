/*
 * LinearLayout that draws a white rounded rectangle with a drop shadow behind its children. The
 * radius attribute sets the padding, the shadow blur, the rectangle's inset and its corner radius
 * all at once. As a result the children lie inside the rectangle and the shadow fits within the
 * padding.
 */
package com.pelraria.common.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.xiaoxian.guardian.everyday.R;

/**
 * Description：带阴影的线性布局
 */
public class ShadowLinearLayout extends LinearLayout {

    private float radius;
    private int shadowColor;
    private int backgroundColor;
    private Context context;
    private Paint shadowPaint;
    private RectF shadowRect;

    public ShadowLinearLayout(Context context) {
        this(context, null);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLinearLayout(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ShadowLinearLayout);
        // The 16f default is in pixels.
        radius = array.getDimension(R.styleable.ShadowLinearLayout_sllShadowRadius, 16f);
        shadowColor = array.getColor(
                R.styleable.ShadowLinearLayout_sllShadowColor, ContextCompat.getColor(context, R.color.ar));
        backgroundColor = array.getColor(R.styleable.ShadowLinearLayout_sllBackgroundColor,
                ContextCompat.getColor(context, com.sh.sdk.shareinstall.R.color.white));
        array.recycle();
        initShadow();
    }

    void initShadow() {
        setPadding((int) radius, (int) radius, (int) radius, (int) radius);
        setBackgroundColor(backgroundColor);
        shadowPaint = new Paint();
        // Software rendering is used because hardware acceleration on older Android versions draws
        // setShadowLayer only for text.
        setLayerType(LAYER_TYPE_SOFTWARE, shadowPaint);
        shadowPaint.setColor(Color.WHITE);
        // The shadow is shifted 5px right and 5px down from the rectangle.
        shadowPaint.setShadowLayer(radius, 5.0f, 5.0f, shadowColor);
        shadowPaint.setAntiAlias(true);
        shadowRect = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base draw comes first, and children are drawn after onDraw, so the rectangle sits
        // above the background colour but below the children.
        super.onDraw(canvas);
        shadowRect.top = radius + 0f;
        shadowRect.left = radius + 0f;
        // Example: radius 16 on a 200 x 100 view gives the rectangle (16, 16, 184, 84).
        shadowRect.bottom = getMeasuredHeight() - radius;
        shadowRect.right = getMeasuredWidth() - radius;
        canvas.drawRoundRect(shadowRect, radius, radius, shadowPaint);
    }
}
