/*
 * A splash screen: initView posts a message with a 2-second delay. The handler then opens
 * MainActivity when App has an account, or LoginAct otherwise, and closes this screen.
 */
package com.lorrilio.view.act;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.lorrilio.view.App;
import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;

public class LoadingAct extends BaseFragAct
{
	
	/**
	 * Built during field initialization, so the Handler uses the looper of the thread creating the
	 * activity, and the callback runs there.
	 */
	private Handler mHandler=new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg)
		{
			if(App.getInstance().getAccount()!=null)
			{
				MainActivity.lanuch(mContext, null);
			}else{
				Intent i=new Intent(mContext,LoginAct.class);
				startActivity(i);
			}
			finish();
			return false;
		}
	});

	
	@Override
	protected int contentView()
	{
		return R.layout.act_loading;
	}

	@Override
	protected boolean titleBarVisible()
	{
		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		mHandler.sendEmptyMessageDelayed(0, 2*1000);
	}
}
