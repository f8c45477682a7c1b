/*
 * Draws TextView text with a halo made from a shadow with no offset behind the glyphs.
 */
package com.pelraria.lib.common.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * Button text with a coloured glow around the letters.
 */
public class StrokeTextView extends AppCompatTextView {

    public StrokeTextView(Context context) {
        super(context);
    }

    public StrokeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setShaderColor(int color) {
        // Zero offsets spread the 3-pixel blur evenly around every letter; a later call replaces
        // the colour.
        setShadowLayer(3f, 0f, 0f, color);
    }
}
