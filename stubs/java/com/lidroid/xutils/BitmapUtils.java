// Stand-in for xUtils 2's BitmapUtils (not served by any registry): a small working replacement of the members this app
// calls, handing each display on to Picasso 2.5.2.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class BitmapUtils {
    private final Context context;
    private int loadingImage;
    private int failedImage;
    private int maxWidth;
    private int maxHeight;

    public BitmapUtils(Context context) {
        this.context = context;
    }

    public BitmapUtils configDefaultLoadingImage(int resId) {
        loadingImage = resId;
        return this;
    }

    public BitmapUtils configDefaultLoadFailedImage(int resId) {
        failedImage = resId;
        return this;
    }

    public BitmapUtils configDefaultBitmapMaxSize(int width, int height) {
        maxWidth = width;
        maxHeight = height;
        return this;
    }

    public void display(ImageView imageView, String url) {
        if (url == null || url.isEmpty()) {
            // Picasso rejects an empty path; show the failure image as for a failed load.
            Picasso.with(context).cancelRequest(imageView);
            if (failedImage != 0) imageView.setImageResource(failedImage);
            return;
        }
        RequestCreator request = Picasso.with(context).load(url);
        if (loadingImage != 0) request.placeholder(loadingImage);
        if (failedImage != 0) request.error(failedImage);
        if (maxWidth > 0 && maxHeight > 0) request.resize(maxWidth, maxHeight).centerInside();
        request.into(imageView);
    }
}
