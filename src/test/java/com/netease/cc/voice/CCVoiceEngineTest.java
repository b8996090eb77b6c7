/*
 * Expects CCVoiceEngine's static entry points to answer with error values, not exceptions, when
 * its native libraries are not loaded: -2 from StartCCMini and CloseCCMini, -1 from SetAudioFormat
 * and ControlMini, and an empty result from GetJsonData.
 */
package com.netease.cc.voice;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CCVoiceEngineTest {
    @Test
    public void answersErrorCodesWithoutItsNativeLibraries() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(-2, CCVoiceEngine.StartCCMini(context, false));
        assertEquals(-2, CCVoiceEngine.CloseCCMini());
        assertEquals(-1, CCVoiceEngine.SetAudioFormat(48000));
        JNIRetObject ret = CCVoiceEngine.ControlMini("{}", 3);
        assertEquals(-1, ret.retVal);
        assertEquals("", CCVoiceEngine.GetJsonData().result);
    }
}
