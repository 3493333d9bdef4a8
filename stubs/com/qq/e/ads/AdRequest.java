// Stand-in for the GDT ad SDK class com.qq.e.ads.AdRequest.
package com.qq.e.ads;

public class AdRequest {
}
