/*
 * Pager adapter for a fixed list of drawable resource ids. Each page is a new ImageView that is
 * added to the container, scaled to fill and crop, and removed again when the pager drops it.
 */
package cn.mivorio.house.user.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * @function引导页图片：每页一张图片资源
 *
 */
public class ImageViewPagerAdapter extends PagerAdapter{

	private Context context;
	private List<Integer> list;

	public ImageViewPagerAdapter(Context context, List<Integer> list){
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the ImageView itself as the page key, so an identity check is
		// enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageView.setImageResource(list.get(position));
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
