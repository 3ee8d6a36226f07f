/*
 * Provides an image-loader configuration and a helper that loads a server image into a view. The
 * helper ties a progress bar's visibility to the load's outcome. setImage uses the ImageLoader
 * singleton, which must already be initialised with a configuration such as getConfig's.
 */
package com.cyleto.lastexpenseminet.Util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Universal Image Loader's set-up, and a call that shows an image from the server with a
 * progress bar while it loads.
 */
public class Universalimageloader {

    private final Context mContext;

    public Universalimageloader(Context context) {
        mContext = context;
    }

    /**
     * Only builds the configuration; nothing here passes it to ImageLoader.getInstance().init.
     */
    public ImageLoaderConfiguration getConfig() {
        // Memory caching speeds up repeated images. Resetting the view before loading keeps a
        // recycled view from showing its previous image.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .resetViewBeforeLoading(true)
                .build();
        return new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .build();
    }

    /**
     * Shows base + imgURL in the image view; the progress bar shows until loading ends, however
     * it ends.
     */
    public static void setImage(String imgURL, ImageView image, final ProgressBar progressBar, String base) {
        // The address is a plain join, so the separating slash must end base or start imgURL.
        ImageLoader.getInstance().displayImage(base + imgURL, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // Failure, completion and cancellation all hide the bar, so no outcome leaves it
                // spinning.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                progressBar.setVisibility(View.GONE);
            }
        });
    }
}
