/*
 * Global, mutable settings read by GmBridge each time it opens a page or shows the loading dialog.
 * The fields are static, so one value applies to every GmBridge in the process; a separate-process
 * webview sees them only through the intent extras GmBridge copies. For most int flags 0 is the
 * default and a non-zero value switches the option on.
 */
package com.netease.unisdk.gmbridge5;

public class GmSettings {
    public static final String VERSION = "6.0.2";
    public static int CUTOUT_MODE_SHORT_EDGES = 0;    //DISPLAY_CUTOUT_MODE_SHORT_EDGES
    public static int ORIENTATION = 0;                // 0:not set
    public static int THEME_TRANSLUCENT = 0;          //non-zero: use GMWebviewActivityEx2

    public static String CUTOUT_BLACK_BORDER_COLOR = null;  //for black border color
    /**
     * GmBridge also turns this into the ngwebview isFullScreen value: 0 gives "2", any other value
     * "1".
     */
    public static int CUTOUT_BLACK_BORDER = 1;        //0:do nothing;  1:black border on two sides
    public static int WEBVIEW_BACKGROUND_IMAGE = 0;

    public static String WEBVIEW_BACKGROUND_COLOR = null;
    public static int CUTOUT_MARGIN = 0;
    /**
     * Set by openGMPage(refer) while an open is in progress and cleared again by
     * setGenTokenResponse before retrying.
     */
    public static boolean IS_HAS_START_UP = false;
    public static int ENABLE_UNISDK_PERMISSION_TIPS = 0;
    public static String UNISDK_PERMISSION_TIPS = null;
    public static String UNISDK_GM_PERMISSION_RECORD_TIPS = null;
    public static String USERAGENT_CHANNEL;           //game channel
    public static String USERAGENT_EXTEND;
    public static String USERAGENT_UDID;
    public static String USERAGENT_JF_GAME_ID;
    public static String UNISDK_PERMISSION_TIPS2 = null;
    public static String GM_SCHEME_PFEFIX;		  // scheme prefix
    /**
     * Only the exact value 1 stops GmBridge from showing or hiding the loading dialog.
     */
    public static int DONT_SHOW_LOADING_DIALOG_WHEN_WAIT_TOKEN=0;
    
    public static int DONT_SET_SCREEN_ORIENTATION_SENSOR_WHEN_PLAY_VIDEO = 0;
    
    /**
     * Besides choosing the activity, it is sent inverted to ngwebview as isSingleProcess.
     */
    public static int GM_WEBVIEW_SINGLE_PROCESS = 0;   //非0：独立进程
    
    public static int GM_SHOW_LOADING = 0;   //opening webview, show loading screen
    
    public static int GM_USE_FONTS = 0;
    
    public static boolean IS_ENABLE_RTL = false;
    
    public static int CAMERA_PERMISSION = 0;	// use camera  in webview.
    
    public static String WEBVIEW_ORBIT_VERSION = null;
	
	/**
	 * Read only when setGenTokenResponse repeats a deferred open, to choose the ngwebview path
	 * with NGWEBVIEW_PARAM.
	 */
	public static boolean IS_OPEN_BY_NGWEBVIEW = false; // 是否以ngwebview方式来弹出网页
	
	/*ngwebview的各种参数*/
	public static String NGWEBVIEW_PARAM = null; // json格式
  /*end*/

	public static boolean IS_TURN_OFF_SENSOR = false;

}
