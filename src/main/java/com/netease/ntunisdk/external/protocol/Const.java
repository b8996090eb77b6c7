/*
 * Gathers the protocol module's shared constants in one final holder with no state or methods.
 * Most are string keys: PascalCase descriptor field names, lower-case parameter names, HTTP header
 * names, localized text keys and asset file names. A few are full HTTPS addresses. The rest build
 * page content: two HTML templates with %s and %d placeholders for String.format, an attribute
 * string for right-to-left pages, and two JavaScript snippets, one setting page zoom and one
 * moving focus between links and buttons with arrow keys.
 */
package com.netease.ntunisdk.external.protocol;

public final class Const {
    public static final String VERSION = "4.8.1";
    /**
     * These keys are case-sensitive PascalCase strings, each equal to its field name with
     * underscores removed and each word capitalized; for example, PREV_MAJOR_CHANGE_ID is
     * "PrevMajorChangeId".
     */
    public static final String PROTOCOL_URL = "ProtocolUrl";
    public static final String PROTOCOL_NAME = "ProtocolName";
    public static final String ID = "Id";
    public static final String VERSION_ID = "VersionId";
    public static final String IDENTIFIER = "Identifier";
    public static final String UI_STYLE = "UiStyle";
    public static final String TEXT_ALIGN = "TextAlign";
    public static final String SCENES = "Scenes";
    public static final String DISPLAY_NAME = "DisplayName";
    public static final String SUB_PROTOCOL = "SubProtocol";
    public static final String ALIAS = "Alias";
    public static final String PARENT_ID = "ParentId";
    public static final String IS_MINOR_CHANGE = "IsMinorChange";
    public static final String PREV_MAJOR_CHANGE_ID = "PrevMajorChangeId";
    public static final String ADD_PARAMS_HOSTS = "AddParamsHosts";
    public static final String HASH = "Hash";
    public static final String HASH_UPDATE = "HashUpdate";
    public static final String HASH_THANKS = "HashThanks";

    public static final String FULL_TEXT_BASE64_HTTPS_URL = "FullTextBase64HttpsUrl";
    public static final String FULL_TEXT_UPDATE_BASE64_HTTPS_URL = "FullTextUpdateBase64HttpsUrl";
    public static final String FULL_TEXT_THANKS_BASE64_HTTPS_URL = "FullTextThanksBase64HttpsUrl";

    // Launcher 相关设置
    public static final int PROTOCOL_TYPE_HTML = -1 * 101; // 负值，和其它protocolType区别
    public static final String LAUNCHER_LOCAL_PROTOCOL = "local_protocol_default.zip"; // 本地默认的zip包
    public static final String LAUNCHER_LOCAL_PROTOCOL_DEFAULT = "default_protocol"; // 本地默认zip包里的协议内容
    public static final String LAUNCHER_LOCAL_DEFAULT_PROP = "protocol_launcher.json"; // 本地默认zip包里的wrapper_prop

    /**
     * These are standard HTTP header names for conditional fetches: a saved ETag value goes back
     * in If-None-Match and a saved Last-Modified value in If-Modified-Since, and a server with
     * unchanged content answers 304 with no body.
     */
    public static final String ETAG = "ETag";

    /**
     * This is the value for the Accept-Encoding header below; under HTTP, a server honoring it may
     * send a gzip-compressed body, marked by Content-Encoding, that the reader must inflate.
     */
    public static final String ACCEPT_ENCODING_GZIP = "gzip";

    public static final String HEADER_ACCEPT_ENCODING = "Accept-Encoding";
    public static final String IF_MODIFIED_SINCE = "If-Modified-Since";
    public static final String IF_NONE_MATCH = "If-None-Match";
    public static final String LAST_MODIFIED = "Last-Modified";

    /**
     * These tokens keep their braces, so any replacement must match the whole token, for example
     * "{game_name}" with both braces.
     */
    public static final String GAME_NAME_TAG = "{game_name}";
    public static final String ISSUER_TAG = "{issuer}";

    /**
     * Each key is its field name in lower case; for example, CLASS_LIST is "class_list" and GAMEID
     * is "gameid".
     */
    public static final String APP_KEY = "app_key";
    public static final String CHANNEL_ID = "channel_id";
    public static final String APP_CHANNEL = "app_channel";
    public static final String PLATFORM = "platform";
    public static final String PROJECT = "project";
    public static final String GAMEID = "gameid";
    public static final String I18N = "i18n";
    public static final String CLASS_LIST = "class_list";
    public static final String BASE_PROTOCOL = "base_protocol";
    public static final String HIDE_LOGO = "hide_logo";

    /**
     * This holds the four-letter word "empty", so comparing against it is not the same as an
     * isEmpty check.
     */
    public static final String EMPTY = "empty";

