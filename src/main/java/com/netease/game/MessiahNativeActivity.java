/*
 * Hosts the game's native engine as an Android activity. It loads the native library, registers
 * the class and the activity with native code, builds the platform helper objects, and forwards
 * lifecycle, permission, light-sensor, orientation and layout events to them. Static entry points
 * work through the single `instance` set in onCreate. They report device data, pick a writable
 * storage directory, copy bundled assets and expansion (obb) contents into it, compute raw entry
 * offsets inside obb archives, and show patcher dialogs on the UI thread. Copy and permission
 * outcomes go back through Platform callbacks, so onCreate must have run before any static helper
 * is used.
 */
package com.netease.game;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.netease.h75na.R;
import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

public class MessiahNativeActivity extends MessiahNativeActivityBase implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener
{
	/**
	 * Request codes passed to ActivityCompat.requestPermissions. onRequestPermissionsResult maps
	 * them back to the short names "RECORD", "CAMERA" and "STORAGE".
	 */
	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_CAMERA = 1;	
	private static final int REQUSET_STORAGE = 2;
	
	/**
	 * Placed between the external storage root and the package name to build the expansion-file
	 * directory scanned by initObb and initObbMpk.
	 */
	private static final String OBB_PATH_PREFIX = "/Android/obb/";

    private static String TAG = "Messiah Native Activity";

    /**
     * onCreate overwrites this with the manifest's target SDK. queryPermission uses it to choose
     * which permission checker to call.
     */
    private static int targetSdkVersion = 19; // default to 19 in case get function failed
    /**
     * Cached result of locateAppFileDirectory. appFileDirectoryGuard is set on the first lookup so
     * the directory is resolved and recorded only once per process.
     */
    private static String appFileDirectory = "";
    private static boolean appFileDirectoryGuard = false;

    public static native void NativeRegisterClass();

    private static Font font;
    private static Channel channel;
    private static Dump dump;
    private static CCLive ccLive;
    private static Photo photo;
    private static CCChat ccChat;
    private static MessiahWebView webview;
    private static Platform platform;
    private static SystemInterface systemInterface;
    private static MessiahSpeechRecognizer speechRecognizer;
    private static Photographer photographer;
    private static Sound sound;
    private static Social social;
    private static Record record;

    public native void NativeOnGlobalLayoutChanged(int viewWidth, int viewHeight);
    public native void NativeRegisterActivity();

    /**
     * Read when an alert is built: 0 adds a cancel button, and any other value makes the dialog
     * non-cancelable with only a confirm button.
     */
    private static int alertStyle;
    /**
     * The patcher alert currently on screen. A new alert dismisses it first, and closePatcherAlert
     * dismisses it and clears it.
     */
    private static AlertDialog alertdialog;

    private static SensorManager sensorManager;
    private static Sensor illuminanceSensor;
    private static OrientationEventListener mOrientationListener;
    /**
     * Holds 3 or 4. onCreate sets 3 when the display starts at ROTATION_90, and the orientation
     * listener sets 3 for sensor angles 46–134 and 4 for 226–314. It stays 4 otherwise.
     */
    private static int mOrientation = 4;
    /**
     * Last root view size reported to native code. The layout listener compares against these so
     * native code is called only when the size actually changes.
     */
    private static int rootViewHeight;
    private static int rootViewWidth;
    /**
     * Filled lazily by getDeviceInfo; getCpuInfo and getGPUInfo write into it and expect it to be
     * non-null.
     */
    private static Map<String, String> deviceInfo;
    private static boolean deviceInfoGuard = false;
    
    /**
     * While false, unzipAssets neither reads nor writes the stamp file, so every call copies the
     * listed assets again.
     */
    private static boolean unzipAssetOnce = false;
    private static String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
    /**
     * One 512 KiB buffer reused by every copy routine (unzipBatch, unzipFile, unzipPackageFile,
     * unzipObbFile) instead of allocating per file.
     */
    private static byte[] unzipbuffer = new byte[512 * 1024];
	/**
	 * Expansion archives opened lazily by initObb and closed by finishUnzip. A null archive means
	 * no matching file was found or it failed to open.
	 */
	private static boolean obbInit = false;	
	private static ZipFile mainObbFile = null;
	private static ZipFile patchObbFile = null;
	
	/**
	 * Results of initObbMpk: the path of each mpk-style obb, plus maps from entry name to data
	 * offset and compressed size. A kind's maps are null when its archive was found but lacks the
	 * mpk marker.
	 */
	private static boolean obbMpkInit = false;
	private static String obbMpkMainPath = null;
	private static String obbMpkPatchPath = null;
	private static Map<String, Long> obbMpkMainFileOffset;
	private static Map<String, Long> obbMpkPatchFileOffset;
	private static Map<String, Long> obbMpkMainFileSize;
	private static Map<String, Long> obbMpkPatchFileSize;
    
    private static String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";
    
    
    /**
     * Free space an external files directory must have for locateAppFileDirectory to accept it
     * without scanning other volumes. 1024*1024*1024 = 1073741824 still fits in an int before
     * widening to long.
     */
    private static long EXPECT_FREE_SPACE = 1 * 1024 * 1024 * 1024; // 1 GByte

    /**
     * Always reports false; it takes no input and reads no state.
     */
    public static boolean isTraceable()
    {
        return false;
    }
	
	static {
		// Runs when the class is loaded, so every native method declared here can resolve before
		// onCreate calls NativeRegisterClass.
		System.loadLibrary("Game");
	}

    /**
     * Set in onCreate and used by every static helper. Calling those helpers before onCreate
     * dereferences null.
     */
    private static MessiahNativeActivity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
        Log.d(TAG, "onCreate");

        super.onCreate(savedInstanceState);

