package tv.danmaku.ijk.media.player;

/**
 * Categories 1 to 4 must stay distinct, since each value selects one option context.
 */
public class Constants {
//OPT_CATEGORY_FORMAT  AVFormatContext
//OPT_CATEGORY_CODEC   AVCodecContext
//OPT_CATEGORY_SWS     struct SwsContext
//OPT_CATEGORY_PLAYER  player context
    public static final int AV_OPT_CATEGORY_FORMAT = 1;
    public static final int AV_OPT_CATEGORY_CODEC = 2;
    public static final int AV_OPT_CATEGORY_SWS = 3;
    public static final int AV_OPT_CATEGORY_PLAYER = 4;

    public static final String OPT_NAME_ENABLE_ACCURATE_SEEK = "enable-accurate-seek";
}
