// Stand-in for Glide 4.x (not usable as served): a signature that joins a load's cache key (by equals/hashCode/toString).
package com.bumptech.glide.load;

/**
 * Empty here, while the library's Key declares updateDiskCacheKey, equals and hashCode.
 */
public interface Key {
}
