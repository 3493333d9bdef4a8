/*
 * Loads the NetworkStatsFactory class by name through reflection, inside a lazily created
 * process-wide singleton, and builds new instances of it on demand. get() creates the single
 * wrapper, whose constructor resolves the class once; newInstance() then calls that class's public
 * no-argument constructor. If the class is not found, newInstance() returns null.
 */
package com.android.internal.net;

import com.nordaria.lib.utils.LogUtils;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * 使用反射，获取NetworkStatsFactory实例
 */
public class NetworkStatsFactoryX {
    /**
     * Set only inside the synchronized get(), so concurrent first calls share one wrapper.
     */
    private static NetworkStatsFactoryX instance;
    private Class<?> mNetworkStatsFactoryClz;
    private Object mNetworkStatsFactoryObj;//实例

    private NetworkStatsFactoryX() {
        try {
            // A failed lookup leaves this field null, so getClz() then returns null.
            mNetworkStatsFactoryClz = Class.forName("com.android.internal.net.NetworkStatsFactory");
        } catch (ClassNotFoundException e) {
            LogUtils.e("class not found error", e);
        }
    }

    public static synchronized NetworkStatsFactoryX get() {
        if (instance == null) {
            instance = new NetworkStatsFactoryX();
        }
        return instance;
    }

    public Class<?> getClz() {
        return this.mNetworkStatsFactoryClz;
    }

    public Object newInstance() {
        Object obj = null;
        if (mNetworkStatsFactoryClz != null) {
            // getConstructors returns only public constructors, so a non-public no-argument
            // constructor is never used.
            Constructor<?>[] cons = mNetworkStatsFactoryClz.getConstructors();
            if (cons != null) {
                for (Constructor con : cons) {//只取无参数构造方法
                    // Skips constructors that take arguments; for example, a one-argument
                    // constructor has length 1 and is passed over.
                    if (con == null || con.getParameterTypes() != null && con.getParameterTypes().length > 0) continue;
                    try {
                        // A failure on the first no-argument constructor stops the loop and leaves
                        // obj null.
                        obj = con.newInstance();
                        break;
                    } catch (InstantiationException e1) {
                        e1.printStackTrace();
                        break;
                    } catch (IllegalAccessException e1) {
                        e1.printStackTrace();
                        break;
                    } catch (InvocationTargetException e1) {
                        e1.printStackTrace();
                        break;
                    }
                }
            }
        }
        return obj;
    }

}
