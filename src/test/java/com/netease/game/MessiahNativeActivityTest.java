/*
 * Exercises MessiahNativeActivity and the messiah proxies it starts, with shadows that replace the
 * native activity, the platform, the dump and the engine callbacks. Every call the code makes back
 * into the engine is recorded as a space-separated string in Engine.calls. Tests read the latest
 * call for a prefix through Engine.last and assert on it as text. Before each test, start clears
 * that record and sets up a fresh activity. Many tests then drive dialogs or callbacks posted to
 * the main thread by idling the main looper before checking results.
 */
package com.netease.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Environment;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gles_jni.EGLContextImpl;
import com.netease.messiah.Font;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.VideoPlayer;
import com.soundcloud.android.crop.Crop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.netease.h75na.server.UploadServer;
import com.netease.messiah.Engine;
import com.netease.messiah.Platform;
import com.netease.messiah.ShadowDump;
import com.netease.messiah.ShadowMessiahCallbacks;
import com.netease.messiah.ShadowPlatform;
import com.netease.messiah.Social;
import com.netease.messiah.SplashDialog;
import com.netease.ntunisdk.base.SdkMgr;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Never destroys the activity: its onDestroy calls System.exit. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.netease.game", "com.netease.messiah"},
        shadows = {ShadowNativeActivity.class, ShadowPlatform.class, ShadowDump.class, ShadowMessiahCallbacks.ShadowPhoto.class,
                ShadowMessiahCallbacks.ShadowSocial.class, ShadowMessiahCallbacks.ShadowFont.class,
                ShadowMessiahCallbacks.ShadowSpeechRecognizer.class, ShadowMessiahCallbacks.ShadowCCLive.class})
public class MessiahNativeActivityTest {
    // Kept so a test can drive later lifecycle steps, as the camera test does with pause.
    private org.robolectric.android.controller.ActivityController<MessiahNativeActivity> controller;
    private MessiahNativeActivity activity;

