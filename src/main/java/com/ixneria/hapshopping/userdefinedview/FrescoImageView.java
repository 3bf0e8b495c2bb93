package com.ixneria.hapshopping.userdefinedview;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;
import com.ixneria.hapshopping.SMApp;

/**
 * An ImageView that also loads http(s) URIs: they are fetched with Volley on SMApp's request
 * queue and shown when they arrive. Any other URI is shown by ImageView itself.
 */
public class FrescoImageView extends ImageView {
    private ImageRequest request;

    public FrescoImageView(Context context) {
        super(context);
    }

    public FrescoImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setImageURI(Uri uri) {
        // A new image replaces one still being fetched, so a late answer cannot overwrite it.
        if (request != null) {
            request.cancel();
            request = null;
        }
        String scheme = uri == null ? null : uri.getScheme();
        if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            request = new ImageRequest(uri.toString(), new Response.Listener<Bitmap>() {
                @Override
                public void onResponse(Bitmap response) {
                    setImageBitmap(response);
                }
            }, 0, 0, ScaleType.CENTER_INSIDE, Bitmap.Config.ARGB_8888, null);
            SMApp.getHttpQueue().add(request);
        } else {
            super.setImageURI(uri);
        }
    }
}
