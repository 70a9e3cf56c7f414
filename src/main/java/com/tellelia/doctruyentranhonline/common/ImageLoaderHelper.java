/*
 * Gives one shared instance that loads images into an ImageView through Picasso. The first call
 * also builds Universal Image Loader display options and configuration and initialises the global
 * ImageLoader with them. Every call replaces the stored context, which displayImage then passes to
 * Picasso.
 */
package com.tellelia.doctruyentranhonline.common;

import android.content.Context;
import android.widget.ImageView;

import com.tellelia.doctruyentranhonline.R;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.squareup.picasso.Picasso;

public class ImageLoaderHelper {
    private static ImageLoaderHelper instance;
    private static Context context;
    /**
     * Setup runs only on the first call; later calls only swap the context.
     */
    public static ImageLoaderHelper getInstance(Context mContext){
        if(instance == null) {
            instance = new ImageLoaderHelper();
            displayOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.drawable.ic_placeholder)
                    .cacheOnDisc(true)
                    .cacheInMemory(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
            loaderConfig = new ImageLoaderConfiguration.Builder(mContext.getApplicationContext())
                    .threadPriority(Thread.MAX_PRIORITY)
                    .memoryCacheSize(100*1024*1024)
                    .memoryCache(new WeakMemoryCache())
                    .discCacheFileNameGenerator(new HashCodeFileNameGenerator())
                    .denyCacheImageMultipleSizesInMemory()
                    .threadPoolSize(5)
                    .build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(loaderConfig);
        }
        context = mContext;
        return instance;
    }

    private static DisplayImageOptions displayOptions = null;
    private static ImageLoaderConfiguration loaderConfig = null;
    private static ImageLoader imageLoader = null;

    /**
     * Uses the context from the most recent getInstance call.
     */
    public void displayImage(String url, ImageView imageView){
        Picasso.with(context).load(url).into(imageView);
    }
}
