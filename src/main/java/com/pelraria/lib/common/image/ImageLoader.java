package com.pelraria.lib.common.image;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.io.File;

/**
 * Glide loads. A missing context or a destroyed activity loads nothing.
 */
public class ImageLoader {

    private static boolean gone(Context context) {
        return context == null || (context instanceof Activity && ((Activity) context).isDestroyed());
    }

    public static void load(Context context, File file, Target<Bitmap> target) {
        if (!gone(context)) {
            Glide.with(context).load(file).asBitmap().into(target);
        }
    }

    public static void load(Context context, ImageView imageView, int drawableRes) {
        if (!gone(context)) {
            Glide.with(context).load(drawableRes).into(imageView);
        }
    }

    public static void loadBitmap(Activity activity, String url, Target<Bitmap> target) {
        if (!gone(activity)) {
            Glide.with(activity).load(url).asBitmap().into(target);
        }
    }

    public static void loadImage(Context context, ImageView imageView, String url, int placeholder) {
        if (!gone(context)) {
            Glide.with(context).load(url).placeholder(placeholder).error(placeholder).into(imageView);
        }
    }
}
