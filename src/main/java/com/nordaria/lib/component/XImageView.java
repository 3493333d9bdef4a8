package com.nordaria.lib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView subclass with the one-, two- and three-argument constructors;
 * each calls initViews, which is empty here.
 */
public class XImageView extends ImageView {
    public XImageView(Context context) {
        super(context);

        initViews();
    }

    public XImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public XImageView(Context context, AttributeSet attrs, int defStyle) {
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
