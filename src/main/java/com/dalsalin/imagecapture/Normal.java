package com.dalsalin.imagecapture;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.TextView;

/**
 * TextView whose typeface is loaded from a font asset path given in its XML attributes.
 */
public class Normal extends TextView {
    /**
     * Simple constructor to use when creating a view from code.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     */
    public Normal(Context context) {
        super(context);
    }

    /**
     * Constructor that is called when inflating a view from XML. This is called
     * when a view is being constructed from an XML file, supplying attributes
     * that were specified in the XML file. This version uses a default style of
     * 0, so the only attribute values applied are those in the Context's Theme
     * and the given AttributeSet.
     *
     * @param context The Context the view is running in, through which it can
     *                access the current theme, resources, etc.
     * @param attrs   The attributes of the XML tag that is inflating the view.
     */
    public Normal(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(attrs);
    }

    /**
     * Perform inflation from XML and apply a class-specific base style. This
     * constructor of View allows subclasses to use their own base style when
     * they are inflating. For example, a Button class's constructor would call
     * this version of the super class constructor and supply
     * <code>R.attr.buttonStyle</code> for <var>defStyle</var>; this allows the
     * theme's button style to modify all of the base view attributes (in
     * particular its background) as well as the Button class's attributes.
     *
     * @param context  The Context the view is running in, through which it can
     *                 access the current theme, resources, etc.
     * @param attrs    The attributes of the XML tag that is inflating the view.
     * @param defStyle The default style to apply to this view. If 0, no style
     *                 will be applied (beyond what is included in the theme).
     *                 This may either be an attribute resource, whose value
     *                 will be retrieved from the current theme, or an explicit
     *                 style resource.
     */
    public Normal(Context context, AttributeSet attrs, int defStyle) {
        // Both XML constructors apply the custom font. A view built from code keeps the default
        // typeface.
        super(context, attrs, defStyle);
        setCustomFont(attrs);
    }

    public static final String TAG = "TextView";

    public void setCustomFont(AttributeSet attrs) {

        TypedArray ta = getContext().obtainStyledAttributes(attrs,
                R.styleable.Normal);
        // The customFont value is passed unchanged to createFromAsset as a path inside the assets
        // folder.
        String customFont = ta.getString(R.styleable.Normal_customFont);

        // If the attribute is absent or the asset cannot be loaded, the exception is logged and
        // the view keeps its current typeface.
        try {
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(),
                    customFont);
            setTypeface(tf);

        } catch (Exception e) {
            Log.e(TAG, "Could not get typeface1: " + e.getMessage());

        }
        ta.recycle();
    }
}
