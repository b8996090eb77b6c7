/*
 * Plays a fake audio file through CCMiniMusicManager and checks what it reports. Robolectric's
 * extractor and codec shadows serve one 44100 Hz stereo track of 8192 bytes through a pass-through
 * decoder. The listener's callbacks feed the events queue, and the data handler sums the decoded
 * bytes. The sequence is start, end, a play while not stopped, a stop, then a play of a missing
 * path.
 */
package com.netease.cc.org.webrtc.voiceengine.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.MediaFormat;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CCMiniMusicManagerTest {
    @Test
    public void playsALocalFileToItsEndAndReportsErrors() throws Exception {
        // The temp file only supplies a path for the extractor shadow to key its track on; its
        // content stays empty.
        File song = File.createTempFile("song", ".m4a");
        MediaFormat format = MediaFormat.createAudioFormat("audio/test", 44100, 2);
        // The duration is in microseconds: 1,000,000 is one second.
        format.setLong(MediaFormat.KEY_DURATION, 1000000L);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(song.getPath()), format, new byte[8192]);
        // The codec copies each input buffer straight to its output, so the decoded total must
        // equal the track's 8192 bytes.
        ShadowMediaCodec.addDecoder("audio/test", new ShadowMediaCodec.CodecConfig(1024, 1024, (in, out) -> out.put(in)));

        // Callbacks can arrive on other threads. poll with a timeout waits for them, and the
        // counter is atomic so totals added from another thread are seen here.
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        AtomicInteger decoded = new AtomicInteger();
        CCMiniMusicManager manager = CCMiniMusicManager.getMusicManager(RuntimeEnvironment.getApplication());
        manager.setStateListener(new CCMiniMusicStateListener() {
            @Override public void onPlayEnd(String path) { events.add("end " + path); }
            @Override public void onError(int error) { events.add("error " + error); }
            @Override public void onMusicStart() { events.add("start"); }
        });
        manager.registerMusicDataHandler(new CCMiniMusicManager.MusicDataHandler() {
            @Override public void onMusicData(byte[] data, int length) { decoded.addAndGet(length); }
            @Override public void onVolumeChange(float volume) { }
            @Override public void onMusicStart(int sampleRate, int channels) { }
        });

        manager.play(song.getPath());
        // poll returns null after 10 seconds without an event, which fails the equals.
        assertEquals("start", events.poll(10, TimeUnit.SECONDS));
        assertEquals(44100, manager.getSampleRate());
        assertEquals(2, manager.getChannels());
        assertEquals("end " + song.getPath(), events.poll(10, TimeUnit.SECONDS));
        assertEquals(8192, decoded.get());

        manager.play(song.getPath()); // still playing (not stopped): a state error
        assertEquals("error 4", events.poll(10, TimeUnit.SECONDS));
        manager.stop();
        // No track is registered for this path, so opening it should fail with error 1.
        manager.play(song.getPath() + ".missing");
        assertEquals("error 1", events.poll(10, TimeUnit.SECONDS));
        manager.release();
    }
}
