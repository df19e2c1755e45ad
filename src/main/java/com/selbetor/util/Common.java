/*
 * Sets up the process-wide Universal Image Loader singleton and builds one shared set of display
 * options for showing images. initconfig must run before any ImageLoader display call and before
 * options is read, because options stays null until then. Images are cached in memory, with
 * eviction by use frequency, and on disk in an app-owned cache directory. Downloads run on three
 * threads at below-normal priority.
 */
package com.selbetor.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.selbetor.R;

import java.io.File;

public class Common {
    /**
     * Null until initconfig runs, and replaced with a new instance on each call.
     */
    public static DisplayImageOptions options;
    public static final String TAG = "_HOK";

    static public void initconfig(Context ctx) {
        // The configuration built after this line caps memory-cached bitmaps at 480x800 and
        // re-encodes disk copies as JPEG at quality 75. It bounds the memory cache at 2*1024*1024
        // = 2,097,152 bytes and keeps only one decoded size per URI in memory. Disk file names are
        // taken from the URI hash code.
        File cacheDir = StorageUtils.getOwnCacheDirectory(ctx,
                "UniversalImageLoader/Cache");// 获取到缓存的目录地址
        // 创建配置ImageLoader(可以不必须要做)
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                ctx)
                .memoryCacheExtraOptions(480, 800)
                // max width, max height，即保存的每个缓存文件的最大长宽
                .discCacheExtraOptions(480, 800, Bitmap.CompressFormat.JPEG, 75) // Can
                                                                            // slow
                                                                            // ImageLoader,
                                                                            // use
                                                                            // it
                                                                            // carefully
                .threadPoolSize(3)// 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // 你可以通过自己的内存缓存实现
                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
                .discCacheFileNameGenerator(new HashCodeFileNameGenerator()) // 将保存的时候的URI名称用HASHCODE加密
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .enableLogging() // Not necessary in common
                .build();
        // Must precede any display or load call on the singleton, since those depend on this
        // configuration.
        ImageLoader.getInstance().init(config);
        // Shows ic_stub while loading and nophoto for an empty URI or a failed load or decode.
        // IN_SAMPLE_POWER_OF_2 downsamples by factors of 2, 4 and so on. Corners are rounded with
        // a radius of 20.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ic_stub) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.nophoto) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.nophoto) // 设置图片加载或解码过程中发生错误显示的图片
                .cacheInMemory() // 设置下载的图片是否缓存在内存中
                .cacheOnDisc() // 设置下载的图片是否缓存在SD卡中
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2) // 设置图片以如何的编码方式显示
                .displayer(new RoundedBitmapDisplayer(20)) // 圆角显示图片
                .build();
    }
}
