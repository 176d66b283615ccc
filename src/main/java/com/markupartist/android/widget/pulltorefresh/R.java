package com.markupartist.android.widget.pulltorefresh;

public final class R
{
    public static final class drawable
    {
        public static final int icon = 2130837578;
        public static final int ic_pulltorefresh_arrow = 2130837577;
        public static final int pull_to_refresh_header_background = 2130837601;
    }
    
    public static final class id
    {
        public static final int pull_to_refresh_header = 2131165282;
        public static final int pull_to_refresh_image = 2131165284;
        public static final int pull_to_refresh_progress = 2131165283;
        public static final int pull_to_refresh_text = 2131165285;
        public static final int pull_to_refresh_updated_at = 2131165286;
    }

    public static final class layout
    {
        public static final int pull_to_refresh_header = 2130903055;
    }
    
    public static final class string
    {
        public static final int app_name = 2131034112;
        public static final int pull_to_refresh_pull_label = 2131034113;
        public static final int pull_to_refresh_refreshing_label = 2131034115;
        public static final int pull_to_refresh_release_label = 2131034114;
        public static final int pull_to_refresh_tap_label = 2131034116;
    }
}
