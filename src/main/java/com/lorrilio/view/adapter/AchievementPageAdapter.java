/*
 * Supplies exactly three pages. getItem creates a new AchieveDetailFrg whatever the position, so
 * nothing here tells the fragment which page it shows. FragmentPagerAdapter calls getItem only for
 * a page whose fragment is not already held.
 */
package com.lorrilio.view.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.lorrilio.view.frg.AchieveDetailFrg;

/**
 * 业绩页：0 今日，1 本周，2 本月
 */
public class AchievementPageAdapter extends FragmentPagerAdapter {

	public AchievementPageAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		// The position is ignored.
		return new AchieveDetailFrg();
	}

	@Override
	public int getCount() {
		return 3;
	}
}
