// Stand-in for the GDT ad SDK class com.qq.e.ads.AdSize (banner sizes).
package com.qq.e.ads;

public enum AdSize {
    BANNER_SMALL
}