    // 协议服务返回的字段
    public static final String CODE = "code";
    public static final String DATA = "data";
    public static final String WEB_URL = "webURL";

    // 支持浏览器打开协议地址的配置
    public static final String SUPPORT_BROWSER = "supportBrowser";
    // 传输国家/地区代码的配置
    public static final String COUNTRY = "country";

    public static final String PROTOCOL = "protocol";

    /**
     * Unlike the key strings around them, this and the two constants below are full HTTPS
     * addresses; this one names a JSON file, while the other two have no file extension.
     */
    public static final String PROTOCOL_DEFAULT = "https://release-service.example/release/latest_v48.tw.json";

    // Gateway app_config
    public static final String PROTOCOL_CONFIG = "https://config-service.example/api/config";

    public static final String WHO_AM_I_V2 = "https://whoami-service.example/v2";

    public static final String PROTOCOL_DEFAULT_FILE_NAME = "unisdk_protocol_default_txt";

    // 协议默认类名 for upload/download
    public static final String PROTOCOL_CLASS_UPLOAD = "";
    public static final String PROTOCOL_CLASS_DOWNLOAD = "";

    // localized contents
    public static final String UNISDK_PROTOCOL_TITLE = "unisdk_protocol_title";
    /**
     * Each localized key equals its field name in lower case, including the title key above; for
     * example, UNISDK_PROTOCOL_ACCEPT_ALL is "unisdk_protocol_accept_all".
     */
    public static final String UNISDK_PROTOCOL_CONFIRM = "unisdk_protocol_confirm";
    public static final String UNISDK_PROTOCOL_OPTIONAL = "unisdk_protocol_optional";
    public static final String UNISDK_PROTOCOL_REQUIRED = "unisdk_protocol_required";
    public static final String UNISDK_PROTOCOL_ACCEPT = "unisdk_protocol_accept";
    public static final String UNISDK_PROTOCOL_REJECT = "unisdk_protocol_reject";
    public static final String UNISDK_PROTOCOL_ACCEPT_ALL = "unisdk_protocol_accept_all";
    public static final String UNISDK_PROTOCOL_MISSING_REQUIRED = "unisdk_protocol_missing_required";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_MSG = "unisdk_protocol_reject_confirm_msg";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_OK = "unisdk_protocol_reject_confirm_ok";
    public static final String UNISDK_PROTOCOL_REJECT_CONFIRM_BACK = "unisdk_protocol_reject_confirm_back";

    public static final String PROTOCOL_LAUNCHER_ACTIVITY = "gameLauncherActivity"; // 是协议的activity
    public static final String PROTOCOL_PUBLISH = "protocolPublishArea"; // 协议发布的地区
    public static final String PROTOCOL_JF_GAME_ID = "protocolJFGameId"; // 协议查询时的jfgameid

    // Publish Channel ID
    public static final String PROTOCOL_APP_CHANNEL = "protocolAppChannel";
    public static final String ON_PAGE_ERROR = "onPageError";
    /**
     * These are twelve upper-case two-letter codes, and String.equals is case-sensitive, so
     * lower-case input will not match them.
     */
    public static final String[] SOUTH_AMERICA = {"AR", "BO", "BR", "CL", "CO", "PY", "EC", "PE", "UY", "VE", "SR", "JP"};

    /**
     * This fills the first %s of either HTML template, producing an opening html tag whose
     * dir="rtl" lays the page out right to left.
     */
    public static final String HTML_RTL = "dir=\"rtl\" lang=\"\"";
    /**
     * Android WebView maps this file URL prefix to the app's assets folder, so when it is used as
     * a base URL, relative paths in the page resolve there.
     */
    public static final String HTML_LOCAL_PATH = "file:///android_asset/";
    public static final String HTML_CONTENT_TYPE = "text/html";

    /**
     * The template has two %s slots: the html attributes first, then the body markup; its viewport
     * fits the device width at scale 1 and blocks user zoom. For example,
     * String.format(HTML_TEMPLATE_OLD, HTML_RTL, "<p>Hi</p>") yields an rtl html tag with
     * <p>Hi</p> inside the word-wrapping body.
     */
    public static final String HTML_TEMPLATE_OLD = "<!DOCTYPE html >\n" +
            "<html %s>\n" +
            "<head>\n" +
            "<meta charset=\"UTF-8\"/><meta name=\"viewport\" content=\"width=device-width,initial-scale=1,maximum-scale=1,user-scalable=0\"/>" +
            "</head>" +
            "<body style=\"word-wrap:break-word;\">%s</body>" +
            "</html>";

