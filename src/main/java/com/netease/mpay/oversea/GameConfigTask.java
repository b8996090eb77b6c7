/*
 * Requests the game configuration from /api/games/config and turns the reply into one
 * LoginSessionState. buildParams and buildExtraParams add system info and the Google login tier to
 * the request. parseResponse reads the game_config object field by field. It hands the minor-area
 * settings to parseAreaConfig and each login channel to parseChannelConfig, which checks support
 * against the held activity. Each section is optional, and a missing object leaves that part of
 * the state at its default.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class GameConfigTask extends ApiRequest<LoginSessionState> {
    /**
     * Kept for the channel support check in parseChannelConfig.
     */
    private Activity activity;

    public GameConfigTask(Activity activity) {
        super(0, "/api/games/config");
        this.activity = activity;
    }

    @Override
    protected ArrayList<NameValue> buildParams(Context context) {
        // Starts from the parent's common parameters and appends the system info pair.
        ArrayList<NameValue> map = super.buildParams(context);
        // Any failure while building the system info is swallowed, so the request goes out with
        // only the common parameters.
        try {
            NameValue p = SdkContext.getInstance().getHelper().buildSystemInfo();
            map.add(p);
        } catch (Throwable t) {
            // do nothing
        }
        return map;
    }

    @Override
    protected ArrayList<NameValue> buildExtraParams(Context context) {
        ArrayList<NameValue> params = new ArrayList<>();
        // If reading the tier throws, an empty list is returned instead of a partial one.
        try {
            params.add(new NamedValue("google_login_version", GoogleLoginSupport.getGoogleSdkTier()));
            return params;
        } catch (Throwable t) {
            return new ArrayList<>();
        }
    }

    /**
     * Reads the minor-area block: enabled defaults to true, terms becomes guestProfile and privacy
     * becomes accountProfile. With null input it returns a fresh holder whose settings are left
     * unset.
     */
    private ConfigHolder parseAreaConfig(JSONObject json) {
        ConfigHolder ret = new ConfigHolder();
        if (json != null) {
            ret.enabled = getBoolean(json, "minor_area_enable", true);
            ProtocolConfig pc = new ProtocolConfig();
            JSONObject user = json.optJSONObject("terms");
            if (user != null) {
                String text = user.optString("text");
                String url = user.optString("url");
                pc.guestProfile = new Link(text, url);
            }
            JSONObject privacy = json.optJSONObject("privacy");
            if (privacy != null) {
                String text = privacy.optString("text");
                String url = privacy.optString("url");
                pc.accountProfile = new Link(text, url);
            }

            ret.settings = pc;
        }
        return ret;
    }

    @Override
    protected LoginSessionState parseResponse(Context context, JSONObject json) {

        // Each sub-object below is null when game_config is absent, so each later block checks its
        // own object before reading it.
        JSONObject gameConfig = json.optJSONObject("game_config");
        JSONObject wordmark = gameConfig != null ? gameConfig.optJSONObject("text") : null;
        JSONObject channels = gameConfig != null ? gameConfig.optJSONObject("account_type") : null;
        JSONObject domain = gameConfig != null ? gameConfig.optJSONObject("server_list") : null;
        JSONObject state = gameConfig != null ? gameConfig.optJSONObject("quick_login") : null;
        JSONObject register = gameConfig != null ? gameConfig.optJSONObject("security_email") : null;
        JSONObject token = gameConfig != null ? gameConfig.optJSONObject("account_security_check") : null;
        JSONArray jsBridge = gameConfig != null ? gameConfig.optJSONArray("jsbridge_whitelist") : null;
        JSONArray schemes = gameConfig != null ? gameConfig.optJSONArray("urlscheme_whitelist") : null;
        JSONObject provision = gameConfig != null ? gameConfig.optJSONObject("hydra") : null;
        JSONObject card = gameConfig != null ? gameConfig.optJSONObject("login_config") : null;

        LoginSessionState out = new LoginSessionState();

        // The last argument of each getter is the value used when the key is missing; for example,
        // login_style and persistence fall back to 1.
        out.enabled = getBoolean(gameConfig, "debug_mode", false);
        out.canCancel = getBoolean(gameConfig, "verify_status", true);
        out.locked = getBoolean(gameConfig, "api_logout", false);
        out.loginUrl = getString(gameConfig, "region", "");
        out.sortOrder = getInt(gameConfig, "login_style", 1);
        out.pageSize = getInt(gameConfig, "login_page_style_v2", 1);
        out.state = getInt(gameConfig, "persistence", 1);
        out.userName = getOptString(gameConfig, "filepicker_upload_url");
        out.passwordRequired = getOptBoolean(gameConfig, "force_bind_email_enable");
        // True when game_config is missing or platform_cross is absent; only an explicit false
        // turns it off.
        out.showDialog = gameConfig == null || gameConfig.optBoolean("platform_cross", true);

        JSONObject link = gameConfig != null ? gameConfig.optJSONObject("link_account") : null;
        JSONObject guidePassport = gameConfig != null ? gameConfig.optJSONObject("guide_passport_config") : null;
        if (guidePassport != null) {
            out.loggedIn = guidePassport.optBoolean("need_guide_passport", false);
        }
        JSONObject autoLogin = getOptObject(gameConfig, "channel_auto_login");
        if (autoLogin != null) {
            // The countdown is 5 when guest_login_countdown is absent.
            int duration = getInt(autoLogin, "guest_login_countdown", 5);
            out.retryPolicy.setCount(duration);
            // A show_close_button of 0, which is also the default, enables the policy. Any other
            // value disables it; for example, 1 gives setEnabled(false).
            duration = getInt(autoLogin, "show_close_button", 0);
            out.retryPolicy.setEnabled(duration == 0);
        }
        if (link != null) {
            out.finished = getOptBoolean(link, "enable");
        }
        if (register != null) {
            out.initialized = getBoolean(register, "enable", false);
            out.priority = getInt(register, "restore_type", 1);
        }
        // Starts false here, and nothing later in this method sets it.
        out.enableCache = false;
        if (provision != null) {
            out.password = getString(provision, "api_key", "");
            out.email = getString(provision, "host", "");
            boolean flag = getBoolean(provision, "enable", false);
            // True only when enable is set and both api_key and host are non-empty. For example,
            // enable true with an empty host leaves it false.
            out.forceLogout = flag && !TextUtils.isEmpty(out.password) && !TextUtils.isEmpty(out.email);
        }
        if (card != null) {
            out.offlineMode = getBoolean(card, "bc_session", false);
            out.autoRetry = getBoolean(card, "show_all_bound_accounts", false);
            out.sessionToken = getString(card, "privacy_text", "");
            out.errorCode = getInt(card, "new_privacy_mode", 0);
            // The recovery keys are integers where only 1 means true, so 0, a missing key or 2 all
            // give false. recovery_account_cnt is kept as a count.
            int recovery = getInt(card, "need_device_recovery", 0);
            out.rememberPassword = (1 == recovery);
            recovery = getInt(card, "recovery_account_list", 0);
            out.skipVerify = (1 == recovery);
            recovery = getInt(card, "recovery_account_cnt", 0);
            out.retryLimit = recovery;
        }
        if (wordmark != null) {
            // The five strings go to TokenBundle in this order, so reordering them here changes
            // which text each field carries.
            out.credentials = new LoginSessionState.TokenBundle(
                    getOptString(wordmark, "bind_user_description"),
                    getOptString(wordmark, "switch_account_description"),
                    getOptString(wordmark, "load_user_confirm"),
                    getOptString(wordmark, "switch_other_accounts"),
                    getOptString(wordmark, "switch_recent_accounts")
            );
        }

        JSONObject minorConfigJson = gameConfig != null ? gameConfig.optJSONObject("minor_config") : null;
        // Called even when minor_config is absent, so tokenStore always gets a holder.
        out.tokenStore = parseAreaConfig(minorConfigJson);

        JSONObject minorConfigV2Json = gameConfig != null ? gameConfig.optJSONObject("minor_v2_config") : null;
        out.limits = DeviceBlockConfig.fromJson(minorConfigV2Json);

        if (token != null) {
            out.verified = getBoolean(token, "enable", false);
        }
        if (channels != null) {
            // Walks every key in account_type. It skips entries that are not objects, passport
            // entries disabled in the JSON, and aliases that LoginType maps to UNKNOWN.
            Iterator<String> keys = channels.keys();

            while (keys.hasNext()) {
                String key = keys.next();
                JSONObject value = channels.optJSONObject(key);
                if (value == null) {
                    continue;
                }
                // Passport channels are skipped when explicitly disabled
                if ("ly_passport".equals(key)
                        || "nt_passport".equals(key)
                        || "enyi_passport".equals(key)) {
                    // Only an explicit false skips a passport entry. Other channels are kept even
                    // when disabled and carry their enable flag into the channel entry.
                    if (!value.optBoolean("enable", true)) {
                        continue;
                    }
                }
                LoginType type = LoginType.fromAlias(key);
                if (type == LoginType.UNKNOWN) {
                    continue;
                }
                parseChannelConfig(out, value, type);
            }
            // unbind_account is read again here for its own flag, apart from the channel loop.
            JSONObject unbindEntry = channels.optJSONObject("unbind_account");
            if (unbindEntry != null) {
                out.needRefresh = unbindEntry.optBoolean("enable", false);
            }
        }

        // Runs after the loop has added every channel, so the sort sees them all.
        out.sortTasks();

        if (domain != null) {
            // A missing expire reads as 0 and a missing version as an empty string.
            out.cache.updateTime = domain.optLong("expire");
            out.cache.lastAccount = domain.optString("version");
            JSONArray domainList = domain.optJSONArray("domains");
            if (domainList != null) {
                int size = domainList.length();
                for (int i = 0; i < size; ++i) {
                    // Each of these three lists keeps only non-empty strings, in array order.
                    String s = domainList.optString(i);
                    if (!TextUtils.isEmpty(s)) {
                        out.cache.accounts.add(s);
                    }
                }
            }
        }
        if (jsBridge != null) {
            int i = 0;
            int size = jsBridge.length();
            while (i < size) {
                String s = jsBridge.optString(i);
                if (!TextUtils.isEmpty(s)) {
                    out.accountNames.add(s);
                }
                ++i;
            }
        }
        if (schemes != null) {
            int size = schemes.length();
            for (int i = 0; i < size; ++i) {
                String e = schemes.optString(i);
                if (!TextUtils.isEmpty(e)) {
                    out.history.add(e);
                }
            }
            Logger3.logDebug("scheme whitelist:" + out.history.toString());
        }

        if (state != null) {
            // Both quick-login flags default to false. Without this block, flags is left as
            // LoginSessionState sets it.
            boolean allowAutoLogin = state.optBoolean("enable", false);
            boolean showRole = state.optBoolean("show_role", false);
            out.flags = new LoginSessionState.LoginFlags(allowAutoLogin, showRole);
        }

        return out;
    }

    /**
     * Builds one LoginChannel from a channel object and adds it under its type; a null object adds
     * nothing.
     */
    private void parseChannelConfig(LoginSessionState out, JSONObject jsonObject, LoginType loginType) {
        if (jsonObject != null) {
            // The support check may replace the api type in place
            String[] format = new String[]{jsonObject.optString("api_type", null)};
            // Because of the short-circuit, a channel disabled in the JSON skips the support
            // check, so its api type passes through unchanged.
            boolean enable = jsonObject.optBoolean("enable", true) &&
                    GoogleLoginSupport.isChannelSupported(activity, loginType, format);

            String url = jsonObject.optString("url", null);
            // Defaults: priority -1, login_priority 0, allow_bind_mode 0 and ban_register false.
            int order = jsonObject.optInt("priority", -1);
            int transfer = jsonObject.optInt("login_priority", 0);
            int prompt = jsonObject.optInt("allow_bind_mode", 0);
            boolean reuse = jsonObject.optBoolean("ban_register", false);

            LoginSessionState.ProfileInfo profileInfo = null;
            // icon also carries bind_text, which channel_icon lacks. The color, text and icon
            // fields are null when missing.
            JSONObject profile = jsonObject.optJSONObject("icon");
            if (profile != null) {
                String bkgColor = profile.optString("background", null);
                String mainColor = profile.optString("color", null);
                String text = profile.optString("text", null);
                String text2 = profile.optString("bind_text", null);
                String iconUrl = profile.optString("small", null);
                profileInfo = new LoginSessionState.ProfileInfo(bkgColor, mainColor, text, text2, iconUrl);
            }

            LoginSessionState.AccessCredential accessCredential = null;
            JSONObject accessToken = jsonObject.optJSONObject("channel_icon");
            if (accessToken != null) {
                String bkgColor = accessToken.optString("background", null);
                String mainColor = accessToken.optString("color", null);
                String text = accessToken.optString("text", null);
                String iconUrl = accessToken.optString("small", null);
                accessCredential = new LoginSessionState.AccessCredential(bkgColor, mainColor, text, iconUrl);
            }

            ProtocolConfig pc = new ProtocolConfig();
            // Parses terms and privacy the same way as parseAreaConfig, but for this channel.
            JSONObject user = jsonObject.optJSONObject("terms");
            if (user != null) {
                String text = user.optString("text");
                String url2 = user.optString("url");
                pc.guestProfile = new Link(text, url2);
            }
            JSONObject privacy = jsonObject.optJSONObject("privacy");
            if (privacy != null) {
                String text = privacy.optString("text");
                String url2 = privacy.optString("url");
                pc.accountProfile = new Link(text, url2);
            }

            // format[0] here is the value after the support check, which may differ from the raw
            // api_type.
            LoginSessionState.LoginChannel task = new LoginSessionState.LoginChannel(loginType, enable, url, profileInfo, accessCredential, reuse, format[0], order, transfer, pc, prompt);
            // Non-empty permission strings are added to the channel in array order.
            JSONArray message = jsonObject.optJSONArray("permissions");
            if (message != null) {
                int i = 0;
                int size = message.length();
                while (i < size) {
                    String s = message.optString(i);
                    if (!TextUtils.isEmpty(s)) {
                        task.addMessage(s);
                    }
                    ++i;
                }
            }
            out.addTask(loginType, task);
        }
    }
}
