package com.bumptech.glide.load.resource.e;

import com.bumptech.glide.load.engine.r;

import java.nio.ByteBuffer;

public class c implements d<com.bumptech.glide.load.resource.d.c, byte[]> {

  @Override
  public r<byte[]> a(r<com.bumptech.glide.load.resource.d.c> toTranscode, com.bumptech.glide.load.f options) {
    // Only the buffer of the incoming data reaches the result; options is not read.
    com.bumptech.glide.load.resource.d.c gifData = toTranscode.c();
    ByteBuffer byteBuffer = gifData.d();
    return new com.bumptech.glide.load.resource.a.b(com.bumptech.glide.i.a_2.a(byteBuffer));
  }

}
