/*
 * Keeps a local disk cache of dynamic text stored as JSON. loadRemoteHash asks a server for a hash
 * and a download URL. downloadAndUpdateCache fetches the full JSON and writes each top-level
 * object to its own "<key>.txt" file. parserCachedFile reads one of those files back into the map
 * shared through TextCache.getInstance(). The remaining helpers support this flow: MD5 hex
 * comparison, stream closing, server base selection and recursive directory removal, which runs
 * when a cached file fails to parse or an old cache directory is replaced.
 */
package com.netease.ntunisdk.ngplugin.dynamic;

import android.text.TextUtils;

import com.netease.ntunisdk.ngplugin.common.PluginConstant;
import com.netease.ntunisdk.ngplugin.common.PluginLogger;
import com.netease.ntunisdk.ngplugin.utils.AesUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTextUtils {
    private static final String TAG = " DynamicTextUtils";
    public static final int CONNECT_TIMEOUT = 3000;
    public static final int READ_TIMEOUT = 3000;

    /**
     * 从缓存全量文件解析文本数据
     */
    public static boolean parserCachedFile(String textCacheRealName, String textCacheRealDir) {
        boolean isSuccess = false;
        BufferedReader br1 = null;
        try {
            // The path follows the same "<dir>/<name>.txt" layout that downloadAndUpdateCache
            // writes, so a name here matches one top-level JSON key from the download.
            File f = new File(textCacheRealDir + File.separator + textCacheRealName + ".txt");
            br1 = new BufferedReader(new FileReader(f));
            String readline = "";
            StringBuilder sb = new StringBuilder();
            // Lines are joined with no separator, since readLine strips the line endings; this is
            // harmless for the single-line JSONObject.toString output that saveCachedFile stores.
            while ((readline = br1.readLine()) != null) {
                sb.append(readline);
            }
            String response = new String(sb);
            JSONObject jsonTextRoot = new JSONObject(response);
            Iterator<String> keyNames = jsonTextRoot.keys();
            while (keyNames.hasNext()) {
                String type = keyNames.next();
                String value = jsonTextRoot.getString(type);
                // Keys already in the shared map are overwritten, and keys from other files stay;
                // if getString throws partway through, the entries put before it remain in the
                // map.
                TextCache.getInstance().textHashMap.put(type, value);
            }
            isSuccess = true;
        } catch (IOException | JSONException e) {
            // The whole cache directory is removed, not just this file, whether the file was
            // missing or held bad JSON, and the method returns false.
            deleteDirectory(new File(textCacheRealDir));
            PluginLogger.detail("parserCachedFile Exception: " + e.getMessage());
            PluginLogger.detail("the dynamic text copy cache file failed to load, delete all files in directory ");
        } finally {
            closeStream(br1);
        }
        return isSuccess;
    }

    /**
     * 关闭流
     */
    public static void closeStream(Closeable c) {
        // Null is accepted, so finally blocks can call this even when the stream was never opened.
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取云端的hash和url
     */
    public static List<String> loadRemoteHash(String hashURL) throws IOException, JSONException {
        // The result is either empty or holds exactly two items: the hash at index 0 and the URL
        // at index 1.
        List<String> hashConfig = new ArrayList<>();
        Response resp = null;
        try {
            Map<String, String> headers = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            Map<String, String> cookies = new HashMap<>();
            resp = FetchUrlImpl.get(hashURL,headers,params,cookies, null);
            if (resp != null) {
                String response = new String(resp.content);
                JSONObject lastHash = new JSONObject(response);
                // The list is filled only when the body's own "code" field is 200; a missing
                // "data", "hash" or "url" throws a JSONException out to the caller, because
                // nothing here catches it.
                if (lastHash.getInt("code") == 200) {
                    JSONObject requestData = lastHash.getJSONObject("data");
                    String hash = requestData.getString("hash");
                    String url = requestData.getString("url");
                    hashConfig.add(hash);
                    hashConfig.add(url);
                }
            }
        } finally {
            PluginLogger.detail("loadRemoteHash: " + null);
            closeStream(null);
        }
        return hashConfig;
    }

    /**
     * 从云端下载文本数据覆盖本地缓存
     */
    public static boolean downloadAndUpdateCache(String fullUrl, String cachedMD5, String textCacheRealDir, String textOldDir) {
        Response resp;
        try {
            Map<String, String> headers = new HashMap<>();
            Map<String, String> params = new HashMap<>();
            Map<String, String> cookies = new HashMap<>();
            resp = FetchUrlImpl.get(fullUrl,headers,params,cookies, null);
            if (resp == null) {
                return false;
            }
            String mResponseString = new String(resp.content);
            // Each two-character sequence of backslash and 'n' in the raw body becomes a real
            // newline before the JSON is parsed.
            StringBuilder cachedResponse = new StringBuilder(mResponseString.replace("\\n", "\n"));
            File f = new File(textCacheRealDir);
            // mkdirs runs only when the path is not already a directory, and its result is only
            // logged.
            if (!f.isDirectory() && f.mkdirs()) {
                PluginLogger.detail("dynamic text create dir successfully " + f.getPath());
            }
            String typeDirPath = textCacheRealDir + File.separator;
            String allData = new String(cachedResponse);
            JSONObject jsonTextRoot = new JSONObject(allData);
            Iterator<String> keyNames = jsonTextRoot.keys();
            while (keyNames.hasNext()) {
                String type = keyNames.next();
                // Server keys become file names, so a key such as "../x" would resolve outside the
                // cache directory; such keys are skipped.
                if (!isInsideDir(f, new File(typeDirPath + type + ".txt"))) {
                    PluginLogger.detail("dynamic text skip invalid type: " + type);
                    continue;
                }
                // Each top-level value must be a JSON object, or getJSONObject throws; the catch
                // below then returns false and leaves any files already written in place.
                JSONObject jsonText = jsonTextRoot.getJSONObject(type);
                if (saveCachedFile(cachedMD5, jsonText.toString(), typeDirPath + type + ".txt")) {
                    PluginLogger.detail(typeDirPath + type + ".txt create file successfully");
                }
            }
            // The old directory is deleted only after every file has been written, and only when
            // it differs from the new one, so a failed download keeps the previous cache.
            if (!TextUtils.isEmpty(textOldDir) && !textCacheRealDir.equals(textOldDir)) {
                PluginLogger.detail("deleteDirectory textOldDir: " + textOldDir + " textDir: " + textCacheRealDir);
                deleteDirectory(new File(textOldDir));
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // The separator is appended so that a sibling with a shared prefix is not matched; for
        // example, with dir "/a/text", "/a/text2/x.txt" does not start with "/a/text/".
        String base = dir.getCanonicalPath() + File.separator;
        return file.getCanonicalPath().startsWith(base);
    }

    /**
     * 保存缓存文件
     */
    public static boolean saveCachedFile(String md5, String content, String cachedLocalFilePath) {
        boolean success = false;
        BufferedWriter bw = null;
        try {
            // FileOutputStream replaces any existing file, and its parent directory must already
            // exist. The text is written in the platform default charset.
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(cachedLocalFilePath)));
            bw.write(content);
            success = true;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeStream(bw);
        }
        return success;
    }

    /**
     * MD5校验
     */
    public static boolean verifyMD5(String realMD5, String contentToBeVerified){
        // The computed hex string is lowercase, and equals is case-sensitive, so realMD5 must be
        // 32 lowercase hex characters and must not be null. The content bytes use the default
        // charset.
        boolean isVerifyMD5 = false;
        String calculatedMD5 = null;
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("md5");    // 参数为固定值MD5，返回专门用于算MD5的md对象
            md5Digest.update(contentToBeVerified.getBytes());   // 设置要算MD5的内容。这个方法可以多次调用。
            byte[] md5 = md5Digest.digest();      // 算出MD5
            StringBuilder sb = new StringBuilder();   // 转换成16进制字符串
            for (byte b : md5) {
                int i = b & 0xFF;           // byte是有符号数，10000000及以后的都是负数，10000000及以后的数字就是128~255，所以消除符号位的影响
                String hexString = Integer.toHexString(i);       // 转成16进制数，但可能是个位数
                if (hexString.length() == 1) sb.append("0");    // 如果是个位数，前面补个零
                sb.append(hexString);
            }
            // 16 digest bytes give 32 characters; for example, byte 0x0A becomes "a" and is padded
            // to "0a".
            calculatedMD5 = sb.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return false;
        }
        if (realMD5.equals(calculatedMD5)) {
            isVerifyMD5 = true;
            PluginLogger.detail("the file MD5 verification is successful " + "MD5 obtained from the network: " + realMD5
                    + " Calculated MD5: " + calculatedMD5);
        } else {
            PluginLogger.detail("file MD5 verification failed " + "MD5 obtained from the network: " + realMD5
                    + " Calculated MD5: " + calculatedMD5);
        }
        return isVerifyMD5;
    }

    /**
     * 服务器地址
     */
    public static String getServerUrl() {
        // A flag that already starts with "http" is returned unchanged. Any other value picks one
        // of the decrypted bases below, with the final else as the fallback.
        String flag = PluginConstant.TEXT_SERVER_FLAG;
        String useUrl ;
        if (flag.equals("10")) {
            useUrl = AesUtils.decrypt("075BDD967D6F21229ACAC2FF312A0540DB6B3E14874EEE620D9B0D60C2F5496360A7ED941ADD42F6B4AFA8545E813D76", "AES_KEY_PLACEHOLDER");
        } else if (flag.equals("11")) {
            useUrl = AesUtils.decrypt("075B1AC401A2D7611EDEA310B53C4037CEAB943F8517D8D3F4EF286B7EEB643612344F49F7B8A09E879BE6AC273347BD", "AES_KEY_PLACEHOLDER");
        } else if (flag.equals("0")) {
            useUrl = AesUtils.decrypt("B2119C45DCA7B4965702A9BC0162036DD3DACA59F4A7C7F1A5E35802D5B4E285", "AES_KEY_PLACEHOLDER");
        } else if (flag.equals("9")) {
            useUrl = AesUtils.decrypt("B2151C69DF29410380D1D2815EC103D5AD042DC0FF9DF0CC7F8A10003687AA6459C6886F1E0600A843E5379E2CAE04C6", "AES_KEY_PLACEHOLDER");
        } else if (flag.equals("8")) {
            useUrl = AesUtils.decrypt("075B06E0A17CF58AE3DD3F1629ED97CD1041FD72AFF9E86167AE0F0B1106F9CD1D920E5E48E0E4E70DBD5D802A242FD3", "AES_KEY_PLACEHOLDER");
        } else {
            useUrl = AesUtils.decrypt("B215607C387C8285C4657281644F4E4DF5315CD863ED728ACFF226A3D94BA28C8866ABE9283C6A33FD8D04CC8798FF69", "AES_KEY_PLACEHOLDER");
        }
        // Each decrypt call above runs even when flag is a full URL; its result is used only when
        // flag is not one.
        if (!flag.startsWith("http")) {
            flag = useUrl;
        }
        PluginLogger.detail( "the dynamic text domain: " + flag);
        return flag;
    }

    /**
     * 删除路径下的所有文件
     */
    public static boolean deleteDirectory(File dir) {
        // Deletes depth-first with an explicit stack instead of recursion. A directory stays on
        // the stack until everything below it has been removed.
        Stack<File> stack = new Stack<>();
        stack.push(dir);
        while (stack.size() > 0) {
            // The top entry is peeked, not popped, so a directory that just pushed subdirectories
            // is listed again once they are gone.
            File tempDirectory = stack.peek();
            File[] files = tempDirectory.listFiles();
            if (files != null) {
                for (File temp : files) {
                    if (temp.isFile()) {
                        if (!temp.delete()) {
                            return false;
                        }
                    } else {
                        stack.push(temp);
                    }
                }
            }
            // The top entry is still this directory only when no subdirectory was pushed, so it is
            // now empty and can be deleted. Example: A holds file f and subdir B, which holds g.
            // Pass 1 deletes f and pushes B; pass 2 deletes g, then B, and pops B; pass 3 deletes
            // A.
            if (tempDirectory == stack.peek()) {
                if (!tempDirectory.delete()) {
                    // The first failed delete returns false and leaves the rest in place; a
                    // directory that does not exist also gives false, because its delete fails.
                    return false;
                } else {
                    stack.pop();
                }
            }
        }
        return true;
    }

}
