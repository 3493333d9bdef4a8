/*
 * Abstract PopupWindow base that stores its creating context; show, hide, toggle and
 * toggleAsDropDown are empty hooks for subclasses to fill in.
 */
package com.nordaria.lib.component;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public abstract class XPopupWindow extends PopupWindow{
    private Context mContext;

    public XPopupWindow(Context context) {
        super(context);
        mContext = context;
    }

    public void show(){

    }

    public void hide(){

    }

    public void toggle(){

    }
    
    public void toggleAsDropDown(View anchor){
    	
    }
}