    /**
     * The slots come in order: %s for attributes, %d for viewport width, %s for body. The width
     * must be integral, because %d throws IllegalFormatConversionException for a String or a
     * double. Unlike the old template, it fixes the layout width instead of using device-width,
     * and it does not block zoom. For example, format(HTML_TEMPLATE, HTML_RTL, 720, body) gives
     * content="width=720".
     */
    public static final String HTML_TEMPLATE = "<!DOCTYPE html>\n" +
            "<html %s>" +
            "<head>" +
            "<meta charset=\"UTF-8\"/>" +
            "<meta name=\"viewport\" content=\"width=%d\"/>" +
            "</head>" +
            "<body style=\"word-wrap:break-word;\">%s</body>" +
            "</html>";
    /**
     * After its %d is filled, String.format(HTML_ZOOM_SCRIPT, 2) produces style.zoom = '2' on the
     * html element, which doubles the page scale through CSS zoom.
     */
    public static final String HTML_ZOOM_SCRIPT = "document.querySelector(\"html\").style.zoom = '%d'";

    /**
     * currentFocus holds a link index starting at 0, or 100 once the first confirm-btn takes focus
     * and 101 for the first cancel-btn. ArrowUp on a button blurs the buttons and returns to link
     * 0; otherwise it steps back one link, never below 0. ArrowDown does nothing on a button;
     * otherwise it advances a link, moving to confirm once the index reaches the link count.
     * ArrowRight focuses confirm, and ArrowLeft blurs confirm and focuses cancel. Confirm is
     * focused before its handler is attached, so currentFocus starts at 0.
     */
    public static final String HTML_FOCUS_SCRIPT = "document.body.focus();\n" +
            "var btnList = document.getElementsByClassName(\"btn confirm-btn\");\n" +
            "var cancelBtnList = document.getElementsByClassName(\"btn cancel-btn\");\n" +
            "var currentFocus = 0;\n" +
            "if (btnList.length > 0) {\n" +
            "    btnList[0].setAttribute(\"tabIndex\", 1);\n" +
            "    btnList[0].focus();\n" +
            "    btnList[0].onfocus = function(e){\n" +
            "        currentFocus = 100;\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "if (cancelBtnList.length > 0) {\n" +
            "    cancelBtnList[0].setAttribute(\"tabIndex\", 2);\n" +
            "    cancelBtnList[0].onfocus = function(e){\n" +
            "        currentFocus = 101;\n" +
            "    }\n" +
            "}\n" +
            "\n" +
            "var aLinkList = document.getElementsByTagName(\"a\");\n" +
            "for (var i = 0; i < aLinkList.length; i++) {\n" +
            "    aLinkList[i].setAttribute(\"tabIndex\", 2);\n" +
            "    aLinkList[i].onfocus = function(e){\n" +
            "    }\n" +
            "}\n" +
            "document.onkeydown = function(event) {\n" +
            "    var key = event.key;\n" +
            "    if (key == \"ArrowUp\") {\n" +
            "        if (currentFocus == 100 || currentFocus == 101) {\n" +
            "            if (btnList.length > 0) {\n" +
            "                btnList[0].blur();\n" +
            "            }\n" +
            "            if (cancelBtnList.length > 0) {\n" +
            "                cancelBtnList[0].blur();\n" +
            "            }\n" +
            "            currentFocus = 0;\n" +
            "        }\n" +
            "        if (currentFocus == 0) {\n" +
            "            currentFocus = 0\n" +
            "        } else if (currentFocus > 0) {\n" +
            "            currentFocus -= 1;\n" +
            "        }\n" +
            "        aLinkList[currentFocus].focus();\n" +
            "    } else if (key == \"ArrowDown\") {\n" +
            "        if (currentFocus == 100 || currentFocus == 101) {\n" +
            "        } else{\n" +
            "            if (currentFocus >= aLinkList.length) {\n" +
            "                currentFocus = 100\n" +
            "                if (btnList.length > 0) {\n" +
            "                    btnList[0].focus();\n" +
            "                }\n" +
            "            } else if (currentFocus < aLinkList.length) {\n" +
            "                currentFocus += 1;\n" +
            "                aLinkList[currentFocus].focus();\n" +
            "            }\n" +
            "        }\n" +
            "    } else if (key == \"ArrowRight\") {\n" +
            "        if (btnList.length > 0) {\n" +
            "            btnList[0].focus();\n" +
            "        }\n" +
            "    } else if (key == \"ArrowLeft\") {\n" +
            "        if (btnList.length > 0) {\n" +
            "            btnList[0].blur();\n" +
            "        }\n" +
            "        if (cancelBtnList.length > 0) {\n" +
            "            cancelBtnList[0].focus();\n" +
            "        } else {\n" +
            "            if (aLinkList.length > 0) {\n" +
            "            }\n" +
            "        }\n" +
            "    }\n" +
            "};";
}
