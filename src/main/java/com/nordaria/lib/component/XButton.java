package com.nordaria.lib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * Button subclass with the one-, two- and three-argument constructors;
 * each calls initViews, which is empty here.
 */
public class XButton extends Button {
    public XButton(Context context) {
        super(context);

        initViews();
    }

    public XButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public XButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Empty. It runs last in every constructor, after the superclass has applied the XML
     * attributes.
     */
    private void initViews() {

    }
}
