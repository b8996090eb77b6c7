/*
 * Tests the crash-reporting kit against a local UploadServer. It covers the limits on custom tags,
 * script-error uploads with their params, zipped backtrace and heart-beat snapshots including the
 * conversion of text tombstones into protobuf, and choosing a single ANR trace. Before each test,
 * setUp initialises the kit, points its upload URL at the server and sets the project param;
 * tearDown then stops the server. Each upload is read back with server.take, and zipped bodies are
 * unpacked with unzip. The shadow named in @Config applies to every test.
 */
package com.netease.androidcrashhandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.netease.androidcrashhandler.GameThreadHeartBeat.GameThreadHeartBeatManager;
import com.netease.androidcrashhandler.entity.anr.AnrCore;
import com.netease.androidcrashhandler.entity.anr.AnrProxy;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.androidcrashhandler.util.CUtil;
import com.netease.androidcrashhandler.util.TombstoneProto;
import com.netease.h75na.server.UploadServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidCrashHandler.class)
public class CrashHunterTest {
    private final UploadServer server = new UploadServer();
    private final NTCrashHunterKit kit = NTCrashHunterKit.sharedKit();

    @Before
    public void setUp() throws Exception {
        kit.init(RuntimeEnvironment.getApplication());
        kit.setUrl(server.start() + "/upload");
        kit.setParam("project", "h75na");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Maps each entry name to its bytes; if a name repeats, the last entry's bytes are kept.
     */
    private static Map<String, byte[]> unzip(byte[] zip) throws Exception {
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                entries.put(entry.getName(), in.readAllBytes());
            }
        }
        return entries;
    }

    @Test
    public void customTagsFollowTheirLimits() throws Exception {
        CrashHunterCore core = CrashHunterCore.getInstance();
        // Tags are set through extendFuncHandler requests and read back as the JSON object in the
        // custom_data_raw param.
        core.extendFuncHandler("{\"methodId\":\"setCustomTagString\",\"tag_key\":\"map\",\"tag_value\":\"desert\"}");
        core.extendFuncHandler("{\"methodId\":\"setCustomTagNumber\",\"tag_key\":\"level\",\"tag_value\":12}");
        // A 33-character key is refused, so only map and level remain.
        core.extendFuncHandler("{\"methodId\":\"setCustomTagString\",\"tag_key\":\"" + "k".repeat(33) + "\",\"tag_value\":\"v\"}");
        JSONObject tags = new JSONObject(kit.getmCurrentParamsInfo().getParam("custom_data_raw"));
        assertEquals("desert", tags.getString("map"));
        assertEquals(12, tags.getLong("level"));
        assertEquals(2, tags.length());

        core.extendFuncHandler("{\"methodId\":\"removeCustomTag\",\"tag_key\":\"map\"}");
        // After the removal one tag is left, and adding 25 more would make 26. The set stops at
        // 20, and map stays gone.
        for (int i = 0; i < 25; i++) {
            core.extendFuncHandler("{\"methodId\":\"setCustomTagNumber\",\"tag_key\":\"t" + i + "\",\"tag_value\":" + i + "}");
        }
        tags = new JSONObject(kit.getmCurrentParamsInfo().getParam("custom_data_raw"));
        assertFalse(tags.has("map"));
        assertEquals(20, tags.length());
    }

    @Test
    public void postsAScriptErrorWithTheParams() throws Exception {
        // The bound condition travels as a JSON string in the condition param.
        kit.safelyBindCondition("scene", "battle");
        // The file sits under a ui folder, but file_name carries only its last segment.
        kit.postFile(kit.initWithFile("ui/login.py.script", "Traceback: boom", ""), null, "SCRIPT_ERROR"); // a script in a folder
        UploadServer.Request request = server.take();
        assertEquals("/upload", request.path);
        assertEquals("SCRIPT_ERROR", request.params.get("error_type"));
        assertEquals("login.py.script", request.params.get("file_name"));
        assertEquals("h75na", request.params.get("project"));
        assertEquals("battle", new JSONObject(request.params.get("condition")).getString("scene"));
        // The request body is the file content exactly as given.
        assertEquals("Traceback: boom", new String(request.body, StandardCharsets.UTF_8));
        Thread.sleep(200);
        // The sleep gives the uploader time to delete the local copy after posting.
        assertFalse(new File(InitProxy.sUploadFilePath, "ui/login.py.script").exists());
    }

    @Test
    public void zipsAndUploadsBacktraceAndHeartBeatSnapshots() throws Exception {
        // A thread backtrace is uploaded as a zip that holds backtrace.stack and no param file.
        CrashHunterCore.getInstance().sendThreadBackTrace("#00 pc 0001 libGame.so");
        UploadServer.Request request = server.take();
        assertEquals("BACKTRACE_SNAPSHOT", request.params.get("error_type"));
        Map<String, byte[]> entries = unzip(request.body);
        assertEquals("#00 pc 0001 libGame.so", new String(entries.get("backtrace.stack"), StandardCharsets.UTF_8));
        assertFalse(entries.containsKey("crashhunter.param"));

        // the crash library writes a text tombstone into the heart-beat folder and hands the folder on
        String dir = GameThreadHeartBeatManager.getInstance().updateActionDir();
        CUtil.str2File(String.join("\n",
                "Fallback:1.2", "Crash time: 2026-12-10 10:00:00", "package:com.netease.h75na",
                "signal------", "signal:11", "signal_name:SIGSEGV", "signal_code:1", "code_name:SEGV_MAPERR", "******",
                "causes------", "cause:null pointer dereference",
                "thread------", "pid:4321", "tid:4322", "name:GameThread", "******",
                "regs------", "x0:0000000000000001", "pc:0000007f12345678", "******",
                "backtrace------",
                "#00 pc 0000007f12345678 0000007ff0000000 0000000000012345 /data/app/libGame.so ( _ZN4Game4tickEv+24) (BuildId: abcdef)",
                "******",
                "memory map------", "7f00000000-7f00010000>r-x>0>/data/app/libGame.so", "******", ""),
                dir, "heart_beat_1.unisdktombstone");
        // The .unisdktombstone text comes back as a protobuf entry with the same base name and a
        // .tombstone extension, next to crashhunter.param.
        GameThreadHeartBeatManager.getInstance().sendBackTrace(dir);
        request = server.take();
        assertEquals("SNAPSHOT", request.params.get("error_type"));
        entries = unzip(request.body);
        assertTrue(entries.containsKey("crashhunter.param"));
        TombstoneProto.Tombstone tombstone = TombstoneProto.Tombstone.parseFrom(entries.get("heart_beat_1.tombstone"));
        assertEquals(TombstoneProto.Architecture.ARM64, tombstone.getArch());
        assertEquals(4321, tombstone.getPid());
        assertEquals("SIGSEGV", tombstone.getSignalInfo().getName());
        assertEquals("null pointer dereference", tombstone.getCauses(0).getHumanReadable());
        // The frame is read off the backtrace line. The function name and offset 24 come from "(
        // _ZN4Game4tickEv+24)", the relative pc 0x12345 from the third hex column, and the build
        // id is trimmed.
        TombstoneProto.BacktraceFrame frame = tombstone.getThreadsOrThrow(4322).getCurrentBacktrace(0);
        assertEquals("_ZN4Game4tickEv", frame.getFunctionName());
        assertEquals(24, frame.getFunctionOffset());
        assertEquals(0x12345, frame.getRelPc());
        assertEquals("abcdef", frame.getBuildId().trim());
        // The mapping's r-x permissions set the execute flag.
        assertTrue(tombstone.getMemoryMappings(0).getExecute());
        // The heart-beat folder is removed once it has been sent.
        assertFalse(new File(dir).exists());
    }

    @Test
    public void aTombstoneWhoseThreadHasNoFramesStillConverts() throws Exception {
        String dir = GameThreadHeartBeatManager.getInstance().updateActionDir();
        // A backtrace section with no lines still produces the thread, with zero frames.
        CUtil.str2File(String.join("\n", "Fallback:1.2", "signal------", "signal:6", "signal_name:SIGABRT", "******",
                "thread------", "pid:4321", "tid:4322", "name:GameThread", "******",
                "backtrace------", "******", ""), dir, "heart_beat_2.unisdktombstone");
        GameThreadHeartBeatManager.getInstance().sendBackTrace(dir);
        Map<String, byte[]> entries = unzip(server.take().body);
        TombstoneProto.Tombstone tombstone = TombstoneProto.Tombstone.parseFrom(entries.get("heart_beat_2.tombstone"));
        assertEquals("SIGABRT", tombstone.getSignalInfo().getName());
        assertEquals(0, tombstone.getThreadsOrThrow(4322).getCurrentBacktraceCount());
    }

    @Test
    public void picksTheNewestAnrOfThisAppOnce() throws Exception {
        File anrDir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "anr");
        anrDir.mkdirs();
        // Reflection points AnrCore's private trace folder at a folder in the app cache.
        Field path = AnrCore.class.getDeclaredField("mAnrFileDirPath");
        path.setAccessible(true);
        path.set(AnrCore.getInstance(), anrDir.getAbsolutePath());
        // anr_old names another process on its Cmd line and is backdated by a minute. That leaves
        // anr_new, with this app's package and a main-thread stack, as the trace to pick.
        CUtil.str2File("----- pid 99 at 2026-12-10 -----\nCmd line: com.other.app\n----- end 99 -----\n", anrDir.getPath(), "anr_old");
        new File(anrDir, "anr_old").setLastModified(System.currentTimeMillis() - 60000);
        CUtil.str2File("----- pid 42 at 2026-12-10 -----\nCmd line: com.netease.h75na\n\"main\" prio=5 tid=1\n  at com.netease.Game.loop(Game.java:1)\n----- end 42 -----\n",
                anrDir.getPath(), "anr_new");

        // start copies the chosen trace into crashhunter.anr in the upload folder, as the
        // Game.loop frame in the copy shows.
        AnrProxy.getInstance().start();
        File local = new File(InitProxy.sUploadFilePath, "crashhunter.anr");
        assertTrue(local.exists());
        assertTrue(CUtil.file2Str(InitProxy.sUploadFilePath, "crashhunter.anr").contains("Game.loop"));
        // postPendingFiles uploads the file with error_type ANR and then deletes the local copy.
        kit.postPendingFiles();
        UploadServer.Request request = server.take();
        assertEquals("ANR", request.params.get("error_type"));
        assertFalse(local.exists());

        AnrProxy.getInstance().start(); // the same ANR again: not written a second time
        assertFalse(local.exists());
    }
}
