/*
 * Shows short Android toasts for failures: an exception picks one of two fixed Chinese messages, a
 * string is shown as it is unless empty, and a resource id is passed straight to Toast.
 */
package com.lorrilio.httpexception;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import org.apache.http.HttpException;

public class ExceptionHandler {

	public static void toastException(Context cxt,Exception ex){
    	if(ex==null){
    		Toast.makeText(cxt, "网络繁忙，请稍后重试~", Toast.LENGTH_SHORT).show();
    		return;
    	}else if (ex instanceof HttpException){
    		Toast.makeText(cxt, "当前网络不可用，请查看网络是否正常", Toast.LENGTH_SHORT).show();
    	}else{
    		Toast.makeText(cxt, "网络繁忙，请稍后重试~", Toast.LENGTH_SHORT).show();
    	}
    }

    public static void toastException(Context cxt,String msg){
    	// A null or empty message is replaced by a fixed unknown-error text, so the toast is never
    	// blank.
    	if(TextUtils.isEmpty(msg)){
    		Toast.makeText(cxt, "哎呀，出现未知错误，我们正在玩命修复~", Toast.LENGTH_SHORT).show();
    		return;
    	}
    	Toast.makeText(cxt, msg, Toast.LENGTH_SHORT).show();
    }

    public static void toastException(Context cxt,int strId){
    	Toast.makeText(cxt, strId, Toast.LENGTH_SHORT).show();
    }

}
