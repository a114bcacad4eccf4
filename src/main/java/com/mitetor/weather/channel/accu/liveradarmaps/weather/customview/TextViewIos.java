/*
 * Each constructor runs the matching TextView constructor and then init, so the light sans-serif
 * face set there replaces any typeface that XML attributes gave.
 */
package com.mitetor.weather.channel.accu.liveradarmaps.weather.customview;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in the light sans-serif face, for large thin numbers.
 */
public class TextViewIos extends TextView {

    public TextViewIos(Context context) {
        super(context);
        init();
    }

    public TextViewIos(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewIos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Typeface.NORMAL keeps the face upright and not bold.
        setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