    @Before
    public void start() {
        Engine.calls.clear();
        // setup runs the activity through create, start, resume and becoming visible, so
        // everything onCreate and onResume start is in place.
        controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void startsTheProxiesAndUniSdk() {
        assertNotNull(Platform.getInstance());
        assertNotNull(Social.getInstance());
        assertNotNull(SdkMgr.getInst());
        // Masks out the keep-screen-on bit, because other window flags may also be set.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        // This battery receiver is what later turns a sticky ACTION_BATTERY_CHANGED broadcast into
        // Platform.SetBatteryInfo.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED)));
        // The splash shown at start is the SplashDialog that the patcher test fills in and that
        // removeEngineSplash dismisses.
        assertTrue(ShadowDialog.getLatestDialog() instanceof SplashDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void answersTheEnginesDeviceQueries() {
        assertEquals(activity.getPackageName(), MessiahNativeActivity.getPackageIdentifier());
        assertEquals(android.os.Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
        assertEquals(EGLContextImpl.RENDERER, MessiahNativeActivity.getDeviceInfo("GPU"));
        assertEquals(EGLContextImpl.VENDOR, MessiahNativeActivity.getDeviceInfo("gl_vendor"));
        assertTrue(MessiahNativeActivity.getDensityDpi() > 0);
        android.app.ActivityManager.MemoryInfo memory = new android.app.ActivityManager.MemoryInfo();
        memory.availMem = 3L << 30; // more than an int holds
        shadowOf(activity.getSystemService(android.app.ActivityManager.class)).setMemoryInfo(memory);
        // 3L << 30 is 3,221,225,472 bytes, above Integer.MAX_VALUE (2,147,483,647), so the value
        // handed to the engine is expected to be clamped to MAX_VALUE.
        assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());
        // echo's output includes its trailing newline, and exec is expected to keep it.
        assertEquals("hi\n", MessiahNativeActivity.exec("echo hi"));
        // The space-separated string becomes the vibrator's pattern of four longs.
        MessiahNativeActivity.vibrate("0 100 50 100");
        assertArrayEquals(new long[]{0, 100, 50, 100}, shadowOf(activity.getSystemService(android.os.Vibrator.class)).getPattern());
    }

    // Writes an uncompressed entry. For STORED entries, ZipOutputStream needs the size and CRC set
    // before putNextEntry, or it throws a ZipException. Stored bytes also sit in the file
    // unchanged, so an offset and a size are enough to read them back.
    private static void storedEntry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        ZipEntry entry = new ZipEntry(name);
        entry.setMethod(ZipEntry.STORED);
        entry.setSize(data.length);
        CRC32 crc = new CRC32();
        crc.update(data);
        entry.setCrc(crc.getValue());
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
    }

    @Test
    public void readsTheMpkObbAndUnzipsPatchesFromIt() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Builds the Android/obb/<package>/main.1.<package>.obb location where the activity looks
        // for the mpk obb.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/" + activity.getPackageName());
        dir.mkdirs();
        File obb = new File(dir, "main.1." + activity.getPackageName() + ".obb");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(obb))) {
            storedEntry(zip, "Resources.mpkinfo", "info".getBytes(StandardCharsets.UTF_8));
            storedEntry(zip, "a.bin", "payload-a".getBytes(StandardCharsets.UTF_8));
            storedEntry(zip, "TotalPackage/p1.dat", "patch one".getBytes(StandardCharsets.UTF_8));
        }
        assertTrue(MessiahNativeActivity.obbMpkExists(false));
        // Only one obb file is written, so the true variant finds nothing.
        assertFalse(MessiahNativeActivity.obbMpkExists(true));
        assertEquals(obb.getPath(), MessiahNativeActivity.obbMpkGetFilePath(false));
        // The raw read below only works because storedEntry kept the bytes uncompressed at this
        // offset.
        long offset = MessiahNativeActivity.obbMpkGetFileOffset("a.bin", false);
        byte[] read = new byte[(int) MessiahNativeActivity.obbMpkGetFileSize("a.bin", false)];
        try (RandomAccessFile file = new RandomAccessFile(obb, "r")) {
            file.seek(offset);
            file.readFully(read);
        }
        assertEquals("payload-a", new String(read, StandardCharsets.UTF_8));
        // An entry name that is not in the archive yields -1.
        assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("missing", false));

        // p1.dat is found under TotalPackage/ and copied to LocalData/Patch, and the engine is
        // told true. p2.dat is absent, so the engine is told false.
        MessiahNativeActivity.unzipObbFile("p1.dat", false);
        File patch = new File(MessiahNativeActivity.getAppFileDirectory() + "/LocalData/Patch/p1.dat");
        assertEquals("patch one", new String(java.nio.file.Files.readAllBytes(patch.toPath()), StandardCharsets.UTF_8));
        assertEquals("Platform.OnFileUnzipped p1.dat true", Engine.last("Platform.OnFileUnzipped"));
        MessiahNativeActivity.unzipObbFile("p2.dat", false);
        assertEquals("Platform.OnFileUnzipped p2.dat false", Engine.last("Platform.OnFileUnzipped"));
        MessiahNativeActivity.finishUnzip();
    }

    @Test
    public void unzipsTheAppsAssetsForTheEngine() throws Exception {
        String root = MessiahNativeActivity.getAppFileDirectory();
        // Both names are entries of the app's own assets. One is a single file and the other a
        // folder, and each is copied under the app file directory.
        MessiahNativeActivity.unzipItem("ntadvert_data"); // a file
        MessiahNativeActivity.unzipItem("netease_mpay_webview_js"); // a folder
        assertTrue(new File(root, "ntadvert_data").length() > 0);
        assertTrue(new File(root, "netease_mpay_webview_js/netease_mpay_oversea__bridge.data").length() > 0);
        // A name that is not in the package is reported to the engine as false, with no exception.
        MessiahNativeActivity.unzipPackageFile("missing.dat");
        assertEquals("Platform.OnFileUnzipped missing.dat false", Engine.last("Platform.OnFileUnzipped"));
    }

    @Test
    public void givesTheAdvertisingIdOnceGooglePlayServicesTellIt() throws Exception {
        // Clears GaidUtils's cached id through reflection, so this test sees a lookup that has not
        // happened yet.
        java.lang.reflect.Field gaid = com.netease.ntunisdk.base.utils.GaidUtils.class.getDeclaredField("sGaid");
        gaid.setAccessible(true);
        gaid.set(null, null); // a new process: not read yet
        // Answers every transaction with "no exception" followed by one fixed string, the reply a
        // caller reads with readException and then readString.
        android.os.Binder service = new android.os.Binder() { // the device's advertising id service
            @Override
            protected boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) {
                reply.writeNoException();
                reply.writeString("38400000-8cf0-11bd-b23e-10b96e40000d");
                return true;
            }
        };
        // Routes a bindService for this intent to the stub binder above.
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new android.content.ComponentName("com.google.android.gms", "AdvertisingIdService"), service);
        // The first call returns empty while the lookup is still pending.
        assertEquals("", MessiahNativeActivity.getAdvertisingId());
        // Idles the main looper, where the service connection is delivered, up to 100 times with
        // 20 ms pauses (about 2 seconds) until the id appears.
        for (int i = 0; i < 100 && MessiahNativeActivity.getAdvertisingId().isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", MessiahNativeActivity.getAdvertisingId());
    }

    @Test
    public void theEnginesSettingsStartTheCrashHunterWhichReportsJavaCrashes() throws Exception {
        UploadServer server = new UploadServer();
        String url = server.start() + "/upload";
        try {
            // Written before the second activity starts, so its startup finds a crash that has not
            // been reported yet.
            File left = new File(activity.getFilesDir(), "crashhunter/1.java_crash"); // the last run's crash, not reported yet
            left.getParentFile().mkdirs();
            java.nio.file.Files.write(left.toPath(), "thread: main\njava.lang.IllegalStateException: last run".getBytes(StandardCharsets.UTF_8));
            // These ShadowDump fields are the engine settings the starting activity reads:
            // project, key, engine version and upload address.
            ShadowDump.projectId = "h75na";
            ShadowDump.appKey = "key-1";
            ShadowDump.engineVersion = "2.1";
            ShadowDump.uploadUrl = url;
            Robolectric.buildActivity(MessiahNativeActivity.class).setup(); // the next start
            assertTrue(com.netease.messiah.Dump.getInstance().isLastTimeCrash());
            // The leftover crash should arrive as a JAVA_CRASH upload tagged with the project,
            // carrying the file's text.
            UploadServer.Request last = server.take();
            assertEquals("JAVA_CRASH", last.params.get("error_type"));
            assertEquals("h75na", last.params.get("project"));
            assertTrue(new String(last.body, StandardCharsets.UTF_8).contains("last run"));
            // Waits up to about 2 seconds for the reported file to be deleted, but asserts nothing
            // about it.
            for (int i = 0; i < 100 && left.exists(); i++) {
                Thread.sleep(20); // a reported file is removed
            }

            // An uncaught exception on a thread named GameThread should be written by the crash
            // handler as a file starting with that thread's name; postPendingFiles then uploads
            // it.
            Thread game = new Thread(() -> { throw new IllegalStateException("boom"); }, "GameThread");
            game.start();
            game.join();
            com.netease.androidcrashhandler.NTCrashHunterKit.sharedKit().postPendingFiles(); // as the next start does
            String crash = new String(server.take().body, StandardCharsets.UTF_8);
            assertTrue(crash, crash.startsWith("thread: GameThread") && crash.contains("boom"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void playsALocalVideoForTheLiveViewToItsEnd() throws Exception {
        File clip = new File(activity.getCacheDir(), "clip.mp4");
        // One byte is enough: the media player shadow plays whatever MediaInfo is registered for
        // the path, here 500 ms with no preparation delay.
        java.nio.file.Files.write(clip.toPath(), new byte[]{0});
        // the device decodes the file as half a second of video; a missing one can't be opened
        org.robolectric.shadows.ShadowMediaPlayer.addMediaInfo(org.robolectric.shadows.util.DataSource.toDataSource(clip.getPath()),
                new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(500, 0));
        org.robolectric.shadows.ShadowMediaPlayer.addException(org.robolectric.shadows.util.DataSource.toDataSource("/missing.mp4"),
                new java.io.FileNotFoundException("/missing.mp4"));
        com.netease.messiah.CCLive live = com.netease.messiah.CCLive.getInstance();
        // Expected to return 1 when playback starts.
        assertEquals(1, live.StartLiveWithLocalVideo(clip.getPath(), 7, false));
        // Advancing one second passes the 500 ms clip's end, so the finish notice reaches the
        // engine.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("CCLive.OnNotify android:finish:1", Engine.last("CCLive.OnNotify"));
        live.StopLive();
        // The FileNotFoundException registered for this path makes opening fail, which should give
        // an android:error notice.
        live.StartLiveWithLocalVideo("/missing.mp4", 7, false);
        assertTrue(Engine.last("CCLive.OnNotify").startsWith("CCLive.OnNotify android:error:"));
        live.StopLive();
    }

    @Test
    public void requestsPermissionsForTheEngine() {
        MessiahNativeActivity.requestPermission("CAMERA");
        // The short name CAMERA should be turned into Manifest.permission.CAMERA for the system
        // request.
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(MessiahNativeActivity.queryPermission("CAMERA"));
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Grants first, then delivers a result with the request's own code, as the system would.
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        // The trailing 0 is PERMISSION_GRANTED.
        assertEquals("Platform.OnRequestPermissionsResult CAMERA 0", Engine.last("Platform.OnRequestPermissionsResult"));
        assertTrue(MessiahNativeActivity.queryPermission("CAMERA"));
        // granted already: the engine gets the same key at once
        Engine.calls.clear();
        MessiahNativeActivity.requestPermission("CAMERA");
        assertEquals("Platform.OnRequestPermissionsResult CAMERA 0", Engine.last("Platform.OnRequestPermissionsResult"));
    }

    @Test
    public void showsThePatcherHintAlertAndRepair() {
        MessiahNativeActivity.showPatcherHint("Downloading", "42%");
        MessiahNativeActivity.showPatcherRepair("Repair");
        // Both calls post their UI work to the main thread, so it only takes effect after idling.
        ShadowLooper.idleMainLooper();
        SplashDialog splash = (SplashDialog) ShadowDialog.getLatestDialog();
        assertEquals("42%", ((android.widget.TextView) splash.findViewById(com.netease.messiah.R.id.patchprogress)).getText().toString());
        splash.findViewById(com.netease.messiah.R.id.patchrepair).performClick();
        assertEquals("Platform.OnPatcherRepair", Engine.last("Platform.OnPatcherRepair"));

        // With style 0 the alert offers a negative button, and clicking it should give the engine
        // 0. With style 1 the negative button is hidden, and the positive one should give 1.
        MessiahNativeActivity.setPatcherAlertStyle(0);
        MessiahNativeActivity.showPatcherAlert("Update now?", "Update");
        ShadowLooper.idleMainLooper();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Update now?", shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.OnPatcherAlert 0", Engine.last("Platform.OnPatcherAlert"));
        MessiahNativeActivity.setPatcherAlertStyle(1);
        MessiahNativeActivity.showPatcherAlert("Must update", "Update");
        ShadowLooper.idleMainLooper();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(alert.getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Platform.OnPatcherAlert 1", Engine.last("Platform.OnPatcherAlert"));

        // Dismisses the same splash that was fetched earlier in this test.
        Platform.getInstance().removeEngineSplash();
        assertFalse(splash.isShowing());
    }

    @Test
    public void givesThePlatformServices() {
        Platform platform = Platform.getInstance();
        platform.setClipboardText("copied");
        assertEquals("copied", platform.getClipboardText());

        // A level of 30 on a scale of 100 should give 30.0, with optional trailing digits from
        // float formatting, and false for a discharging status. The receiver registered at start
        // handles the broadcast once the looper is idled.
        activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 30).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        ShadowLooper.idleMainLooper();
        assertTrue(Engine.last("Platform.SetBatteryInfo").matches("Platform.SetBatteryInfo 30\\.0\\d* false"));

        platform.showInputView("hello", 0, false, true, 0);
        ShadowLooper.idleMainLooper();
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(com.netease.messiah.R.id.edit_text)).setText("typed");
        ((Button) input.findViewById(com.netease.messiah.R.id.ok_button)).performClick();
        assertEquals("Platform.OnInputFinish typed false", Engine.last("Platform.OnInputFinish"));

        platform.removeEngineSplash();
        // The activity starts only after a delay, so the looper is advanced one second before the
        // started intent is read.
        platform.playFullScreenVideo("/sdcard/intro.mp4", 1, 0, 2); // right after the splash: half a second later
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayer.class.getName(), video.getComponent().getClassName());
        assertEquals("/sdcard/intro.mp4", video.getStringExtra("videoPath"));
        assertEquals(1, video.getIntExtra("videoScaleMode", -1));
        assertEquals(2, video.getIntExtra("soundIdx", -1));
        // the system starts the player; the engine hears the video's end
        VideoPlayer player = Robolectric.buildActivity(VideoPlayer.class, video).setup().get();
        // Walks from the content view to its first child and from there to the VideoView, the
        // layout this player is expected to build.
        android.view.ViewGroup root = (android.view.ViewGroup) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
        android.widget.VideoView view = (android.widget.VideoView) root.getChildAt(0);
        // There is no real playback, so the completion listener is called directly.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertEquals("Platform.OnVideoPlayEnd /sdcard/intro.mp4", Engine.last("Platform.OnVideoPlayEnd"));
        assertTrue(player.isFinishing());
    }

    @Test
    public void cropsThePickedPhotoIntoAJpegForTheEngine() throws Exception {
        String root = MessiahNativeActivity.getAppFileDirectory();
        com.netease.messiah.Photo.initPath(root); // getAppFileDirectory did it for the first test's activity only
        File png = new File(activity.getCacheDir(), "picked.png");
        // A 64×48 PNG passed back as the crop result should come out as a JPEG under
        // LocalData/capture_img, with the same size reported to the engine.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 48, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
        activity.onActivityResult(Crop.REQUEST_CROP, android.app.Activity.RESULT_OK,
                new Intent().putExtra(android.provider.MediaStore.EXTRA_OUTPUT, android.net.Uri.fromFile(png)));
        String call = Engine.last("Photo.OnGetPhotoPathCallback");
        assertTrue(call, call.matches("Photo.OnGetPhotoPathCallback " + root + "/LocalData/capture_img/photo-\\d+\\.jpg 64 48"));
        // Taking field 1 of the space-split call as the path only works while root contains no
        // spaces.
        assertTrue(new File(call.split(" ")[1]).length() > 0);
    }

    @Test
    public void handsTheEngineSpeechTextAndGlyphs() {
        android.os.Bundle results = new android.os.Bundle();
        results.putStringArrayList(android.speech.SpeechRecognizer.RESULTS_RECOGNITION, new java.util.ArrayList<>(java.util.List.of("hello")));
        // A single recognition result of "hello" should reach the engine with the text and a
        // trailing 1.
        MessiahSpeechRecognizer.getInstance().onResults(results);
        assertEquals("MessiahSpeechRecognizer.OnGetResultCallback hello 1", Engine.last("MessiahSpeechRecognizer.OnGetResultCallback"));

        Font.getInstance().CreateTextBitmap('A', 32);
        // Fields 1 and 2 are the glyph bitmap's width and height, and field 3 its byte count: 4
        // bytes per pixel, so a 20×30 glyph gives 2400.
        String[] glyph = Engine.last("Font.nativeInitBitmapDC").split(" ");
        int w = Integer.parseInt(glyph[1]);
        int h = Integer.parseInt(glyph[2]);
        assertTrue(w > 0 && h > 0);
        assertEquals(w * h * 4, Integer.parseInt(glyph[3]));
    }

    @Test
    public void sharesThroughUniSdkAndRefusesUnknownPlatforms() {
        // WhatsApp is refused at once with 9 999. Facebook without its app gives 4 999. Once
        // com.facebook.katana is installed, the share goes through UniSDK.
        Social.getInstance().share(Social.SOCIAL_WHATSAPP, "{}");
        assertEquals("Social.NativeOnShareEnd 9 999 Do not support such share platform", Engine.last("Social.NativeOnShareEnd"));
        Social.getInstance().share(Social.SOCIAL_FACEBOOK, "{\"title\":\"t\",\"link\":\"https://example.com\"}");
        assertEquals("Social.NativeOnShareEnd 4 999 share platform not installed", Engine.last("Social.NativeOnShareEnd"));

        android.content.pm.PackageInfo facebook = new android.content.pm.PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        Social.getInstance().share(Social.SOCIAL_FACEBOOK, "{\"title\":\"t\",\"link\":\"https://example.com\"}");
        ShadowLooper.idleMainLooper();
        // the tests' main channel has no share platform: UniSDK answers a failed share
        assertEquals("Social.NativeOnShareEnd 0 -1 ", Engine.last("Social.NativeOnShareEnd"));
    }

    @Test
    public void startsSwitchesAndStopsTheCamera() throws Exception {
        android.hardware.camera2.CameraManager cameras = activity.getSystemService(android.hardware.camera2.CameraManager.class);
        // Registers two cameras named after their facing constants: front is 0 and gets 270
        // degrees, back is 1 and gets 90.
        for (int facing : new int[]{android.hardware.camera2.CameraCharacteristics.LENS_FACING_BACK,
                android.hardware.camera2.CameraCharacteristics.LENS_FACING_FRONT}) {
            android.hardware.camera2.CameraCharacteristics c = org.robolectric.shadows.ShadowCameraCharacteristics.newCameraCharacteristics();
            shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.LENS_FACING, facing);
            shadowOf(c).set(android.hardware.camera2.CameraCharacteristics.SENSOR_ORIENTATION, facing == 0 ? 270 : 90);
            shadowOf(cameras).addCamera(String.valueOf(facing), c);
        }
        com.netease.messiah.Photographer photographer = com.netease.messiah.Photographer.getInstance();
        // Opening with true should pick the front camera, id "0", and size the ImageReader at 64
        // wide.
        photographer.start(true, 64, 48);
        ShadowLooper.idleMainLooper();
        // Robolectric's ImageReader gives no image planes, so no frame reaches the engine here: the stream is checked
        Object loader = field(com.netease.messiah.Photographer.class, null, "mCameraLoader");
        assertEquals("0", field(loader.getClass(), loader, "mCameraId")); // front
        android.media.ImageReader reader = (android.media.ImageReader) field(loader.getClass(), loader, "mImageReader");
        assertEquals(64, reader.getWidth());
        assertEquals(270, ((com.netease.messiah.camera.CameraLoader) loader).getCameraOrientation());

        photographer.switchFace();
        ShadowLooper.idleMainLooper();
        assertEquals("1", field(loader.getClass(), loader, "mCameraId")); // back
        assertEquals(90, ((com.netease.messiah.camera.CameraLoader) loader).getCameraOrientation());
        // stop should release the reader, which shows up as mImageReader being null.
        photographer.stop();
        ShadowLooper.idleMainLooper();
        assertEquals(null, field(loader.getClass(), loader, "mImageReader"));

        // stopped and at once started again by the game's thread: the game going to the background still closes the camera
        Thread game = new Thread(() -> {
            photographer.stop();
            photographer.start(true, 64, 48);
        });
        game.start();
        game.join();
        ShadowLooper.idleMainLooper();
        assertNotNull(field(loader.getClass(), loader, "mImageReader"));
        // Pausing the activity must close the camera reopened from that thread.
        controller.pause();
        assertEquals(null, field(loader.getClass(), loader, "mImageReader"));
    }

    // Reads a field declared directly on cls, including private ones; pass null as obj for a
    // static field. Fields inherited from a superclass are not found and throw
    // NoSuchFieldException.
    private static Object field(Class<?> cls, Object obj, String name) throws Exception {
        java.lang.reflect.Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(obj);
    }
}
