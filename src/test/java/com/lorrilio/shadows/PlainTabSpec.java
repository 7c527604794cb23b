package com.lorrilio.shadows;

import org.robolectric.annotation.Implements;

import android.widget.TabHost;

/** 与 PlainTabHost 配套：TabSpec 也用框架自己的实现 */
@Implements(TabHost.TabSpec.class)
public class PlainTabSpec {
}
