package com.nordaria.lib.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * ExpandableListView subclass with the one-, two- and three-argument constructors;
 * each calls initViews, which is empty here.
 */
public class XExpandableListView extends ExpandableListView {
    public XExpandableListView(Context context) {
        super(context);

        initViews();
    }

    public XExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }

    public XExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Empty. It runs last in every constructor, after the superclass has applied the XML
     * attributes and style.
     */
    private void initViews() {

    }
}
