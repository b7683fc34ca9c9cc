/*
 * Holds two lazily built, process-wide shared objects for image loading with xUtils. The first is
 * a BitmapUtils configured once with placeholder and failure images, RGB_565 decoding, and memory
 * and disk caching. The second is a load callback that fades each loaded bitmap in from a
 * transparent start. Both are created on first request and reused by every later caller, and the
 * callback can be swapped through its setter.
 */
package com.melretra.honda.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.Log;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.cache.FileNameGenerator;
import com.lidroid.xutils.cache.MD5FileNameGenerator;
import com.melretra.honda.db.R;

/**
 * 图片辅助Help
 *
 */
public class BitmapHelp {

    private static BitmapUtils bitmapUtils;

    private BitmapHelp() {
    }

    public  static BitmapUtils getBitmapUtils(Context appContext) {

        // Only the first call builds and configures the instance; the context passed then is the
        // one it keeps, and contexts from later calls are ignored.
        if (bitmapUtils == null) {
            bitmapUtils = new BitmapUtils(appContext);
            // 默认显示的图片
            bitmapUtils.configDefaultLoadingImage(R.drawable.item_gridview_icon_default);
            // 默认加载失败的图片
            bitmapUtils.configDefaultLoadFailedImage(R.drawable.item_gridview_icon_default);
            // 默认的图片显示质量
            bitmapUtils.configDefaultBitmapConfig(Bitmap.Config.RGB_565);

            // 开启或关闭磁盘缓存
            bitmapUtils.configDiskCacheEnabled(true);
            //  开启或关闭内存缓存
            bitmapUtils.configMemoryCacheEnabled(true);

            FileNameGenerator fng = new MD5FileNameGenerator();
            bitmapUtils.configDiskCacheFileNameGenerator(fng);
        }

        return bitmapUtils;
    }

    private static BitmapLoadCallBack<ImageView> bitMapLoadCallBack;
    private static final ColorDrawable TRANSPARENT_DRAWABLE = new ColorDrawable(android.graphics.Color.TRANSPARENT);
    public static BitmapLoadCallBack<ImageView> getBitMapLoadCallBack() {

        // Builds the default callback only when none is stored, so a callback set through
        // setBitMapLoadCallBack is returned instead.
        return bitMapLoadCallBack == null ? bitMapLoadCallBack = new BitmapLoadCallBack<ImageView>() {
            @Override
            public void onLoading(ImageView container, String uri, BitmapDisplayConfig config, final long total, long current) {
            }

            @Override
            public void onLoadCompleted(ImageView imageView, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                // The first layer is fully transparent, so the image fades in from nothing over
                // 500 ms instead of appearing at once.
                final TransitionDrawable transitionDrawable =
                        new TransitionDrawable(new Drawable[]{TRANSPARENT_DRAWABLE, new BitmapDrawable(imageView.getResources(), bitmap)});

                imageView.setImageDrawable(transitionDrawable);
                transitionDrawable.startTransition(500);
            }


            @Override
            public void onLoadFailed(ImageView container, String uri, Drawable drawable) {
                // Only logs; this callback leaves the view unchanged.
                Log.e("my", " 图片加载失败...");
            }
        } : bitMapLoadCallBack;
    }

    public static void setBitMapLoadCallBack(BitmapLoadCallBack<ImageView> bitMapLoadCallBack) {
        // Replaces the callback for all later getBitMapLoadCallBack callers; passing null makes
        // the next call rebuild the default fade-in callback.
        BitmapHelp.bitMapLoadCallBack = bitMapLoadCallBack;
    }
}