        // Native registration runs first, ahead of any helper that may call into native code.
        NativeRegisterClass();
        // Assigned before the helpers are built and before targetSdkVersion is read through it.
        instance = this;

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);

        setNavigationBarVisibility();
        handleNotch();

        // Replaces the fallback of 19 with the real target SDK.
        targetSdkVersion = instance.getApplicationInfo().targetSdkVersion;

        // initialize the proxy
        channel = new Channel(this);
        // Channel is prepared before any other helper, and its preinitialize must precede
        // initialize.
        channel.preinitialize();
        channel.initialize();
        dump = new Dump(this);
        dump.initialize();
        platform = new Platform(this);
        platform.initialize();
        // SystemInterface receives the Platform instance, so platform has to be constructed and
        // initialized first.
        systemInterface = new SystemInterface(this, platform);
        systemInterface.initialize();
        webview = new MessiahWebView(this);
        webview.initialize();
        ccChat = new CCChat(this);
        ccChat.initialize();
        speechRecognizer = new MessiahSpeechRecognizer(this);
        speechRecognizer.initialize();
        ccLive = new CCLive(this);
        ccLive.initialize();
        photo = new Photo(this);
        photo.initialize();
        photographer = new Photographer(this);
        photographer.initialize();
        sound = new Sound(this);
        sound.initialize();
        font = new Font(this);
        font.initialize();
        social = new Social(this);
        social.initialize();
        record = new Record(this);
        record.initialize();

        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The light sensor is only looked up here. The listener is registered in onResume and
        // removed in onPause.
        illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        // Seeds the orientation value before any sensor reading arrives. Any rotation other than
        // ROTATION_90 keeps the default 4.
        if(instance.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90){
            mOrientation = 3;
        }
        mOrientationListener = new OrientationEventListener(this, 1) {
            @Override
            public void onOrientationChanged(int orientation) {
                // OrientationEventListener reports -1 when the device lies too flat to tell its
                // orientation. Such readings are ignored.
                if (orientation == -1){
                    return;
                }
                // Example: 90° gives 3 and 270° gives 4. Angles in 0–45, 135–225 and 315–359 leave
                // the value unchanged, so a tilt near the boundaries does not flip it. Platform is
                // notified only when the value actually changes.
                if (orientation > 45 && orientation < 135) {
                    if(mOrientation != 3){
                        mOrientation = 3;
                        Platform.SetScreenOrientation(mOrientation);
                    }
                } else if (orientation > 225 && orientation < 315) {
                    if(mOrientation != 4){
                        mOrientation = 4;
                        Platform.SetScreenOrientation(mOrientation);
                    }
                }
            }
        };
        // Devices without a usable orientation sensor keep the listener disabled. In that case
        // only the initial rotation check sets mOrientation.
        if ((mOrientationListener).canDetectOrientation()) {
            mOrientationListener.enable();
        } else {
            mOrientationListener.disable();
        }

        final View activityRootView = getWindow().getDecorView().getRootView();
        // Starting values are whatever size the root view has at this moment. The global layout
        // listener compares later sizes against these.
        rootViewHeight = activityRootView.getRootView().getHeight();
        rootViewWidth = activityRootView.getRootView().getWidth();
        activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout()
                    {
                        // Despite their names, these hold the current root view height and width,
                        // not differences.
                        int heightDiff = activityRootView.getRootView().getHeight();
                        int widthDiff = activityRootView.getRootView().getWidth();

                        // Fires the native callback only on a real size change. Example: rotating
                        // from 1080x2340 to 2340x1080 updates both fields and reports 2340 1080
                        // once.
                        if ((rootViewWidth != widthDiff) || (rootViewHeight != heightDiff)) {
                            rootViewWidth = widthDiff;
                            rootViewHeight = heightDiff;
                            Log.d(TAG, "APP_CMD_GLOBAL_LAYOUT_CHANGED: " + Integer.toString(rootViewWidth) + " " + Integer.toString(rootViewHeight));

                            NativeOnGlobalLayoutChanged(rootViewWidth, rootViewHeight);
                        }
                    }
                });

        // Registered last, after all helpers, sensors and listeners exist, so native code sees a
        // fully set-up activity.
        this.NativeRegisterActivity();
    }
    /**
     * Returns the cached value, 3 or 4, kept current by the orientation listener.
     */
    static int getScreenOrientation(){
        return mOrientation;
    }
    
    static int getRootViewHeight(){
        return rootViewHeight;
    }
    
    static int getRootViewWidth() {
        return rootViewWidth;
    }

    /**
     * Adds "Hardware" and "CPU" to deviceInfo from /proc/cpuinfo. The text after the first colon
     * is kept as-is, leading space included. Every line containing "Hardware" overwrites the
     * earlier value, so the last match wins. The first line of the file supplies "CPU". If the
     * read fails, the list stays empty and neither key is set. Must run after deviceInfo is
     * created.
     */
    static void getCpuInfo()
    {
        String str1 = "/proc/cpuinfo";
        String str2;

        ArrayList<String> cpuinfo = new ArrayList<String>();
        try
        {
            FileReader fr = new FileReader(str1);
            BufferedReader localBufferedReader = new BufferedReader(fr, 8192);
            while ((str2 = localBufferedReader.readLine()) != null) {
                cpuinfo.add(str2);
            }
            localBufferedReader.close();
        } catch (IOException e) {
        }

        for (String s : cpuinfo)
        {
            if(s.contains("Hardware") )
            {
                // Splitting on every colon keeps only the piece right after the first colon. A
                // line with no colon gives one piece and is skipped.
                String[] split = s.split(":");
                if(split.length < 2)
                {
                    continue;
                }
                deviceInfo.put("Hardware",split[1]);
            }
        }

        // Example: a first line "processor\t: 0" stores " 0" under "CPU".
        if(cpuinfo.size() > 0){
            String[] split = cpuinfo.get(0).split(":");
            if (split.length > 1){
                deviceInfo.put("CPU",split[1]);
            }
        }
    }

    /**
     * Creates a throwaway EGL context on a 100x100 pbuffer so GL strings can be queried outside
     * the game's own renderer. Placeholder values are stored first, so any failure leaves "unknow"
     * in all four keys. "GPU" repeats the renderer string.
     */
    static void getGPUInfo(){
        int[] versions = new int[2];
        int[] configAttributes = new int[]{
                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_NONE
        };
        int[] contextAttributes = new int[]{
                0x3098, 3,
                EGL10.EGL_NONE
        };
        int[] surfaceAttributes = new int[]{
                EGL10.EGL_HEIGHT, 100,
                EGL10.EGL_WIDTH, 100,
                EGL10.EGL_NONE
        };

        try {
            deviceInfo.put("gl_renderer", "unknow");
            deviceInfo.put("gl_vendor", "unknow");
            deviceInfo.put("gl_version", "unknow");

            deviceInfo.put("GPU","unknow");

            EGL10 egl = (EGL10) EGLContext.getEGL();
            EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
            egl.eglInitialize(display, versions);

            int[] configCount = new int[1];
            // The first call passes a null array only to learn how many configs match. The second
            // fills an array of that size. If nothing matches, reading element 0 throws and the
            // catch keeps the placeholders.
            egl.eglChooseConfig(display, configAttributes, null, 0, configCount);
            EGLConfig[] configurations = new EGLConfig[configCount[0]];
            EGLConfig config = null;
            egl.eglChooseConfig(display, configAttributes, configurations, configCount[0], configCount);
            config = configurations[0];

            // Tries the given context attribute list first. If that fails, it retries with no
            // attributes so the renderer can still be read.
            EGLContext context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttributes);
            if (context == EGL10.EGL_NO_CONTEXT) {
                context = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, (int[]) null);
            }

            EGLSurface surface = egl.eglCreatePbufferSurface(display, config, surfaceAttributes);
            egl.eglMakeCurrent(display, surface, surface, context);
            GL10 gl = (GL10) context.getGL();

            deviceInfo.put("gl_renderer",gl.glGetString(GL10.GL_RENDERER));
            deviceInfo.put("gl_vendor",gl.glGetString(GL10.GL_VENDOR));
            // The version comes from the package manager's reqGlEsVersion printed in hex, not from
            // GL. Example: 0x30002 becomes "30002".
            String glVersion = Integer.toString(((ActivityManager)instance.getSystemService("activity")).getDeviceConfigurationInfo().reqGlEsVersion, 16);
            deviceInfo.put("gl_version", glVersion);

            deviceInfo.put("GPU",gl.glGetString(GL10.GL_RENDERER));

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Builds deviceInfo on the first call: the model, then GPU data, then CPU data. After that the
     * guard skips the expensive probes. A key that is absent or maps to null yields an empty
     * string.
     */
    static String getDeviceInfo(String key){
        if(!deviceInfoGuard){
            deviceInfo = new HashMap<String, String>();
            deviceInfo.put("model",Build.MODEL);

            getGPUInfo();
            getCpuInfo();
            deviceInfoGuard = true;
        }

        if(deviceInfo != null && deviceInfo.containsKey(key) && deviceInfo.get(key) != null){
            return deviceInfo.get(key);
        }
        return "";
    }

    /**
     * The first call resolves and records the directory and passes it to Photo.initPath. Later
     * calls return the cached string.
     */
    static String getAppFileDirectory() {
        if (!appFileDirectoryGuard){
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }

        return appFileDirectory;
    }

    /**
     * Averages horizontal and vertical dpi and rounds half up. Example: 400.5 and 401.7 give
     * 802.2*0.5+0.5 = 401.6, cast to 401.
     */
    static int getDensityDpi() {
        DisplayMetrics metrics = new DisplayMetrics();
        instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);

        int result = (int)((metrics.xdpi + metrics.ydpi) * 0.5 + 0.5);
        Log.d(TAG, "MessiahNativeActivity.getDensityDpi: " + String.valueOf(result));
        return result;
    }

    /**
     * Runs the same one-time directory resolution as getAppFileDirectory, then measures free space
     * on that directory's volume.
     */
    static int getAvailableSize() {
        if (!appFileDirectoryGuard){
            appFileDirectory = instance.locateAppFileDirectory();
            appFileDirectoryGuard = true;
            Photo.initPath(appFileDirectory);
        }

        long volumeSize = instance.getVolumeSize(appFileDirectory);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(volumeSize) + " " + appFileDirectory);

        // return KBytes instead of Bytes
        int result = (int)(volumeSize / 1024);
        Log.d(TAG, "MessiahNativeActivity.getAvailableSize: " + String.valueOf(result) + "K " + appFileDirectory);
        return result;
    }

    static int getAvailableMemory() {
        ActivityManager activityManager = (ActivityManager)instance.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        // Clamped so the int cast cannot wrap. Any amount of 2 GiB or more reports 2147483647
        // bytes.
        int result = (int)Math.min(memoryInfo.availMem, Integer.MAX_VALUE);
        Log.d(TAG, "MessiahNativeActivity.getAvailableMemory: " + String.valueOf(result));
        return result;
    }

    /**
     * Opens the installed APK itself as a zip and copies every entry under "assets/" whose name
     * starts with one of the given prefixes into the app file directory, overwriting existing
     * files. Matching is by plain prefix, so "Engine" also matches "assets/EngineData/x". An empty
     * list copies nothing. Any IOException silently stops the rest of the batch.
     */
    static void unzipBatch(ArrayList<String> lst) {
        try {
            String targetDirectory = getAppFileDirectory();
            String packageName = instance.getPackageResourcePath();
            ZipFile zipFile = new ZipFile(packageName);

            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();

                boolean inFilter = false;
                Iterator<String> it = lst.iterator();
                while (it.hasNext()) {
                    String s = it.next();
                    String asset = "assets/" + s;
                    if (name.startsWith(asset)){
                        inFilter = true;
                        break;
                    }
                }
                if (!inFilter){
                    continue;
                }

                // trim the "assets" at the beginning
                String shortname = name.substring(6);

                byte[] buffer = unzipbuffer;
                if (entry.isDirectory()) {
                    File dir = new File(targetDirectory + "/" + shortname);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {
                    InputStream inputStream = zipFile.getInputStream(entry);
                    File file = new File(targetDirectory + "/" + shortname);
                    // Parent directories are created on demand because the zip need not list
                    // directory entries before their files.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }
                    if (!file.exists()){
                        file.createNewFile();
                    }

                    FileOutputStream outputStream = new FileOutputStream(file);
                    int rd;
                    while (0 < (rd = inputStream.read(buffer))){
                        outputStream.write(buffer, 0, rd);
                    }

                    outputStream.close();
                    inputStream.close();
                }
            }
            zipFile.close();
        } catch (IOException e) {
        }
    }

    static void unzipAssets() {
        AssetManager assetManager = instance.getAssets();

        InputStream inputStream;

        boolean needUnzip = true;

        String packageTag = "";
        try {
            // The first line of the bundled build version file acts as the package tag. It stays
            // empty if the file is missing.
            inputStream = assetManager.open("Engine/Config/Built.version");
            packageTag = new BufferedReader(new InputStreamReader((inputStream))).readLine();
        } catch (IOException ignored) {
        }

        // The stamp records the tag of the last completed copy. Copying is skipped only when the
        // stamp exactly matches the current tag.
        if (unzipAssetOnce) {
            String appDataPath = instance.getFilesDir().getPath();
            try {
                FileReader fr = new FileReader(appDataPath + "/" + UNZIP_ASSET_STAMP);
                try {
                    BufferedReader br = new BufferedReader(fr);
                    String mainTag = br.readLine();
                    Log.d(TAG, "before unzip assets " + mainTag);

                    needUnzip = !mainTag.equals(packageTag);

                    br.close();
                } catch (IOException ignored) {
                }
            } catch (FileNotFoundException ignored) { }
        }

        if (!needUnzip) {
            Log.d(TAG, "No need to unzip assets");
            return;
        }

        try {
            // assets.lst holds one asset path prefix per line and is passed unchanged to
            // unzipBatch.
            inputStream = assetManager.open("assets.lst");
            ArrayList<String> lst = new ArrayList<String>();

            Scanner sc=new Scanner(inputStream,"UTF-8");  
            while(sc.hasNextLine())  
            {  
                String line = sc.nextLine();  
                lst.add(line);
            } 
            sc.close();  
            unzipBatch(lst);
        } catch (IOException e) {
            // Without a list nothing is copied and no stamp is written, so the next call tries
            // again.
            return;
        }

        if (unzipAssetOnce) {
            Log.d(TAG, "assets unzipped.");

            String appDataPath = instance.getFilesDir().getPath();
            File file = new File(appDataPath, UNZIP_ASSET_STAMP);
            try {
                FileWriter fw = new FileWriter(file);
                // With no package tag, the stamp name itself is written as the marker.
                if (packageTag.equals("")) {
                    fw.write(UNZIP_ASSET_STAMP);
                } else {
                    fw.write(packageTag);
                }
                fw.close();
            }
            catch (IOException e) {
                Log.d(TAG, "exception when unzip assets");
                e.printStackTrace();
            }
        }
    }

    /**
     * Walks an asset path depth-first. A path with no children is treated as a file and copied by
     * unzipFile. Example: "Engine" lists "Config", which lists "Built.version", which lists
     * nothing and is copied. A missing path also lists nothing; unzipFile then fails to open it
     * and silently does nothing.
     */
    static void unzipItem(String path) {
        String targetPath = path;
        AssetManager assetManager = instance.getAssets();

        String[] assets;
        try {
            assets = assetManager.list(targetPath);
            if (assets.length == 0) {
                unzipFile(targetPath);
            } else {
                int len = assets.length;
                for (int i = 0; i < len; i++){
                    unzipItem(targetPath + "/" + assets[i]);
                }
            }
        } catch (IOException e) {}
    }

    /**
     * Copies one asset to the same relative path under the app file directory, deleting any old
     * copy first. Failures are ignored and nothing is reported back.
     */
    static void unzipFile(String path) {
        AssetManager assetManager = instance.getAssets();

        try {
            InputStream inputStream = assetManager.open(path);
            File file = new File(getAppFileDirectory() + "/" + path);
            if (file.exists()){
                file.delete();
            }
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            OutputStream myOutput = new FileOutputStream(file);

            // transfer bytes from the unzipedfile to the output file
            byte[] buffer = unzipbuffer;
            int rd;
            while (0 < (rd = inputStream.read(buffer))){
                myOutput.write(buffer, 0, rd);
            }

            // Close the streams
            inputStream.close();
            myOutput.close();
        } catch (IOException e)
        {
        }
    }

    /**
     * Copies "TotalPackage/<path>" from the assets into "LocalData/Patch/<path>" under the app
     * file directory. It always reports the outcome through Platform.OnFileUnzipped, true unless
     * an IOException occurred.
     */
    static void unzipPackageFile(String path) {
        AssetManager assetManager = instance.getAssets();

        boolean result = true;
        try {
            InputStream inputStream = assetManager.open("TotalPackage/" + path);
            File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
            if (file.exists()){
                file.delete();
            }
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            OutputStream myOutput = new FileOutputStream(file);

            // transfer bytes from the unzipedfile to the output file
            byte[] buffer = unzipbuffer;
            int rd;
            while (0 < (rd = inputStream.read(buffer))){
                myOutput.write(buffer, 0, rd);
            }

            // Close the streams
            inputStream.close();
            myOutput.close();
        } catch (IOException e)
        {
            result = false;
        }

        Platform.OnFileUnzipped(path, result);
    }
    
    /**
     * Sets obbInit before scanning, so a scan that finds nothing is not repeated until finishUnzip
     * resets it. It looks in <external>/Android/obb/<package>/ for files named
     * main.*.<package>.obb or patch.*.<package>.obb and opens them as zips. The scan stops after
     * two matches of either kind, so two main files end it before a patch file is reached.
     */
    static void initObb() {
    	obbInit = true;
    	
		String packageName = instance.getPackageName();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();

			File expPath = new File(externalStorageDirectory.toString() + OBB_PATH_PREFIX + packageName);
			if (!expPath.exists()) {
				return;
			}

			File[] possibleFiles = expPath.listFiles();
			if (possibleFiles == null) {
				return;
			}

			int fileCount = 0;
			for (File file : possibleFiles) {
				if (file.isFile() && (file.getName().startsWith("main.") || file.getName().startsWith("patch."))) {
					if (file.getName().endsWith("." + packageName + ".obb")) {
						String path  = file.getPath();
						if (file.getName().startsWith("main.")) {
							try {
								mainObbFile = new ZipFile(path);
							} catch (IOException ignored) {
								mainObbFile = null;
							}
						} else {
							try {
								patchObbFile = new ZipFile(path);
							} catch (IOException ignored) {
								patchObbFile = null;
							}
						}
						++fileCount;
						if (fileCount == 2) {
							return;
						}
					}
				}
			}
		}
    }
    
    /**
     * Copies "TotalPackage/<path>" from the main or patch obb into "LocalData/Patch/<path>". It
     * reports false when the archive is not open or has no such entry, and otherwise reports
     * whether the copy finished without an IOException.
     */
    static void unzipObbFile(String path, boolean isPatch) {
    	if (!obbInit) {
    		initObb();
    	}
    	
    	ZipFile zipFile;
    	if (isPatch) {
    		zipFile = patchObbFile;
    	} else {
    		zipFile = mainObbFile;
    	}
    	if (zipFile == null) {
    		Platform.OnFileUnzipped(path, false);
    		return;
    	}

        boolean result = true;
        try {
        	ZipEntry entry = zipFile.getEntry("TotalPackage/" + path);
        	if (entry == null) {
        		Log.d(TAG, "File not found in obb: " + path);
        		Platform.OnFileUnzipped(path, false);
        		return;
        	}
            InputStream inputStream = zipFile.getInputStream(entry);
            File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + path);
            if (file.exists()){
                file.delete();
            }
            if (!file.getParentFile().exists()){
                file.getParentFile().mkdirs();
            }

            OutputStream myOutput = new FileOutputStream(file);

            byte[] buffer = unzipbuffer;
            int rd;
            while (0 < (rd = inputStream.read(buffer))){
                myOutput.write(buffer, 0, rd);
            }

            // Close the streams
            inputStream.close();
            myOutput.close();
        } catch (IOException e)
        {
            result = false;
        }

        Platform.OnFileUnzipped(path, result);
    }
    
    /**
     * Closes both obb archives and clears obbInit, so the next unzipObbFile scans the directory
     * and reopens them.
     */
    static void finishUnzip() {
    	if (mainObbFile != null) {
    		try {
    			mainObbFile.close();
    		} catch (IOException ignored) {
    		}
    		mainObbFile = null;
    	}
    	if (patchObbFile != null) {
    		try {
    			patchObbFile.close();
    		} catch (IOException ignored) {
    		}
    		patchObbFile = null;
    	}
    	obbInit = false;
    }
    
    /**
     * True only when initObbMpk found an obb of the requested kind that carries the mpk marker.
     */
    static boolean obbMpkExists(boolean isPatch) {
    	if (!obbMpkInit) {
    		initObbMpk();
    	}
    	
    	if (!isPatch && obbMpkMainPath != null) {
			return true;
		}
    	if (isPatch && obbMpkPatchPath != null) {
			return true;
		}
    	return false;
    }
    
    /**
     * Returns the mpk obb path for the requested kind, or an empty string when none was found.
     * Native code can then read entry data directly at offsets from obbMpkGetFileOffset.
     */
    static String obbMpkGetFilePath(boolean isPatch) {
    	if (!obbMpkInit) {
    		initObbMpk();
    	}
    	
    	String path;
    	if (!isPatch && obbMpkMainPath != null) {
    		path = obbMpkMainPath;
    	} else if (isPatch && obbMpkPatchPath != null) {
    		path = obbMpkPatchPath;
    	} else {
    		return "";
    	}
    	
    	return path;
    }
    
    /**
     * Looks up where an entry's data starts inside the obb, or -1 if the name is not present.
     * Expects obbMpkExists to be true for that kind, since otherwise the map is null.
     */
    static long obbMpkGetFileOffset(String fileName, boolean isPatch) {
    	if (!obbMpkInit) {
    		initObbMpk();
    	}
    	
    	if (isPatch) {
    		if (obbMpkPatchFileOffset.containsKey(fileName)) {
    			return obbMpkPatchFileOffset.get(fileName).longValue();
    		}
    	} else {
    		if (obbMpkMainFileOffset.containsKey(fileName)) {
    			return obbMpkMainFileOffset.get(fileName).longValue();
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * Returns the entry's compressed size, or -1 if the name is not present. It relies on the same
     * non-null map precondition as the offset lookup.
     */
    static long obbMpkGetFileSize(String fileName, boolean isPatch) {
    	if (!obbMpkInit) {
    		initObbMpk();
    	}
    	
    	if (isPatch) {
    		if (obbMpkPatchFileSize.containsKey(fileName)) {
    			return obbMpkPatchFileSize.get(fileName).longValue();
    		}
    	} else {
    		if (obbMpkMainFileSize.containsKey(fileName)) {
    			return obbMpkMainFileSize.get(fileName).longValue();
    		}
    	}
    	
    	return -1;
    }
    
    /**
     * Returns false unless the zip contains the marker entry "Resources.mpkinfo". Otherwise it
     * computes each entry's data offset as the running sum of a 30-byte local header, the name
     * length, the extra field length, and the previous entries' compressed data. This holds only
     * if entries lie back to back in enumeration order. Example: "a.bin" with no extra and 100
     * bytes gives offset 35, and the next header starts at 135. An IOException after the marker
     * check still returns true with partial maps.
     */
    static boolean analyzeObbMpk(String path, Map<String, Long> outOffsetMap, Map<String, Long> outSizeMap) {
    	boolean isMpkObb = false;
    	
    	try {
        	ZipFile zipFile = new ZipFile(path);

        	Enumeration<? extends ZipEntry> entries = zipFile.entries();

        	// check for mpk
        	if (zipFile.getEntry("Resources.mpkinfo") == null) {
        		return false;
        	}
        	isMpkObb = true;
            
        	// zip entry name ==> offset in obb
        	long offset = 0;
            while (entries.hasMoreElements()) {
            	ZipEntry entry = entries.nextElement();
            	// lfh: Local File Header
                long lfhHeaderSize = 30; // minimal size of lfh
                // The name length is counted in chars, which matches the stored byte count only
                // for single-byte names.
                long lfhNameLength = entry.getName().length();
                long lfhExtraBlockSize = entry.getExtra() == null ? 0 : entry.getExtra().length;
				// add the size of lfh, file name, extra data block to the start offset
            	offset += lfhHeaderSize + lfhNameLength + lfhExtraBlockSize;
                long size = entry.isDirectory() ? 0 : entry.getCompressedSize();
                String name = entry.getName();
                outOffsetMap.put(name, Long.valueOf(offset));
                outSizeMap.put(name, Long.valueOf(size));
                offset += size;
            }
		} catch (IOException ignored) {
		}
    	
    	return isMpkObb;
    }

    /**
     * Runs once per process. It scans the same obb directory as initObb but only indexes the
     * archives rather than keeping them open. A kind whose archive lacks the marker gets its maps
     * reset to null and its path left null. The two-match limit applies here as well.
     */
    static void initObbMpk() {
    	if (obbMpkInit) {
    		return;
    	}
    	obbMpkInit = true;
    	
		String packageName = instance.getPackageName();

		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalStorageDirectory = Environment.getExternalStorageDirectory();

			File expPath = new File(externalStorageDirectory.toString() + OBB_PATH_PREFIX + packageName);
			if (!expPath.exists()) {
				return;
			}

			File[] possibleFiles = expPath.listFiles();
			if (possibleFiles == null) {
				return;
			}

			int fileCount = 0;
			for (File file : possibleFiles) {
				if (file.isFile() && (file.getName().startsWith("main.") || file.getName().startsWith("patch."))) {
					if (file.getName().endsWith("." + packageName + ".obb")) {
						String path  = file.getPath();
						if (file.getName().startsWith("main.")) {
							obbMpkMainFileOffset = new HashMap<String, Long>();
				        	obbMpkMainFileSize = new HashMap<String, Long>();
							if (analyzeObbMpk(path, obbMpkMainFileOffset, obbMpkMainFileSize)) {
								obbMpkMainPath = path;
							} else {
								obbMpkMainFileOffset = null;
								obbMpkMainFileSize = null;
							}
						} else {
							obbMpkPatchFileOffset = new HashMap<String, Long>();
				        	obbMpkPatchFileSize = new HashMap<String, Long>();
							if (analyzeObbMpk(path, obbMpkPatchFileOffset, obbMpkPatchFileSize)) {
								obbMpkPatchPath = path;
							} else {
								obbMpkPatchFileOffset = null;
								obbMpkPatchFileSize = null;
							}
						}
						++fileCount;
						if (fileCount == 2) {
							return;
						}
					}
				}
			}
		}
    }

    /**
     * Requests fullscreen layout with the status and navigation bars hidden, sticky immersive on
     * API 19 and up. It is reapplied in onResume and whenever the window regains focus.
     */
    private void setNavigationBarVisibility()
    {
        int visibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            visibility =  visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // extra flag for Meizu devices below API 28
        if ("meizu".toLowerCase().equals(Build.MANUFACTURER.toLowerCase()) && Build.VERSION.SDK_INT < 28)
        {
            // The extra bit is added only for the manufacturer matched above and only below API
            // 28.
            visibility = visibility | 0x80;
        }
        getWindow().getDecorView().setSystemUiVisibility(visibility);
    }

    /**
     * On API 28 and up, lets the window extend into the display cutout along the short edges.
     * Writing the attributes back with setAttributes makes the change take effect.
     */
    private void handleNotch() {
        if (Build.VERSION.SDK_INT < 28) {
            return;
        }
        getWindow().getAttributes().layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Chooses where game files live, in this order. Internal storage is used when removable
     * external storage is not mounted. Next comes the path saved in the stamp file, if it is still
     * a writable directory. Then the external files dir, if it has at least 1 GiB free. Otherwise
     * every mounted volume is scanned for the most free space. Every result except a still-valid
     * saved path is written back to the stamp file in internal storage.
     */
    private String locateAppFileDirectory() {
        // first try internal storage
        String targetPath = getFilesDir().getPath();
        if (Environment.isExternalStorageRemovable() && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            recordAppFileDirectory(targetPath, targetPath);
            return targetPath;
        }

        // check if the directory previously selected is still available
        String path = null;
        try {
            FileReader fr = new FileReader(targetPath + "/" + APP_FILE_DIRECTORY_STAMP);
            try {
                BufferedReader br = new BufferedReader(fr);
                path = br.readLine();
                br.close();
            } catch (IOException ignored) {
            }
        } catch (FileNotFoundException ignored) { }

        // A saved path is reused as-is, without checking free space again and without rewriting
        // the stamp.
        if (path != null) {
            File file = new File(path);
            if (file.exists() && file.isDirectory() && file.canWrite()){
                Log.d(TAG, "locateAppFileDirectory, path from file: " + path);
                return path;
            }
        }

        // try external files dir
        File dir = getExternalFilesDir(null);
        if (dir != null && dir.canWrite()){
            path = dir.getPath();
            if (getVolumeSize(path) >= EXPECT_FREE_SPACE){
                recordAppFileDirectory(targetPath, path);
                return path;
            }
        } else {
            // With no writable external files dir, internal storage becomes the baseline that
            // other volumes must beat. A writable but small external dir stays the baseline
            // instead.
            path = targetPath;
        }

        long bestSize = getVolumeSize(path);

        // scan all possible logical volumes
        final StorageManager sm = (StorageManager)getSystemService(Context.STORAGE_SERVICE);
        Method mMethodGetPaths;
        Method mMethodGetState;
        try {
            // The volume list methods are looked up by reflection. If they are missing, the
            // current candidate is kept and recorded.
            mMethodGetPaths = sm.getClass().getMethod("getVolumePaths");
            mMethodGetState = sm.getClass().getMethod("getVolumeState", String.class);
        }
        catch (NoSuchMethodException nsme) {
            recordAppFileDirectory(targetPath, path);
            return path;
        }
        if (mMethodGetPaths == null || mMethodGetState == null){
            recordAppFileDirectory(targetPath, path);
            return path;
        }

        try {
            String[] volumes = (String[])mMethodGetPaths.invoke(sm);

            for (int i = 0; i < volumes.length; i++){
                Log.d(TAG, "locateAppFileDirectory, iterate volume: " + volumes[i]);
                String state = (String)mMethodGetState.invoke(sm, volumes[i]);
                if (!state.equals(Environment.MEDIA_MOUNTED)){
                    continue;
                }

                long size = getVolumeSize(volumes[i]);
                Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(size));
                // A volume must have strictly more free space than the current best. Ties keep the
                // earlier choice, and failed measurements (0) never win.
                if (size <= bestSize){
                    continue;
                }

                // try to create the package dir
                dir = new File(volumes[i]);
                if (!dir.canWrite()){
                    continue;
                }
                // The chosen directory is <volume>/<package name>, created if needed, and its
                // volume's free space becomes the new bar.
                dir = new File(dir, getPackageName());
                dir.mkdirs();

                // there is more space, checkout if can create
                path = dir.getPath();
                bestSize = size;
                Log.d(TAG, "locateAppFileDirectory, create directory: " + path);
            }
        } catch (Exception ex) {}

        recordAppFileDirectory(targetPath, path);
        return path;
    }

    /**
     * Overwrites the stamp file in targetPath with the chosen path. A write failure is only
     * printed, so the next launch searches again.
     */
    private void recordAppFileDirectory(String targetPath, String path) {
        File file = new File(targetPath, APP_FILE_DIRECTORY_STAMP);
        try {
            FileWriter fw = new FileWriter(file);
            fw.write(path);
            fw.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares free bytes on the external storage root with expectSize. Any failure counts as 0
     * free bytes.
     */
    private boolean checkExternalStorageEnough(long expectSize) {
        long freeSize = 0;

        try {
            File file = Environment.getExternalStorageDirectory();
            String pathname = file.getPath();
            StatFs sf = new StatFs(pathname);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                long blockSize = sf.getBlockSizeLong();
                long availCount = sf.getAvailableBlocksLong();
                freeSize = availCount * blockSize;
            } else {
                int blockSize = sf.getBlockSize();
                int availCount = sf.getAvailableBlocks();
                freeSize = (long)availCount * blockSize;
            }
        } catch (Exception ex) {}

        return freeSize >= expectSize;
    }

    /**
     * Free space in bytes is available blocks times block size. The long-returning StatFs methods
     * are used on API 18 and up. On older versions the int count is widened before multiplying,
     * because 4096 * 1000000 = 4096000000 exceeds int. Returns 0 for an unreadable path.
     */
    private long getVolumeSize(String path) {
        long freeSize = 0;

        try {
            StatFs sf = new StatFs(path);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                long blockSize = sf.getBlockSizeLong();
                long availCount = sf.getAvailableBlocksLong();
                freeSize = availCount * blockSize;
            } else {
                int blockSize = sf.getBlockSize();
                int availCount = sf.getAvailableBlocks();
                freeSize = (long)availCount * blockSize;
            }
        } catch (Exception ex) {}

        return freeSize;
    }

    @Override
    protected void onPause()
    {
        Log.d(TAG, "native activity onPause");

        super.onPause();

        // Helpers are paused and both sensor listeners are removed while the activity is not in
        // the foreground. onResume restores them.
        photographer.onPause();
        channel.OnPause();

        sensorManager.unregisterListener(this);
        mOrientationListener.disable();
    }

    @Override
    protected void onStart()
    {
        Log.d(TAG, "native activity onStart");
        super.onStart();
        channel.onStart();
    }

    @Override
    protected void onRestart()
    {
        Log.d(TAG, "native activity onRestart");
        super.onRestart();
        channel.onRestart();
    }

    @Override
    protected void onStop()
    {
        Log.d(TAG, "native activity onStop");
        super.onStop();
        channel.onStop();
    }

    @Override
    protected void onDestroy()
    {
        Log.d(TAG, "native activity onDestroy");
        // Channel is told first, then the orientation listener is stopped. After super.onDestroy
        // the process exits, so all static state starts fresh on the next launch.
        channel.onDestroy();

        mOrientationListener.disable();

        super.onDestroy();
        System.exit(0);
    }

    @Override
    protected void onResume()
    {
    	 Log.d(TAG, "native activity onResume");

        super.onResume();

        photographer.onResume();
        channel.onResume();

        // Reapplies the immersive flags, since the activity may be returning from another screen.
        setNavigationBarVisibility();

        // Re-registers the light sensor removed in onPause. The orientation listener is enabled
        // again only when the device supports it.
        sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
        if((mOrientationListener).canDetectOrientation()){
            mOrientationListener.enable();
        }else {
            mOrientationListener.disable();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,Intent data)
    {
        Log.d(TAG, "native activity onActivityResult");
        
        super.onActivityResult(requestCode, resultCode, data);

        // Photo gets the result first, and Channel sees it only when Photo returns false, meaning
        // it did not handle that request.
        if(!photo.onActivityResult(requestCode, resultCode, data))
        {
            channel.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        Log.d(TAG, "native activity onWindowFocusChanged");
        super.onWindowFocusChanged(hasFocus);

        channel.onWindowFocusChanged(hasFocus);

        // Handle onWindowFocusChanged for Fullscreen sticky immersive mode
        if (hasFocus) {
            setNavigationBarVisibility();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration config)
    {
        Log.d(TAG, "native activity onConfigurationChanged");
        super.onConfigurationChanged(config);

        channel.onConfigurationChanged(config);

        // Reports the cached orientation value rather than reading config, so native code sees the
        // same 3 or 4 tracked by the sensor listener.
        Platform.SetScreenOrientation(getScreenOrientation());

        // The splash dialog is refreshed only for landscape configurations.
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            SplashDialog.onConfigurationChanged(this);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "native activity onAccuracyChanged");
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        Log.d(TAG, "native activity onSensorChanged");
        // Only the light sensor is registered. Its first value, the illuminance in lux, is passed
        // to Platform.
        if(event.sensor == illuminanceSensor)
        {
            platform.setIlluminance(event.values[0]);
        }
    }

    @Override
    public void onNewIntent(Intent intent)
    {
        Log.d(TAG, "native activity onNewIntent");
        super.onNewIntent(intent);
        channel.onNewIntent(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        Log.d(TAG, "native activity onSaveInstanceState");
        super.onSaveInstanceState(outState);
        channel.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed()
    {
        Log.d(TAG, "native activity onBackPressed");
        super.onBackPressed();
        channel.onBackPressed();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Channel sees every permission result first, including request codes this class does not
    	// use.
    	channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	
        // Only the first grant result is forwarded. -999 stands for an empty result array, which
        // happens when the request was interrupted. Codes other than the three known ones reach
        // only Channel.
        int result = -999;
        if(grantResults.length != 0)
            result = grantResults[0];

        if (requestCode == REQUEST_RECORDING) {
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
            Platform.OnRequestPermissionsResult("RECORD", result);
        }
        else if (requestCode == REQUEST_CAMERA)
        {
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for camera permission request.");
            Platform.OnRequestPermissionsResult("CAMERA", result);
        }
        else if (requestCode == REQUSET_STORAGE)
        {
            Log.d(TAG, "native activity onRequestPermissionsResult: Received response for stogage permission request.");
            Platform.OnRequestPermissionsResult("STORAGE", result);
        }
    }

    /**
     * Accepts the short names "RECORD", "CAMERA" and "STORAGE". Any other string is passed through
     * unchanged as a full permission name.
     */
    static boolean needPermissionRationale(String permission){
    	if (permission.equals("RECORD")) {
    		permission = Manifest.permission.RECORD_AUDIO;
		}else if (permission.equals("CAMERA")) {
			permission = Manifest.permission.CAMERA;
		}else if (permission.equals("STORAGE")) {
			permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

    	boolean needRationale = ActivityCompat.shouldShowRequestPermissionRationale(instance, permission);
    	return needRationale;
    }
    // Request permission to specific API
    static void requestPermission(String permissionName){

    	int REQUEST_PERMISSION=0;
    	String permissionKey = permissionName;

    	if (permissionName.equals("RECORD")) {
    		permissionName = Manifest.permission.RECORD_AUDIO;
    		REQUEST_PERMISSION = REQUEST_RECORDING;
		}else if (permissionName.equals("CAMERA")) {
			permissionName = Manifest.permission.CAMERA;
			REQUEST_PERMISSION = REQUEST_CAMERA;
		}else if (permissionName.equals("STORAGE")) {
			permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			REQUEST_PERMISSION = REQUSET_STORAGE;
		}

       	boolean hasPermission = queryPermission(permissionName);
    	if(!hasPermission) {
    		Log.d(TAG, "native activity request Permission: not PERMISSION_GRANTED");
			// Both branches make the same request; the rationale check only changes what is
			// logged.
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance, permissionName)) {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
				// Permission is not granted && need permission rationale to be shown.
				String[] permissions = new String[]{
						permissionName
				};

				ActivityCompat.requestPermissions(instance, permissions, REQUEST_PERMISSION);
			} else {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
				// Permission is not granted && need not permission rationale to be shown.
				String[] permissions = new String[]{
						permissionName
				};

				ActivityCompat.requestPermissions(instance, permissions, REQUEST_PERMISSION);
			}
		}else{
			Platform.OnRequestPermissionsResult(permissionKey, 0);
			Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
		}
    }
	
    /**
     * Below API 23 runtime permissions do not exist, so this returns true. For apps targeting 23
     * or later, ActivityCompat's check is used. For older targets, PermissionChecker is used,
     * which also consults app-op state.
     */
    static boolean queryPermission(String permissionName){
    	if (permissionName.equals("RECORD")) {
    		permissionName = Manifest.permission.RECORD_AUDIO;
		}else if (permissionName.equals("CAMERA")) {
			permissionName = Manifest.permission.CAMERA;
		}else if (permissionName.equals("STORAGE")) {
			permissionName = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		}

    	boolean hasPermission =
    			Build.VERSION.SDK_INT < Build.VERSION_CODES.M
    			|| (targetSdkVersion >= Build.VERSION_CODES.M ?
    					ActivityCompat.checkSelfPermission(instance, permissionName) == PackageManager.PERMISSION_GRANTED :
    					PermissionChecker.checkSelfPermission(instance, permissionName) == PackageManager.PERMISSION_GRANTED);
    	return hasPermission;
    }

    /**
     * Public with a View parameter, so a layout's onClick attribute can call it. It only forwards
     * the tap to Platform.
     */
    public void onClickPatchRepair(View view) {
        Log.d(TAG, "onClickPatchRepair");
        Platform.OnPatcherRepair();
    }

    /**
     * Callers may be off the UI thread, so the splash hint update is posted with runOnUiThread.
     */
    static void showPatcherHint(String hint, String progress){
    	instance.runOnUiThread(new ShowPatcherHintRunnable(hint, progress));
    }

    public static class ShowPatcherHintRunnable implements Runnable
    {
    	String _tip;
    	String _progress;

        public ShowPatcherHintRunnable(String tip, String progress){
        	_tip = tip;
        	_progress = progress;
        }

        @Override
        public void run() {
            SplashDialog.showPatcherHint(_tip, _progress);
        }
    }

    /**
     * Posts the alert to the UI thread. The second argument is used as the dialog title.
     */
    static void showPatcherAlert(String hint, String go){
    	instance.runOnUiThread(new ShowPatcherAlertRunnable(hint, go));
    }

    public static class ShowPatcherAlertRunnable implements Runnable
    {
    	String _msg;
    	String _title;

        public ShowPatcherAlertRunnable(String msg, String title){
        	_msg = msg;
        	_title = title;
        }

        /**
         * Builds the patcher alert on the UI thread. Confirm sends 1 to Platform.OnPatcherAlert,
         * and cancel, present only when alertStyle is 0, sends 0. Builder setters return the same
         * builder, so builderConfirm and builder are one object and the message and title land on
         * the dialog created from builder.
         */
        @Override
        public void run() {
        	// Only one patcher alert is kept on screen; a new one replaces the old.
        	if(alertdialog != null){
        		alertdialog.dismiss();
        	}
            AlertDialog.Builder builder = new AlertDialog.Builder(instance, R.style.MessiahAlertDialogStyle);
        	AlertDialog.Builder builderConfirm = builder.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
 				@Override
				public void onClick(DialogInterface dialog, int which) {
					Platform.OnPatcherAlert(1);
				}
 		   });

        	if (alertStyle == 0)
        		builderConfirm = builder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
     				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					Platform.OnPatcherAlert(0);
    				}
     		   });
        	else
        		builder.setCancelable(false);

        	builderConfirm.setMessage(_msg).setTitle(_title);

        	// 创建
        	AlertDialog dialog = builder.create();
        	// Kept so closePatcherAlert or the next alert can dismiss this dialog.
        	alertdialog = dialog;
        	//点击屏幕外部是否会释放该窗口
        	dialog.setCanceledOnTouchOutside(false);

        	//显示
        	dialog.show();
        }
    }

    /**
     * Dismissal runs on the UI thread, and the field is cleared so a later alert does not dismiss
     * a stale dialog.
     */
    static void closePatcherAlert() {
    	instance.runOnUiThread(new Runnable() {
      		 public void run() {
      		       if(alertdialog != null)
      		       {
      		         alertdialog.dismiss();
      		         alertdialog = null;
      		       }
      		  }
      		});
    }

    /**
     * Affects only alerts built after this call; one already on screen keeps its buttons.
     */
    static void setPatcherAlertStyle(int _alertStyle){
    	alertStyle = _alertStyle;
    }

    /**
     * Posts the repair prompt text to the splash dialog on the UI thread.
     */
    static void showPatcherRepair(String text){
        instance.runOnUiThread(new ShowPatcherRepairRunnable(text));
    }

    public static class ShowPatcherRepairRunnable implements Runnable
    {
        String _tip;

        public ShowPatcherRepairRunnable(String tip){
            _tip = tip;
        }

        @Override
        public void run() {
            SplashDialog.showPatcherRepair(_tip);
        }
    }

    /**
     * The pattern is space-separated millisecond durations alternating wait and vibrate. Example:
     * "0 100 50 200" vibrates 100, pauses 50, vibrates 200. A repeat index of -1 plays it once. A
     * string of only spaces splits to zero items and returns early. Any non-numeric token,
     * including the empty token from a double space, makes parsing throw and nothing vibrates.
     */
    static void vibrate(String pattern) {
        try {
            String[] split = pattern.split(" ");
            if(split.length < 1)
            {
                return;
            }
            Vibrator vibrator = (Vibrator)instance.getSystemService(Context.VIBRATOR_SERVICE);
            long[] p = new long[split.length];
            for (int i = 0; i < split.length; i++) {
                p[i] = Long.parseLong(split[i]);
            }
            vibrator.vibrate(p, -1);
        } catch (Exception ex) {
        }
    }

    /**
     * Delegates entirely to Channel.
     */
    static String getAdvertisingId() {
        return channel.getAdvertisingId();
    }

    /**
     * Hashes the first signing certificate with SHA-1 and Base64-encodes it. Base64.DEFAULT
     * appends a line break, so the string ends in a newline. Any failure returns an empty string.
     */
    static String getSignature()
    {
        try
        {
            PackageInfo packageInfo = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.update(packageInfo.signatures[0].toByteArray());
            return Base64.encodeToString(messageDigest.digest(), Base64.DEFAULT);
        }
        catch (Exception ex)
        {
            return "";
        }
    }

    /**
     * Multi-window mode exists only from API 24; older devices and any failure report false.
     */
    public static boolean isGameInMultiWindowMode()
    {
        try{
            if(Build.VERSION.SDK_INT < 24){
                return false;
            }

            return instance.isInMultiWindowMode();
        }
        catch(Exception e)
        {
            return false;
        }

    }

    static String getPackageIdentifier() {
        return instance.getPackageName();
    }

    public static String getApkFilesDir(){
        return instance.getFilesDir().getPath();
    }

    /**
     * Starts a shell, writes the command plus a newline to its stdin, and closes stdin so the
     * shell exits after running it. It then reads all of stdout until EOF and waits for the
     * process. Without closing stdin the shell would keep waiting and the read would never end.
     * Only stdout is captured. Returns null if an exception occurs before the output is read.
     */
    public static String exec(String command) {
        Process process = null;
        BufferedInputStream dataInputStream = null;
        BufferedOutputStream dataOutputStream = null;
        String result = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            dataOutputStream = new BufferedOutputStream(
                    process.getOutputStream());
            dataInputStream = new BufferedInputStream(process.getInputStream());
            dataOutputStream.write(command.getBytes());
            dataOutputStream.write('\n');
            dataOutputStream.flush();
            dataOutputStream.close();
            result = getStrFromBufferInputSteam(dataInputStream);
            process.waitFor();
        } catch (Exception ex) {
        } finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (dataInputStream != null) {
                try {
                    dataInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null) {
                process.destroy();
            }
        }
        return result;
    }


    // reads chunks until the end of the stream
    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
        if (null == bufferedInputStream) {
            return "";
        }
        String str = "";
        byte[] buffer = new byte[512];
        StringBuilder sb = new StringBuilder();
        int len;
        try {
            do {
                len = bufferedInputStream.read(buffer);
                if (len > 0) {
                    str = new String(buffer, 0, len);
                    sb.append(str);
                }
            } while (len != -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sb.toString();
    }
}
