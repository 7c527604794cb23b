package com.lorrilio.shadows;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import android.widget.TabHost;

/** 让 TabHost 按真实框架代码工作：Robolectric 自带的影子把标签页放在 TabWidget 之外 */
@Implements(TabHost.class)
public class PlainTabHost extends ShadowViewGroup {
}
