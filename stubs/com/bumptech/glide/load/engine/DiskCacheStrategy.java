// Stand-in for Glide's DiskCacheStrategy: the one strategy the code names.
package com.bumptech.glide.load.engine;

public class DiskCacheStrategy {
    public static final DiskCacheStrategy AUTOMATIC = new DiskCacheStrategy();
}
