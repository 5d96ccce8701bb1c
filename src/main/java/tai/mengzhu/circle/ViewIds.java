package tai.mengzhu.circle;

import com.dashi.yhjm.R;

/**
 * The view ids AudioTPActivity and TransformActivity look up.
 */
public final class ViewIds {
    public static final int ad_container = R.id.ad_container;
    public static final int ad_container2 = R.id.ad_container2;
    public static final int btn_transform = R.id.btn_transform;
    public static final int crop_view = R.id.crop_view;
    public static final int fl_banner = R.id.fl_banner;
    public static final int iv_record = R.id.iv_record;
    public static final int ll_select = R.id.ll_select;
    public static final int qib_format = R.id.qib_format;
    public static final int qib_low = R.id.qib_low;
    public static final int qib_play = R.id.qib_play;
    public static final int recycler_view = R.id.recycler_view;
    public static final int sb_music = R.id.sb_music;
    public static final int top_bar = R.id.top_bar;
    public static final int topbar = R.id.topbar;
    public static final int tv_all = R.id.tv_all;
    public static final int tv_crop = R.id.tv_crop;
    public static final int tv_music_name = R.id.tv_music_name;
    public static final int tv_play = R.id.tv_play;
    public static final int tv_time1 = R.id.tv_time1;
    public static final int tv_time2 = R.id.tv_time2;

    private ViewIds() {
    }
}
