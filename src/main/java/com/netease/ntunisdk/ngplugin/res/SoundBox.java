/*
 * Loads two short UI sounds, a click and an alert, into a SoundPool and plays them by index.
 * loadSounds asks the PluginManager for the current skin asset manager and tries it first, then
 * falls back to the app assets captured by init. The hashCode of the manager that loaded
 * successfully is remembered so repeated loads from the same assets are skipped, and release
 * resets that marker. A sound plays only after the pool's load-complete callback has marked its
 * entry loaded, and only while the shared static volume is above 0 and at most 1.
 */
package com.netease.ntunisdk.ngplugin.res;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.SoundPool;

import com.netease.ntunisdk.ngplugin.Logger2;
import com.netease.ntunisdk.ngplugin.PluginManager;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class SoundBox {

    private SoundPool soundPool;
    /**
     * Keyed by sound index 1 or 2; filled by loadSoundFile and read by playSound.
     */
    private Map<Integer, SoundEntry> soundsById = new HashMap<>();
    /**
     * Reverse map from SoundPool sample id, used by the load-complete listener to find the entry
     * to mark loaded.
     */
    private Map<Integer, SoundEntry> soundsBySoundId = new HashMap<>();
    /**
     * Static, so setPlaySoundVolume on any instance changes the volume for every instance; a value
     * outside the valid range blocks both loading and playback.
     */
    private static float soundVolume = 1.0f;
    private AssetManager assetManager;
    /**
     * hashCode of the asset manager whose sounds are in the pool; -1 means nothing is loaded. Two
     * managers with equal hash codes are treated as the same.
     */
    private int loadedManagerHash = -1;
    private final String pluginKey;

    public SoundBox(String pluginKey) {
        this.pluginKey = pluginKey;
    }

    private boolean isSoundVolumeValid() {
        float volume = soundVolume;
        Logger2.info("SoundBox: current soundVolume is " + volume);
        return isVolumeInRange(volume);
    }

    /**
     * The range excludes 0 and includes 1: 0.0 counts as muted, 1.0 is allowed.
     */
    private boolean isVolumeInRange(float volume) {
        return (volume > 0.0f && volume <= 1.0f) ? true : false;
    }

    /**
     * Returns false before any pool is built when muted. If the skin assets cannot supply both
     * sounds, the app assets from init are tried; without init that fallback is null and
     * loadSoundPool returns false.
     */
    private boolean loadSoundsFrom(AssetManager assetsInTheme) {
        if (!isSoundVolumeValid()) {
            Logger2.info("SoundBox: Could not load sound, reason: play sound not open");
            return false;
        }
        try {
            boolean loadInResources = loadSoundPool(assetsInTheme);
            if (!loadInResources) {
                loadInResources = loadSoundPool(assetManager);
            }
            return loadInResources;
        } catch (Exception e) {
            Logger2.logException(e);
            return false;
        }
    }

    /**
     * Opens mpay_sounds/<name> from the given assets and queues it in the current pool. The entry
     * goes into both maps with its loaded flag still unset until the listener fires. On
     * IOException the folder listing and the asset root are logged to help locate the file.
     */
    private boolean loadSoundFile(AssetManager assetManager, int soundIndex, String name) {
        String path = "mpay_sounds/" + name;
        try {
            SoundEntry se = new SoundEntry(path);
            AssetFileDescriptor desc = assetManager.openFd(se.getPath());
            final int id = soundPool.load(desc, 1);
            se.setSoundId(id);
            Logger2.info("SoundBox: load " + name + " from " + assetManager + " succeed!");
            soundsById.put(soundIndex, se);
            soundsBySoundId.put(id, se);
        } catch (IOException e1) {
            try {
                Logger2.error("SoundBox: sounds: " + Arrays.toString(assetManager.list("mpay_sounds")) + "\nroot: " + Arrays.toString(assetManager.list("")));
            } catch (IOException e2) {
                Logger2.logException(e2);
            }
            Logger2.logException(e1);
            Logger2.info("SoundBox: load " + name + " from " + assetManager + " failed!");
            return false;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * A hash match returns true without reloading. Otherwise release clears the old pool and both
     * maps before a new pool is built, so a failed load leaves nothing playable.
     */
    private boolean loadSoundPool(AssetManager assetManager) {
        boolean result = false;
        if (null == assetManager)
            return false;

        if (assetManager.hashCode() == loadedManagerHash) {
            String tips = "";
            if (null != this.assetManager && this.assetManager.hashCode() == loadedManagerHash)
                tips = "(默认音效)";
            Logger2.info("SoundBox: sounds has been loaded in " + Integer.toHexString(loadedManagerHash) + tips);
            return true;
        }
        release();
        // Arguments are at most 5 simultaneous streams, stream type 3 (AudioManager.STREAM_MUSIC)
        // and quality 0.
        soundPool = new SoundPool(5, 3, 0);
        soundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool pool, int sampleId, int status) {
                Logger2.info("SoundBoxonLoadComplete soundPool=" + (pool == soundPool) + ", sampleId=" + sampleId + ", success=" + (status == 0));
                // The identity check ignores late callbacks from a pool that has since been
                // released and replaced; status 0 means the sample loaded.
                if (pool == soundPool && status == 0) {
                    SoundEntry entry = soundsBySoundId.get(sampleId);
                    if (null != entry) {
                        entry.setLoaded(true);
                    }
                }
            }
        });

        // 1: 点击音效, 2: 提示音效
        if (loadSoundFile(assetManager, 1, "click.mp3")
                && loadSoundFile(assetManager, 2, "alert.mp3")) {
            result = true;
        }

        // The hash is recorded only when both files were queued. If click.mp3 fails, alert.mp3 is
        // not tried, and the hash stays -1 so the next call rebuilds the pool.
        if (result)
            loadedManagerHash = assetManager.hashCode();
        return result;
    }

    /**
     * Must run before loadSoundsFrom can use the app-asset fallback; it then triggers a first
     * load.
     */
    public synchronized void init(Context context) {
        Logger2.info("SoundBox--------init--------");
        assetManager = context.getAssets();
        loadSounds();
    }

    /**
     * Any exception while getting the PluginManager, its skin manager or the asset manager is
     * swallowed and reported as false.
     */
    public synchronized boolean loadSounds() {
        try {
            Logger2.info("SoundBox--------loadSounds--------");
            PluginManager pluginManager = PluginManager.getInstance(pluginKey);
            return loadSoundsFrom(pluginManager.getSkinResManager().getAssetManager());
        } catch (Exception e) {
            return false;
        }
    }

    public void playAlertSound() {
        playSound(2);
    }

    public void playClickSound() {
        playSound(1);
    }

    /**
     * Returns silently for an unknown index, an entry whose load has not completed, or an
     * out-of-range volume. Left and right use the same volume, with priority 1, no loop and normal
     * rate.
     */
    public synchronized void playSound(int index) {
        if (null == soundsById)
            return;

        SoundEntry entry = soundsById.get(index);
        if (null == entry || !entry.isLoaded())
            return;

        Integer soundId = entry.getSoundId();
        if (null == soundId) {
            Logger2.info("SoundBox: " + entry.getName() + "'s soundId is null!");
            return;
        }

        float volume = soundVolume;
        if (isVolumeInRange(volume)) {
            int result = soundPool.play(soundId, volume, volume, 1, 0, 1.0f);
            Logger2.info("SoundBox: " + entry.getName() + " has call played! volume is " + volume + ", result is " + result);
        }
    }

    /**
     * Resetting the hash to -1 forces the next loadSoundPool to rebuild, even for the same asset
     * manager.
     */
    public synchronized void release() {
        Logger2.info("SoundBox: soundbox release is called");

        if (null != soundsById)
            soundsById.clear();
        if (null != soundsBySoundId)
            soundsBySoundId.clear();
        if (null != soundPool) {
            soundPool.release();
            soundPool = null;
        }
        loadedManagerHash = -1;
    }

    /**
     * No range check here; an out-of-range value simply blocks later loads and plays.
     */
    public void setPlaySoundVolume(float volume) {
        soundVolume = volume;
    }
}
