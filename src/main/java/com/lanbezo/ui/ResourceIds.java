/*
 * Re-exports drawable and string resource ids from another package's generated R class as static
 * int constants, grouped into one nested holder class for drawables and one for strings, so code
 * in this package can name them without referring to that R class directly.
 */
package com.lanbezo.ui;

/**
 * Gathers drawable and string ids from com.lanbezo.appupdate.R under one class, split by
 * resource type.
 */
public final class ResourceIds
{
    public static final class DrawableIds
    {
        // Drawables
        public static final int progressbar = com.lanbezo.appupdate.R.drawable.progressbar;
        public static final int update_button_selector = com.lanbezo.appupdate.R.drawable.update_button_selector;
    }
    
    
    public static final class StringIds
    {
        // Strings
        public static final int content = com.lanbezo.appupdate.R.string.content;
        public static final int version = com.lanbezo.appupdate.R.string.version;
        public static final int size = com.lanbezo.appupdate.R.string.size;
        public static final int new_version = com.lanbezo.appupdate.R.string.new_version;
        public static final int update_liangdian = com.lanbezo.appupdate.R.string.update_liangdian;
    }
}
