/*
 * Static helpers for the hot-fix shell. They keep small JSON info files in the app's private uf
 * directory, read and write whole text files, and pull typed values out of JSON strings. They also
 * look up the package version, path and signing digests, and check that the running app's
 * signatures are all in an allowed list. Writing an info entry is a read-merge-write cycle:
 * writeUnifixInfo reads the file with getFileInfo, merges one key into the parsed JSON, and hands
 * the result to createFile, which makes the directory and file if needed and lets writeFile
 * truncate and write it. Errors are logged and turned into empty, null, zero or false results
 * rather than thrown.
 */
package com.netease.ntunisdk.unifix.shell;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class UniFixInternals {

    /**
     * Sets one key in unifixApplication.info under dir, creating the file when it does not exist
     * yet. An existing key is replaced and other keys are kept.
     */
    static void writeApplicationInfo(String dir, String info, Object value){
        writeUnifixInfo(dir, "unifixApplication.info", info, value, true);
    }

    /**
     * value must not be null, because its toString() is evaluated by the emptiness check before
     * anything else.
     */
    private static void writeUnifixInfo(String dir, String fileName, String info, Object value, boolean createIf) {

        // Any empty argument, including a value whose string form is "", skips the write. The log
        // text names the directory whatever the cause.
        if (anyEmpty(dir, fileName, info, value.toString())) {
            Log.e("ShareUniFixInternals", "writeUnifixInfo: file directory is null");
            return;
        }
        try {
            File unifixInfoFile = new File(dir, fileName);
            String content;
            if (!unifixInfoFile.exists()) {
                Log.e("ShareUniFixInternals", "writeUnifixInfo: info file is not exist");
                // With createIf false a missing file is left missing. Otherwise the new file holds
                // a one-key object, for example {"state":1}.
                if(!createIf) return;
                JSONObject jsonObject = new JSONObject();
                jsonObject.putOpt(info, value);
                content = jsonObject.toString();
            } else {
                // getFileInfo returns "" for an unreadable file, and new JSONObject("") throws
                // JSONException. So an unreadable or malformed file is left unchanged rather than
                // overwritten.
                String fileContent = UniFixInternals.getFileInfo(dir + File.separator + fileName);
                JSONObject contentJson = new JSONObject(fileContent);
                contentJson.putOpt(info, value);
                content = contentJson.toString();
            }
            // rewrite true makes writeFile truncate, so the file ends up holding exactly the
            // merged object.
            UniFixInternals.createFile(dir, fileName, content, true, true);
        } catch (JSONException e) {
            Log.e("ShareUniFixInternals", "writeUnifixInfo JSONException : " + e.getMessage());
        }
    }

    /**
     * Null and zero-length strings both count as empty. With no arguments the loop never runs and
     * the result is false.
     */
    public static boolean anyEmpty(String... str) {
        for (String s : str) {
            if(TextUtils.isEmpty(s)) return true;
        }
        return false;
    }

    /**
     * 创建 config 信息文件
     */
    public static void createFile(String dir, String fileName, String content, boolean reset, boolean rewrite ) {
        Log.i("ShareUniFixInternals", "createFile");
        // The directory must exist before createNewFile, which otherwise throws IOException. That
        // exception, like any write failure, is only logged.
        try { // make sure make the dir before write file.
            File fileDir = new File(dir);
            if (!fileDir.exists()) {
                fileDir.mkdirs();
            }
            File file = new File(dir, fileName);
            // An existing file is kept here; whether its content survives is decided by reset and
            // rewrite in writeFile.
            if (!file.exists()) {
                file.createNewFile();
            }
            writeFile(file, content, reset, rewrite);
        } catch (IOException e) {
            Log.e("ShareUniFixInternals", "createFile IOException : " + e.getMessage());

        }
    }

    /**
     * 把指定的 json 配置信息写入指定文件
     *
     * @param configInfoFile 配置信息的 file 文件
     * @param content        文件内容
     */
    public static void writeFile(File configInfoFile, String content, boolean reset, boolean rewrite) {
        Log.i("ShareUniFixInternals", "writeFile content : " + content);
        FileWriter fw = null;
        try {
            // rewrite true always truncates and ignores reset. With rewrite false, reset is the
            // append flag: reset true appends content to the end and reset false truncates.
            if (!rewrite) {
                fw = new FileWriter(configInfoFile, reset);
            } else {
                fw = new FileWriter(configInfoFile);
            }
            fw.write(content);
        } catch (IOException e) {
            Log.i("ShareUniFixInternals", "createApkConfigInfoFile IOException : " + e.toString());
        } finally {
            // Closing flushes the writer's buffer, so content only reaches the file once this
            // close runs.
            if (null != fw) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 获取指定文件的 String 格式的文本内容
     *
     * @param filePath file 的绝对路径名
     * @return file 的文本内容
     */
    public static String getFileInfo(String filePath) {
        Log.i("ShareUniFixInternals", "getFileInfo filePath = " + filePath);
        BufferedReader reader = null;
        // Lines are joined with no separator, so a file holding {"a":1, on one line and "b":2} on
        // the next reads back as a single line. A missing or unreadable file yields "" or whatever
        // part was read before the failure.
        String laststr = "";
        try {
            FileInputStream fileInputStream = new FileInputStream(filePath);
            InputStreamReader inputStreamReader = new InputStreamReader(fileInputStream, "UTF-8");
            reader = new BufferedReader(inputStreamReader);
            String content;
            while ((content = reader.readLine()) != null) {
                laststr += content;
            }

            reader.close();
        } catch (FileNotFoundException e) {
            Log.e("ShareUniFixInternals", "getUniHotFixConfigInfo FileNotFoundException : " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            Log.e("ShareUniFixInternals", "getUniHotFixConfigInfo UnsupportedEncodingException : " + e.getMessage());
        } catch (IOException e) {
            Log.e("ShareUniFixInternals", "getUniHotFixConfigInfo IOException : " + e.getMessage());
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Log.i("ShareUniFixInternals", "getUniHotFixConfigInfo IOException : " + e.getMessage());
                }
            }
        }
        return laststr;
    }

    public static int getVersionCode(Context context){
        // Returns 0 for a null context or an unknown package.
        int versionCode = 0;
        if (context == null) return versionCode;

        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0
            );
            // From API 28 the long version code is narrowed to int, keeping only its low 32 bits:
            // 0x100000005 becomes 5.
            if(Build.VERSION.SDK_INT >= 28){
                versionCode = (int) packageInfo.getLongVersionCode();
            }else {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取版本名
     */
    public static String getVersionName(Context context) {
        // Returns "" for a null context or when the package is not found.
        try {
            if (context != null) {
                String packName = getPackageName(context);
                PackageManager pm = context.getPackageManager();
                PackageInfo packInfo = pm.getPackageInfo(packName, 0);
                return packInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 获取包名
     */
    public static String getPackageName(Context context) {
        String packageName = "";
        if (null != context) {
            packageName = context.getPackageName();
        }
        return packageName;
    }

    /**
     * 根据属性名在 json 格式的字符串中获取对应的属性值
     *
     * @param attribute 属性名
     * @param inforStr  json 格式的字符串
     * @param initValue 属性值的初始值
     * @return 属性值
     */
    public static int getIntAttribute(String attribute, String inforStr, int initValue) {
        // Only a value parsed as Integer replaces initValue. For example, {"n":5} gives 5, while
        // {"n":5.5} parses as a Double, {"n":3000000000} as a Long and {"n":"5"} as a String, and
        // each of these keeps initValue.
        Object obj = getAttributeInfo(attribute, inforStr);
        if (null != obj) {
            if (obj instanceof Integer) {
                initValue = (Integer) obj;
            } else {
                Log.w("ShareUniFixInternals", "object type fail");
            }
        }
        return initValue;
    }

    /**
     * 根据属性名获取 json 格式的字符串中对应的属性信息值
     *
     * @param attribute 属性名
     * @param inforStr  json 格式的字符串
     * @return 属性值的对象
     */
    public static Object getAttributeInfo(String attribute, String inforStr) {
        Log.i("ShareUniFixInternals", "getAttributeInfo attribute = " + attribute + " | infoStr = " + inforStr);
        // Returns null when the key is absent or the text is not a JSON object. A JSON null value
        // comes back as JSONObject.NULL, not null, so the typed getters keep their initial value
        // for it.
        try {
            JSONObject config_info_obj = new JSONObject(inforStr);
            if (config_info_obj.has(attribute)) {
                return config_info_obj.get(attribute);
            }
        } catch (JSONException e) {
            Log.e("ShareUniFixInternals", "getAttributeInfo JSONException : " + e.getMessage());
        }

        return null;
    }

    /**
     * 根据属性名在 json 格式的字符串中获取对应的属性值
     *
     * @param attribute 属性名
     * @param inforStr  json 格式的字符串
     * @param initValue 属性值的初始值
     * @return 属性值
     */
    public static String getStringAttribute(String attribute, String inforStr, String initValue) {
        // Only a String value replaces initValue, so {"k":5} keeps initValue rather than returning
        // "5".
        Object obj = getAttributeInfo(attribute, inforStr);
        if (null != obj) {
            if (obj instanceof String) {
                initValue = (String) obj;
            } else {
                Log.w("ShareUniFixInternals", "object type fail");
            }
        }

        return initValue;
    }

    public static final String getUniFixDir(Context ctx){
        String dir = "";
        if (ctx != null){
            // Context.getDir creates the directory if needed, under the app's private data, with
            // the app_ prefix added to "uf".
            dir = ctx.getDir("uf", Context.MODE_PRIVATE).getAbsolutePath();
        }
        Log.i("ShareUniFixInternals", "getDir dir = " + dir);
        return dir;
    }

    public static File getUniFixFile(Context ctx, String fileName){
        // A missing file yields null, which isExistApkConfigInfo and isExistOtherInfo test for.
        File unifixInfoFile = new File(UniFixInternals.getUniFixDir(ctx), fileName);
        if(!unifixInfoFile.exists()){
            return null;
        }
        return unifixInfoFile;
    }

    /**
     * 获取 apk 的 hash 值
     */
    public static String getHashHex(String targetName) {
        // The hash is unpadded hex of String.hashCode, in two's complement when negative: "a"
        // gives "61", and a negative hash gives eight lowercase digits. Null or empty input gives
        // the uppercase "FFFFFFFF".
        String hash = "FFFFFFFF";
        if (!TextUtils.isEmpty(targetName)) {
            hash = Integer.toHexString(targetName.hashCode());
        }
        return hash;
    }

    public static String buildPath(String dir, String targetPath) {
        // If either argument is empty the result is "". Otherwise, for example, dir "/data/uf" and
        // target "a" give "/data/uf/61", so paths with the same hashCode map to the same name.
        return anyEmpty(dir, targetPath) ? "" : dir + File.separator + getHashHex(targetPath);
    }

    /**
     * 获取指定 Context 里面包的提供的签名的摘要集合（多个签名的 hash 值的集合）
     */
    public static List getSignatures(PackageManager manager, String packageName, String digest) {
        // Returns null for an unknown package or a package with no signatures. Otherwise it
        // returns a list of lowercase hex digests in the platform's order.
        List strSignList = null;
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNING_CERTIFICATES);
                if (packageInfo != null && packageInfo.signingInfo != null){
                    // With several signers, the current ones are digested. With one signer, the
                    // signing history is used instead; it also holds any certificates the app
                    // rotated away from, so the list can have more than one entry.
                    if (packageInfo.signingInfo.hasMultipleSigners()) {

                        strSignList = digestSignatures(packageInfo.signingInfo.getApkContentsSigners(), digest);
                    } else {
                        strSignList = digestSignatures(packageInfo.signingInfo.getSigningCertificateHistory(), digest);
                    }
                }
            } else {

                PackageInfo packageInfo = manager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                if (packageInfo == null) {
                    return strSignList;
                }

                Signature[] arrSignature = packageInfo.signatures;
                if (arrSignature == null || arrSignature.length == 0) {

                    return strSignList;
                }

                // Only the first entry is checked for null here; digestSignatures skips null
                // entries in the rest itself.
                Signature sing = arrSignature[0];
                if (sing != null) {
                    strSignList = digestSignatures(arrSignature, digest);
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
        }
        return strSignList;
    }

    /**
     * 获取压缩包的 path 路径
     *
     * @param context 上下文
     * @return 压缩包 path 路径
     */
    public static String getSourceApkPath(Context context) {
        Log.d("ShareUniFixInternals", "getSourceApkPath");
        return getSourceApkPathForPackage(context, null);
    }

    /**
     * An empty or null packageName returns this app's own APK path. Otherwise the result is the
     * named package's sourceDir, or null if that package is not installed. context must be
     * non-null in both cases.
     */
    public static String getSourceApkPathForPackage(Context context, String packageName) {
        Log.d("ShareUniFixInternals", "getSourceApkPath");

        String path = null;
        if (TextUtils.isEmpty(packageName)) {

            path = context.getPackageResourcePath();

        } else {

            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
                path = applicationInfo.sourceDir;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        return path;
    }

    /**
     * 数据格式校验，验证 Str 是否为可用的 json 格式数据
     *
     * @param inforStr json 格式字符串
     */
    public static final boolean isValidJson(String inforStr) {

        // Only a JSON object passes: "{}" is valid, while "[1]" or "" throw JSONException and give
        // false.
        boolean valid = false;
        try {
            JSONObject configJson = new JSONObject(inforStr);
            valid = true;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return valid;
    }

    /**
     * 判断 Uni 热修复的 apk 资源文件路径是否已经存在
     *
     * @return true 表示 apk 分包的资源路径已经存在，反之，则不存在
     */
    public static boolean isExistApkConfigInfo(Context context) {

        Log.i("ShareUniFixInternals", "isExistUniFixApkConfigInfo");
        return  getUniFixFile(context, "unifixApkConfig.info") != null;
    }

    /**
     * 判断 apk 文件和 lib 下的 so 文件是否全部在指定目录下
     *
     * @param allApkDexNum 需要的 apk 文件个数
     * @param allApkLibNum so 文件总个数
     * @return true 表示资源文件全部存在，反之，则不存在
     */
    public static boolean isExistUniFixApkDir(String apkLibDir, String apkName, int allApkDexNum, int allApkLibNum) {
        Log.i("ShareUniFixInternals", "isExistUniFixApkDir dir | apkName | dexSum | libSum : " + apkLibDir + " | " + apkName + " | " + allApkDexNum + " | " + allApkLibNum);
        // Counts lib*.so files one level under each subdirectory of apkLibDir/lib, across all ABI
        // folders, and checks for a file named apkName directly in apkLibDir.
        File dir = new File(apkLibDir);
        boolean valid = false;
        int dexSum = 0;
        int libSum = 0;
        // 判断指定的文件是否存在
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // 遍历目录下的文件
            for (File file : files) {
                if (file.getName().equals("lib") && file.isDirectory()) {
                    File[] libFiles = file.listFiles();
                    for (File lFile : libFiles) {
                        if (lFile.isDirectory()) {
                            for (File f : lFile.listFiles()) {
                                if (f.isFile() && f.getName().endsWith(".so") && f.getName().startsWith("lib")) {
                                    ++libSum;
                                }
                            }
                        }
                    }
                } else if (file.getName().equals(apkName) && file.isFile()) { // 目录下文件名为 apkName 的文件
                    ++ dexSum;
                }
            }
        }

        Log.i("ShareUniFixInternals", "isExistUniFixApkDir lib | dex = " + libSum + " | 1");
        // The result is true only when the apkName file exists, allApkDexNum is exactly 1 and the
        // .so count matches exactly. For example, lib/arm64-v8a/libx.so plus
        // lib/armeabi-v7a/libx.so count as 2, so allApkLibNum 1 fails.
        if (dexSum != 0 && 1 == allApkDexNum
                && libSum == allApkLibNum) {
            Log.i("ShareUniFixInternals", "isExistUniFixApkDir true");
            valid = true;
        }
        return valid;
    }

    /**
     * 判断 Uni 热修复的 其他相关信息是否存在
     *
     * @return true 表示相关信息已经存在
     */
    public static boolean isExistOtherInfo(Context context) {

        Log.i("ShareUniFixInternals", "isExistUniFixOtherInfo");
        return getUniFixFile(context, "unifixOther.info") != null;
    }

    /**
     * 获取签名字符串的 hash 值
     */
    private static String digestSignature(Signature signature, String digest) {
        byte[] buffer = signature.toByteArray();
        MessageDigest msgDigest;
        try {
            // digest is a MessageDigest algorithm name such as "SHA-256". An unknown name yields
            // the string "error!", which then sits in the digest list like any other entry.
            msgDigest = MessageDigest.getInstance(digest);
            if (msgDigest != null) {
                byte[] signDigest = msgDigest.digest(buffer);
                StringBuilder strBuild = new StringBuilder();
                for (byte sign : signDigest) {
                    // OR-ing in 0x100 forces three hex digits, so substring keeps two of them with
                    // a leading zero: byte 0x0A becomes "10a" and then "0a".
                    String hexStr = Integer.toHexString(0xFF & sign | 0x100).substring(1, 3);
                    strBuild.append(hexStr);
                }

                return strBuild.toString();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "error!";
    }

    /**
     * 获取签名集合里面的签名摘要的集合
     */
    private static List digestSignatures(Signature[] arraySignature, String digest) {
        List strSignList = new ArrayList();

        // Null entries are skipped, so the list can be shorter than the array; order is kept.
        for (Signature sign : arraySignature) {
            if (sign != null) {
                String sigin = digestSignature(sign, digest);
                strSignList.add(sigin);
            }
        }
        return strSignList;
    }

    public static boolean checkSignatureMatch(Context context, List signatures, String digest) {
        // There must be at least one digest, and every digest of the running app must be in
        // signatures. So app digests [a, b] pass against [a, b, c] but fail against [a]. The
        // comparison is exact, so signatures must hold lowercase hex produced with the same digest
        // algorithm.
        List<String> strSignatures = getSignatures(context.getPackageManager(),
                context.getPackageName(), digest);
        if (strSignatures == null || strSignatures.size() <= 0) {
            return false;
        }
        for (String sign : strSignatures) { // 运行应用的签名摘要都要在给定列表里面
            if (!signatures.contains(sign)) {
                return false;
            }
        }
        // By now the list is non-empty and every element is contained, so this loop returns true
        // on its first element.
        for (String sign : strSignatures) {
            if (signatures.contains(sign)) {
                return true;
            }
        }
        return false;
    }
}
