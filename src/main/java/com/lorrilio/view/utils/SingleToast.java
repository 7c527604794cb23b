/*
 * Keeps one lazily created Toast for the whole process; getInstance builds it once with
 * double-checked locking, using the first caller's Context.
 */
package com.lorrilio.view.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * 仅有一个Toast的工具类
 */
public class SingleToast {
    private static Toast mToast;

    public static Toast getInstance(Context mContext){
        if (mToast==null){
            synchronized (SingleToast.class){
                if (mToast==null){
                    // Later calls ignore their Context argument and return this Toast.
                    mToast=new Toast(mContext);
                }
            }
        }
        return mToast;
    }
}
