/*
 * Holds a game's login settings: a fixed game id and app channel, plus a changeable API host,
 * language, UI-hiding flags, debug mode and a set of forbidden login channel codes. Static helpers
 * pick a default host from a publish area and overwrite the shared tracker URL. setPublishArea
 * stores the area in SdkContext settings and also switches this instance's host. The setters
 * change public fields in place, so any later reader sees the last value set.
 */
package com.netease.mpay.oversea;

import android.text.TextUtils;

import com.netease.mpay.oversea.trackers.TrackerConsts;

import java.util.HashSet;
import java.util.Set;

/**
 * Configurations.
 */
public class GameConfig {

    public final String gameId;
    public final String appChannel;
    public String host;
    public String jfGameId;
    public GameLanguage language;

    public boolean hiddenGuest = false;
    public boolean hiddenCloseBtn = false;
    public boolean hiddenRegisterBirthdayCloseBtn = false;
    public boolean debug;

    /**
     * Holds codes of login channels to hide; the guest channel never lands here because
     * hiddenGuest tracks it instead.
     */
    public Set<Integer> forbidChannels;

    public GameConfig(String gameId, String appChannel, String host, GameLanguage language, boolean debug) {
        this.appChannel = appChannel;
        this.host = host;
        this.gameId = gameId;
        this.language = language;
        this.debug = debug;
        this.forbidChannels = new HashSet<>();
    }

    public static GameConfig genDefaultConfig(String gameId, String appChannel, GameLanguage language, boolean debug) {
        return new GameConfig(gameId, appChannel, "https://api.gamesdk.example", language, debug);
    }

    /**
     * Area 3 yields the second host, and every other value, including 0 or negatives, falls back
     * to the first; setPublishArea applies the same rule.
     */
    public static String getDefaultDomain(int area) {
        Logger3.logDebug("publish area:" + area);
        if (area == 3) {
            return "https://api-me.gamesdk.example";
        }
        return "https://api.gamesdk.example";
    }

    /**
     * Null or empty input leaves the shared static tracker URL unchanged, so a blank value cannot
     * wipe it.
     */
    public static void updateMpayHosts(String url){
        if (TextUtils.isEmpty(url)){
            return;
        }
        TrackerConsts.TRACKER_URL = url;
    }

    public boolean isHiddenCloseBtn() {
        return hiddenCloseBtn;
    }

    public boolean isHiddenRegisterBirthdayCloseBtn() {
        return hiddenRegisterBirthdayCloseBtn;
    }

    public void setDebug(boolean debugMode) {
        this.debug = debugMode;
    }

    /**
     * Entries build up across calls because the set is never cleared, but hiddenGuest is reset on
     * each non-null call. For example, passing GUEST plus one other code sets hiddenGuest to true
     * and adds only the other code to the set; INHERIT, MORE and UNKNOWN are always dropped.
     */
    public void setForbidChannels(Integer... forbidChannels) {
        if (forbidChannels == null) {
            return;
        } else {
            hiddenGuest = false;
            for (Integer forbidChannel : forbidChannels) {
                if (forbidChannel == LoginType.GUEST.getCode()) {
                    hiddenGuest = true;
                } else if (forbidChannel != LoginType.INHERIT.getCode() && forbidChannel != LoginType.MORE.getCode() && forbidChannel != LoginType.UNKNOWN.getCode()) {
                    this.forbidChannels.add(forbidChannel);
                }
            }
        }
    }

    public void setHiddenCloseBtn(boolean hiddenCloseBtn) {
        this.hiddenCloseBtn = hiddenCloseBtn;
    }

    public void setHiddenRegisterBirthdayCloseBtn(boolean hiddenCloseBtn) {
        this.hiddenRegisterBirthdayCloseBtn = hiddenCloseBtn;
    }

    public void setJfGameId(String jfGameId) {
        this.jfGameId = jfGameId;
    }

    public void setLanguage(GameLanguage language) {
        // Null is ignored, so the language given at construction stays in place.
        if (language == null) {
            return;
        }
        this.language = language;
    }

    /**
     * Records the area in the global settings before switching the host, and returns this so calls
     * can be chained.
     */
    public GameConfig setPublishArea(int area) {
        SdkContext.getSettings().setPublishArea(area);
        this.host = area == 3?"https://api-me.gamesdk.example":"https://api.gamesdk.example";
        return this;
    }
}
