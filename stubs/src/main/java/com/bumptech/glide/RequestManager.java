// Stand-in for Glide 4.x (not usable as served): starts loads for one context and clears views.
package com.bumptech.glide;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class RequestManager {
    final Glide glide;
    final Context context;

    public RequestManager(Glide glide, Context context) {
        this.glide = glide;
        this.context = context;
    }

    public RequestBuilder load(String string) {
        return new RequestBuilder(this, string);
    }

    public RequestBuilder load(Integer resourceId) {
        return new RequestBuilder(this, resourceId);
    }

    /**
     * Views that are not ImageViews are ignored here, though the library clears them too.
     */
    public void clear(View view) {
        if (view instanceof ImageView) {
            SingleRequest request = glide.requests.remove(view);
            if (request != null) {
                request.clear();
            }
        }
    }
}
