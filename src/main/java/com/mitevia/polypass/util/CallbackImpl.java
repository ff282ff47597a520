/*
 * Takes the drawable that AsyncImageLoader posts back through its handler and sets it on the
 * ImageView given at construction.
 */
package com.mitevia.polypass.util;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * 
 * 项目名称：polypass
 *
 * 类名称：CallbackImpl
 *
 * 功能说明：实现回调接口，接收加载图片 
 *
 */
public class CallbackImpl implements AsyncImageLoader.ImageCallback {

    private ImageView imageView;
    private String Url;


    public CallbackImpl(ImageView imageView, String url) {
        this.imageView = imageView;
        this.Url = url;
    }


    public CallbackImpl(ImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void ImageLoaded(Drawable imageDrawable) {
        // A failed download delivers null, and skipping it keeps whatever the view already shows.
        if (imageDrawable != null)
            imageView.setImageDrawable(imageDrawable);
    }



}
