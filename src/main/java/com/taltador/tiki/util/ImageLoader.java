package com.taltador.tiki.util;

import android.content.Context;
import android.net.Uri;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.facebook.imagepipeline.request.Postprocessor;

public class ImageLoader {

    public static void setImageURI(SimpleDraweeView view, String url) {
        view.setImageURI(url);
    }

    public static void setImageURI(Context context, SimpleDraweeView view, Uri uri, Postprocessor postprocessor) {
        ImageRequest request = ImageRequestBuilder.newBuilderWithSource(uri)
            .setPostprocessor(postprocessor)
            .build();
        view.setController(Fresco.newDraweeControllerBuilder()
            .setImageRequest(request)
            .setOldController(view.getController())
            .build());
    }
}
