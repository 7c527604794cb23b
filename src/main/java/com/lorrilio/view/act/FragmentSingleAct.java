/*
 * Hosts a single fragment whose class arrives through static state. Every LaunchAct or
 * LaunchActFroResult overload stores the class in mCls and forwards an optional bundle as intent
 * extras. On a fresh start, initView creates mCls through its no-argument constructor, gives it
 * the extras as arguments and places it in root_layout. On recreation, the restored fragment is
 * reused. The static mFrgStack tracks hosted fragments; its top fragment receives onActivityResult
 * and back presses, and finish pops it and clears mCls.
 */
package com.lorrilio.view.act;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.lorrilio.view.R;
import com.lorrilio.view.base.BaseFragAct;
import com.lorrilio.view.base.BaseFrg;

import java.util.Stack;

public class FragmentSingleAct extends BaseFragAct
{
	/**
	 * Shared by all instances. A launch method must set it before the new activity's initView
	 * runs, and finish resets it to null.
	 */
	private static Class<?> mCls;
	/**
	 * Created lazily by pushFragment; its last element is treated as the current fragment.
	 */
	private static Stack<Fragment> mFrgStack;

	public static void LaunchAct(Context context, Class<?> cls)
	{
		mCls = cls;
		Intent intent = new Intent(context, FragmentSingleAct.class);
		context.startActivity(intent);
	}

	public static void LaunchAct(Context context, Class<?> cls, Bundle bundle)
	{
		mCls = cls;
		Intent intent = new Intent(context, FragmentSingleAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivity(intent);
	}

	public static void LaunchActFroResult(Activity context, int requestCode,
			Class<?> cls)
	{
		mCls = cls;
		Intent intent = new Intent(context, FragmentSingleAct.class);
		context.startActivityForResult(intent, requestCode);
	}

	public static void LaunchActFroResult(Activity context, int requestCode,
			Class<?> cls, Bundle bundle)
	{
		mCls = cls;
		Intent intent = new Intent(context, FragmentSingleAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	public static void LaunchActFroResult(Fragment context, int requestCode,
			Class<?> cls)
	{
		mCls = cls;
		Intent intent = new Intent(context.getActivity(),
				FragmentSingleAct.class);
		context.startActivityForResult(intent, requestCode);
	}

	public static void LaunchActFroResult(Fragment context, int requestCode,
			Class<?> cls, Bundle bundle)
	{
		mCls = cls;
		Intent intent = new Intent(context.getActivity(),
				FragmentSingleAct.class);
		if (bundle != null)
			intent.putExtras(bundle);
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	protected int contentView()
	{
		return R.layout.act_fragment;
	}

	@Override
	protected boolean titleBarVisible()
	{
		return false;
	}

	@Override
	protected void initView(Bundle savedInstanceState)
	{
		// 重建时碎片已由系统恢复：沿用它，换下栈顶的旧实例
		Fragment frg = savedInstanceState == null ? null
				: getSupportFragmentManager().findFragmentById(R.id.root_layout);
		if (frg == null)
			loadfragment();
		else
		{
			popFragment(currentfrg());
			pushFragment(frg);
		}
	}

	private void loadfragment()
	{
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fm.beginTransaction();
		int i = 0;
		Fragment fragment = null;
		try
		{
			// With no class stored, the transaction already begun is dropped uncommitted and the
			// layout stays empty.
			if (mCls == null)
				return;
			if (i == 0)
			{
				// newInstance needs a public no-argument constructor. If it throws, the exception
				// is printed, fragment stays null and nothing is committed.
				fragment = (Fragment) mCls.newInstance();
				pushFragment(fragment);
			}

		}
		catch (IllegalAccessException e)
		{

			e.printStackTrace();
		}
		catch (InstantiationException e)
		{

			e.printStackTrace();
		}

		if (fragment != null)
		{
			// The launch bundle becomes the fragment's arguments, so the fragment reads the same
			// keys the caller put in.
			Bundle bundle = getIntent().getExtras();
			if (bundle != null)
			{
				fragment.setArguments(bundle);
			}
			fragmentTransaction.replace(R.id.root_layout, fragment);
			// The fragment is kept off the back stack, so back presses go through onBackPressed
			// instead of popping it. commitAllowingStateLoss lets the commit proceed even after
			// state has been saved.
			fragmentTransaction.disallowAddToBackStack();
			fragmentTransaction.commitAllowingStateLoss();
		}
	}

	private void popFragment(Fragment frg)
	{
		if (frg != null && mFrgStack != null)
		{
			// Stack.remove(Object) drops the first equal element, wherever it sits in the stack.
			mFrgStack.remove(frg);
		}
	}

	private Fragment currentfrg()
	{
		Fragment frg = null;
		if (mFrgStack != null && !mFrgStack.empty())
		{
			frg = mFrgStack.lastElement();
		}
		return frg;
	}

	private void pushFragment(Fragment frg)
	{
		if (mFrgStack == null)
		{
			mFrgStack = new Stack<Fragment>();
		}
		mFrgStack.add(frg);
	}

	@Override
	public void finish()
	{
		// Runs on every finish, so the stack loses this instance's fragment and mCls is cleared
		// for the next launch.
		popFragment(currentfrg());
		mCls = null;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Results are forwarded to the top fragment before the default handling runs.
		Fragment frg = currentfrg();
		if (frg != null)
		{
			frg.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		Fragment frg = currentfrg();
		if (frg != null)
		{
			// Every hosted fragment must be a BaseFrg. When it returns true it handles back
			// itself. With no fragment, back closes the screen.
			if (((BaseFrg) frg).onBackPressed())
			{
				((BaseFrg) frg).onFrgBackPressed();
			}
			else
			{
				super.onBackPressed();
			}
		}
		else
		{
			super.onBackPressed();
		}
	}
}
