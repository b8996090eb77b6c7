/*
 * Plays a click or alert effect through a SoundPool loaded from "mpay_sounds/" in a given
 * AssetManager, falling back to the host assets stored by init when that load fails. Loading is
 * asynchronous: loadSound registers each sample in two maps, and the pool's completion listener
 * marks it loaded, so playSound stays silent until that callback arrives. The volume is static and
 * shared by all instances, and every public method except setPlaySoundVolume locks the instance.
 */
package com.netease.ntunisdk.ngplugin.common.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.common.SoundResource;

import java.io.IOException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {
    /**
     * Source-only marker for the int sound types, which double as the keys of soundsById.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface SOUND_TYPE {
        int CLICK = 1;
        int ALERT = 2;
    }
    /**
     * The valid range is above 0 up to 1; 0 or any value outside that range mutes playback without
     * an error.
     */
    private static float volume = 1f;
    // SoundType >> SoundResource
    private final Map<Integer, SoundResource> soundsById = new HashMap<>();
    /**
     * Keyed by the sample ID that SoundPool.load returns, so the load-complete listener can find
     * the resource it refers to.
     */
    private final Map<Integer, SoundResource> soundsByLoadId = new HashMap<>();
    //SoundPool
    private SoundPool soundPool;
    private AssetManager assetManager;
    /**
     * Hash code of the AssetManager whose sounds were both loaded, or -1 before any success and
     * after release.
     */
    private int loadedManagerHash = -1;

    public SoundBox() {
    }

    private boolean checkCurrentVolume() {
        float soundVolume = volume;
        PluginLogger.detail("SoundBox: current soundVolume is "+ soundVolume);
        return isValidVolume(soundVolume);

    }

    private boolean loadSound(AssetManager assetManager, int soundType, String sound) {
        String dir = "mpay_sounds";
        String soundPath = dir + "/" + sound;
        try {
            SoundResource soundResource = new SoundResource(soundPath);
            AssetFileDescriptor assetFileDescriptor;
            // openFd throws IOException when the asset is missing or cannot be opened as a
            // descriptor, and the method then returns false without touching the maps.
            assetFileDescriptor = assetManager.openFd(soundResource.getPath());
            // load returns at once; the sample becomes playable only after the listener sees
            // status 0 for this ID.
            int duplicatedSoundId = soundPool.load(assetFileDescriptor, 1);
            soundResource.setSoundId(duplicatedSoundId);
            PluginLogger.detail("SoundBox: load "+ sound+  " from "+ assetManager + " succeed!");
            soundsById.put(soundType, soundResource);
            soundsByLoadId.put(duplicatedSoundId, soundResource);
            return true;
        } catch (IOException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * create SoundPool and load sounds
     * @param assetManager
     * @return if loaded sounds return true
     */
    private boolean initSoundPool(AssetManager assetManager) {
        boolean loaded = false;
        if (assetManager == null) {return false;}
        // A matching hash skips reloading; the log tail marks the case where the match is the
        // host's default asset manager.
        if (assetManager.hashCode() == loadedManagerHash) {
            String logTail = this.assetManager != null && this.assetManager.hashCode() == loadedManagerHash ? "(默认音效)" : "";
            PluginLogger.detail("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) + logTail);
            return true;
        }
        // Discards the old pool, both maps and the stored hash before loading from a different
        // manager.
        release();//we can make sure that release is threadsafe
        //Area of initSoundPool{
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);/*on success SoundPool must not be null*/
        //register load sound complete listener
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                PluginLogger.detail("SoundBoxonLoadComplete soundPool=" + (soundPool == SoundBox.this.soundPool)
                        + ", sampleId=" + sampleId + ", success=" + (status == 0));
                // Callbacks from a pool that has since been replaced, or with a non-zero status,
                // are ignored.
                if (soundPool != SoundBox.this.soundPool || status != 0) {
                    return;
                }
                SoundResource soundResource = soundsByLoadId.get(sampleId);
                if (null != soundResource) {
                    soundResource.setLoaded(true);
                }
            }
        });
       // The && means alert is tried only after click succeeds; if click loads but alert fails,
       // click stays playable but the hash is not stored, so the next call reloads both.
       if (loadSound(assetManager, SOUND_TYPE.CLICK, "click.mp3")
            && loadSound(assetManager, SOUND_TYPE.ALERT, "alert.mp3")) {
           loaded = true;
       }
        //}end of initSoundPool
        if (loaded) {
            loadedManagerHash = assetManager.hashCode();
        }
        return loaded;
    }

    private boolean isValidVolume(float volume) {
        return volume > 0 && volume <= 1;
    }

    public synchronized void init(Context hostContext) {
        assetManager = hostContext.getAssets();
        loadSounds(hostContext.getAssets());
    }

    public synchronized void loadSounds(AssetManager pluginAssetManager) {
        if (pluginAssetManager == null) {
            PluginLogger.detail("SoundBox: assetManager is null");
            return;
        }
        // An invalid volume is only logged; sounds are still loaded and can play once the volume
        // becomes valid.
        if (!checkCurrentVolume()) {
            PluginLogger.detail("SoundBox: Could not load sound, reason: play sound not open");
        }
        try {
            //if failed, load default sounds
            boolean succeed = initSoundPool(pluginAssetManager);
            // When the given manager fails, the host manager stored by init is tried; before init
            // that field is null and initSoundPool returns false.
            if (!succeed) {
                initSoundPool(assetManager);
            }
        } catch (Exception e) {
            PluginLogger.logStackTrace(e);
        }
    }

    public synchronized void playSound(@SOUND_TYPE int soundType) {
        if (null == soundsById) return;

        SoundResource soundResource = soundsById.get(soundType);
        if (null == soundResource || !soundResource.isLoaded()) {
            return;
        }

        Integer soundId = soundResource.getSoundId();
        if (null == soundId) {
            PluginLogger.detail("SoundBox: " + soundResource.getName() + "'s soundId is null!");
            return;
        }

        float soundVolume = volume;
        if (isValidVolume(soundVolume)) {
            //result is streamId, if failed, Zero is returned, not operation for result
            int result = soundPool.play(soundId, soundVolume, soundVolume, 1, 0, 1.0f);
            PluginLogger.detail("SoundBox: "+ soundResource.getName() + " has call played! volume is " + soundVolume
                    +", result is "+ result);
        }
    }

    public synchronized void release() {
        PluginLogger.detail("SoundBox: soundbox release is called");
        if (null != soundsById) {
            soundsById.clear();
        }
        if (null != soundsByLoadId) {
            soundsByLoadId.clear();
        }
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
        // Resetting the hash forces the next initSoundPool to reload, even for the same manager.
        loadedManagerHash = -1;
    }

    /**
     * Writes the static volume without locking; it takes effect on the next playSound of every
     * instance.
     */
    public void setPlaySoundVolume(float sound) {
        volume = sound;
    }
}
