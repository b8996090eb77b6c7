/*
 * Wraps one asset sound: its path, a display name cut from that path, and the SoundPool sample ID
 * and loaded flag that SoundBox fills in.
 */
package com.netease.ntunisdk.ngplugin.common;

public class SoundResource {

    private String name;
    private Integer soundId;
    private boolean loaded = false;
    private String path;

    public SoundResource(String path) {
        this.path = path;
        //format: mpay_sounds/xxx.wav
        String[] split = path.split("/");
        // "mpay_sounds/click.mp3" splits to "click.mp3" and becomes "click"; both extensions are
        // removed wherever they appear in the last segment.
        name = split[split.length - 1].replace(".mp3", "").replace(".wav", "");
    }

    public String getName() {
        return name;
    }

    public Integer getSoundId() {
        return soundId;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }

    public void setSoundId(Integer soundId) {
        this.soundId = soundId;
    }

    public String getPath() {
        return path;
    }

}
