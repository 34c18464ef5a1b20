// Stand-in for Glide 4.x (not usable as served): how far a source image is subsampled towards the target size.
package com.bumptech.glide.load.resource.bitmap;

public abstract class DownsampleStrategy {
    public static final DownsampleStrategy AT_LEAST = new DownsampleStrategy() {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            int sample = 1;
            while (sourceWidth / (sample * 2) >= requestedWidth && sourceHeight / (sample * 2) >= requestedHeight) {
                sample *= 2;
            }
            return sample;
        }
    };
    public static final DownsampleStrategy AT_MOST = new DownsampleStrategy() {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            int sample = 1;
            while (sourceWidth / sample > requestedWidth || sourceHeight / sample > requestedHeight) {
                sample *= 2;
            }
            return sample;
        }
    };
    public static final DownsampleStrategy NONE = new DownsampleStrategy() {
        @Override
        public int getSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight) {
            return 1;
        }
    };
    public static final DownsampleStrategy DEFAULT = AT_LEAST;

    /**
     * Gives a power-of-two sample size, where the library's strategies give a float scale factor
     * plus rounding.
     */
    public abstract int getSampleSize(int sourceWidth, int sourceHeight, int requestedWidth, int requestedHeight);
}
