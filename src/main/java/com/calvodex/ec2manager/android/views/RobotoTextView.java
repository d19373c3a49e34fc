/*
 * TextView that loads a Roboto typeface from the app's assets, chosen by the robotoFont XML
 * attribute. Only the two-argument constructor, the one used for XML inflation, applies a font.
 */
package com.calvodex.ec2manager.android.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.calvodex.ec2manager.R;

public class RobotoTextView extends TextView{

    Context context;

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The attribute value becomes the file name suffix: "Bold" gives fonts/Roboto-Bold.ttf and
        // no value gives fonts/Roboto-Regular.ttf, so each value used needs a matching asset.
        TypedArray attrDetails = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);
        // A missing robotoFont value means Regular.
        String val = attrDetails.getString(R.styleable.RobotoTextView_robotoFont);
        if(val == null){
            val = "Regular";
        }
        String fontName =  "fonts/Roboto-"+val+".ttf";
        // Recycled once the string is read, before the font is loaded.
        attrDetails.recycle();
        setFont(context, fontName);
    }

    public RobotoTextView(Context context) {
        super(context);
        this.context = context;
    }

    public void setFont(Context context, String fontName){
        // Skipped in the layout editor preview, which keeps the default typeface.
        if (!isInEditMode()){
            Typeface tf =  Typeface.createFromAsset(context.getAssets(), fontName);
            setTypeface(tf);
        }
    }
}
