/*
 * Feeds a ViewPager from a ready-made fragment list; FragmentPagerAdapter calls getItem only when
 * its FragmentManager holds no fragment for that position yet.
 */
package cn.mivorio.house.user.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * @function页面适配器：每页一个Fragment，顺序即列表顺序
 *
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter{

	private List<Fragment> fragments;

	public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments){
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
