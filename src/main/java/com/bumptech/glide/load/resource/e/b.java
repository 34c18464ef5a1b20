package com.bumptech.glide.load.resource.e;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import com.bumptech.glide.e_2;
import com.bumptech.glide.i.i;
import com.bumptech.glide.load.engine.r;
import com.bumptech.glide.load.resource.bitmap.q;

/**
 * Implements d for Bitmap to BitmapDrawable; both stored fields are set once in the constructor.
 */
public class b implements d<Bitmap, BitmapDrawable> {
  private final Resources a;
  private final com.bumptech.glide.load.engine.a.e b;

  public b(Context context) {
    // Takes the resources and pool from the context; the two-argument constructor does the rest.
    this(context.getResources(), e_2.b(context).b());
  }

  public b(Resources resources, com.bumptech.glide.load.engine.a.e bitmapPool) {
    this.a = i.a(resources);
    this.b = i.a(bitmapPool);
  }

  @Override
  public r<BitmapDrawable> a(r<Bitmap> toTranscode, com.bumptech.glide.load.f options) {
    // Hands q.a the stored resources and pool with the bitmap held by toTranscode; options is not
    // read.
    return q.a(a, b, toTranscode.c());
  }
}
