package com.nordaria.powermaster.component.tabbar;

import android.content.Context;

/**
 * Tab工厂接口定义
 * 
 * @param <T>
 */
public interface TabFactory<T> {

    /**
     * 创建tab标签页对应的视图内容
     * 
     * @param position
     * @return
     */
    public T createTabContent(int position);

    /**
     * 被implement的实际前端内容视图的宿主
     * 
     * @return
     */
    public Context getHostContext();

}
