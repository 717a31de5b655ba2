/*
 * Thin wrappers over the shared ImageLoader instance. loader uses its default display options, and
 * loaderHeader adds avatar options with a fallback image and memory and disk caching.
 */
package cn.mivorio.house.user.utils;

import android.widget.ImageView;

import cn.mivorio.house.user.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 图片加载（ImageLoader 在 BaseApplication 初始化）
 */
public class MyImageLoader {

    /** 头像：没有地址或加载失败时显示默认图 */
    private static DisplayImageOptions headerOptions = new DisplayImageOptions.Builder()
            .showImageForEmptyUri(R.mipmap.ic_launcher)
            .showImageOnFail(R.mipmap.ic_launcher)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();

    /**
     * Options come from the global configuration, so this method sets no fallback image.
     */
    public static void loader(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }

    public static void loaderHeader(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView, headerOptions);
    }
}
