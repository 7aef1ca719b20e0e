/*
 * Builds image display options in which one drawable stands in while loading, for an empty uri and
 * on failure, with memory and disk caching turned on.
 */
package cn.bratania.sports.plank.cache;

import cn.bratania.sports.plank.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageLoaderOptions {

    public static DisplayImageOptions getUserCenterOptions() {
        return withDefault(R.drawable.ic_user_center_default_head);
    }

    public static DisplayImageOptions getShareDefaultUser() {
        // Same placeholder and settings as getUserCenterOptions.
        return withDefault(R.drawable.ic_user_center_default_head);
    }

    public static DisplayImageOptions getAddOptions() {
        return withDefault(R.drawable.img_add);
    }

    private static DisplayImageOptions withDefault(int resId) {
        // Builds a new options object on each call, with the given drawable in all three
        // placeholder slots.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }
}
