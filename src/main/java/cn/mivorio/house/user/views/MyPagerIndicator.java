/*
 * Row of round dots tied to a ViewPager. setPager builds one child view per page and colours the
 * pager's current page at once. Each later page change recolours all dots.
 */
package cn.mivorio.house.user.views;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.mivorio.house.user.R;

/**
 * 页面指示器：一排圆点，当前页的圆点为主色，其余为白色
 */
public class MyPagerIndicator extends LinearLayout {

	private int count;

	public MyPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER);
	}

	/**
	 * Draws count dots and follows the pager's selected page. count should match the adapter's
	 * page count.
	 */
	public void setPager(ViewPager pager, int count) {
		this.count = count;
		removeAllViews();
		// 8 dp converted to pixels: at density 2.0 each dot is 16 px with 8 px margins on both
		// sides, so 32 px per dot.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < count; i++) {
			View dot = new View(getContext());
			LayoutParams params = new LayoutParams(size, size);
			params.leftMargin = size / 2;
			params.rightMargin = size / 2;
			addView(dot, params);
		}
		// Colours the current page immediately, since the listener only fires on later changes.
		select(pager.getCurrentItem());
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				select(position);
			}
		});
	}

	/**
	 * Every dot gets a fresh oval drawable. A position outside 0..count-1 leaves all dots white.
	 */
	private void select(int position) {
		for (int i = 0; i < count; i++) {
			GradientDrawable drawable = new GradientDrawable();
			drawable.setShape(GradientDrawable.OVAL);
			drawable.setColor(getResources().getColor(i == position ? R.color.main_color : R.color.white));
			getChildAt(i).setBackgroundDrawable(drawable);
		}
	}
}
