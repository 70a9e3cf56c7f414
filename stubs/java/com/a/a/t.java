// Stand-in for the obfuscated image loader com.a.a.t (names as the app calls them): t.a(context).a(url).a(view) hands the load to Picasso; a null or empty URL loads nothing.
package com.a.a;

import android.content.Context;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class t {
    private final Context context;
    private String url;

    private t(Context context) {
        this.context = context;
    }

    public static t a(Context context) {
        return new t(context);
    }

    public t a(String url) {
        this.url = url;
        return this;
    }

    public void a(ImageView imageView) {
        if (url != null && !url.isEmpty()) Picasso.with(context).load(url).into(imageView);
    }
}
