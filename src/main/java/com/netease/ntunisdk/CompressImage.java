/*
 * Shrinks an image file so that its JPEG encoding aims for at or under limitSize bytes, then
 * reports the written file through the caller's Handler. handle picks the output path and starts a
 * worker thread. preCompress encodes the full-size bitmap at quality 50 and, by the code it
 * returns, either saves that stream, raises JPEG quality through compressOnlyBaseQuality, or hands
 * off to compressImage, which binary-searches a downscale factor through binarySearchBase. Every
 * scale-based encoding goes through compressImageImpl, which counts attempts. start and
 * compressCount are per-instance fields reset during each run, so one instance tracks one
 * compression at a time.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CompressImage {

    // 压缩成功标识
    public static final int COMPRESSED_TEG = 101;

    private final static String TAG = "CatchScrS/CompressImage";
    /**
     * Receives the result Message; sendMessage posts to it from whichever thread finished.
     */
    private final Handler mHandler;

    // 统计压缩次数
    public int compressCount;
    /**
     * Target in bytes, compared against the in-memory encoded size rather than the saved file.
     */
    private final int limitSize;

    /**
     * Time of the latest handle call, used only for the elapsed time logged on success.
     */
    private long start;

    public CompressImage(int limitSize, Handler handler) {
        this.limitSize = limitSize;
        this.mHandler = handler;
    }

    public void handle(final Context context, final String path) {
        try {
            UniSdkUtils.d(TAG, "handle -> " + path);
            start = System.currentTimeMillis();
            final File fileAsOriginal = new File(path);
            String externalPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data";
            UniSdkUtils.d(TAG, "handle -> externalPath: " + externalPath);
            String temp;
            // Sources already under external Android/data are overwritten in place. Any other
            // source is written under the app's external files directory with the same file name.
            if (path.startsWith(externalPath)) {
                temp = path;
            } else {
                String key = fileAsOriginal.getName();
                File fileCompressed = new File(context.getExternalFilesDir(null), key);
                temp = fileCompressed.getAbsolutePath();
            }
            final String desPath = temp;
            UniSdkUtils.d(TAG, "handle -> desPath: " + desPath);
            // A missing source fails at once on the calling thread, before any worker starts.
            if (!fileAsOriginal.exists()) {
                sendMessage(null);
                return;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // An undecodable file gives a null bitmap, which makes compressImageImpl
                        // return null and preCompress report -1.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // 预压缩：先压缩底线，再压缩质量
                        Object[] objs = preCompress(bitmap);
                        int typeCompress = (int) objs[0];
                        if (typeCompress == -1) {
                            sendMessage(null);
                        } else if (typeCompress == 0 || typeCompress == 1) {
                            ByteArrayOutputStream outputStream = (ByteArrayOutputStream) objs[1];
                            String byteArr = saveCompressedImage(outputStream, desPath);
                            sendMessage(byteArr);
                        } else if (typeCompress == 2) {
                            // Type 2 decodes the file again inside compressImage, which sends its
                            // own message.
                            compressImage(path, desPath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (Exception e) {
            e.printStackTrace();
            sendMessage(null);
        }
    }

    private void sendMessage(String byteArr) {
        Message msg = Message.obtain();
        if (byteArr != null) {
            // 成功消息
            msg.what = 2;
            msg.obj = byteArr;
            // 当前需要压缩，故使用arg区分
            msg.arg1 = COMPRESSED_TEG;

            UniSdkUtils.d(TAG, "sendMessage -> path: " + byteArr);
            // The logged size is read back from the file at the returned path.
            long length = new File(byteArr).length();
            long currentTimeMillis = System.currentTimeMillis();
            UniSdkUtils.d(TAG, "compressedImageSize -> " + length + " ; compressCount -> " + compressCount + " ; time cost -> " + (currentTimeMillis - start));

        } else {
            // 错误消息
            msg.what = -1;
            msg.obj = "failed to compress image";
        }
        mHandler.sendMessage(msg);
    }

    /**
     * Returns path after a successful write, or null when there is no stream or writing fails;
     * sendMessage turns null into the error message.
     */
    private String saveCompressedImage(ByteArrayOutputStream outputStream, String path) {
        String resPath = null;
        if (outputStream != null) {
            try {
                File file = new File(path);
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                fileOutputStream.write(outputStream.toByteArray());
                fileOutputStream.flush();
                fileOutputStream.close();
                return path;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return resPath;
    }

    /**
     * 预压缩：先压缩底线，再压缩质量
     *
     * @param bitmap
     * @return <p>
     * 0：已经等于目标大小，直接返回  <br />
     * -1：出异常，需主动抛异常弹框 <br />
     * 1：压缩底线后 小于目标文件，再压缩质量后返回 <br />
     * 2：压缩底线后 大于目标文件 <br />
     */
    private Object[] preCompress(Bitmap bitmap) throws IOException {
        UniSdkUtils.d(TAG, "preCompress -> ");
        Object[] res;
        // 压缩底线
        ByteArrayOutputStream outputStream = compressImageImpl(bitmap, 1);
        // Null means the full-size, quality-50 encode failed. Otherwise its byte size against
        // limitSize picks the route.
        if (outputStream != null) {
            UniSdkUtils.d(TAG, "preCompress -> outputStream.size(): " + outputStream.size());
            // 0：已经等于目标大小，直接返回
            if (outputStream.size() == limitSize) {
                res = new Object[]{0, outputStream};
                return res;
            } else if (outputStream.size() < limitSize) {
                // 1：小于目标文件，再压缩质量
                outputStream = compressOnlyBaseQuality(bitmap, outputStream);
                res = new Object[]{1, outputStream};
            } else {
                // 2：压缩底线后 大于目标文件
                res = new Object[]{2, null};
            }
        } else {
            // -1：出异常，弹框
            res = new Object[]{-1, null};
        }
        return res;
    }

    // 仅压缩质量，不考虑压缩底线
    private ByteArrayOutputStream compressOnlyBaseQuality(Bitmap bitmap, ByteArrayOutputStream outputStream) throws IOException {
        UniSdkUtils.d(TAG, "compressOnlyBaseQuality -> ");
        compressCount = 0;
        // 二分查找最接近目标大小的质量
        int i = 6, j = 10;
        // Binary search over JPEG qualities 60 to 100 in steps of 10, keeping the highest one
        // whose output stays below limitSize. For example, 80 under the limit and then 90 over it
        // ends with the 80 stream. If even 60 is too large, the quality-50 stream passed in is
        // returned.
        while (i <= j) {
            compressCount++;
            int perCompress = (i + j) / 2;
            ByteArrayOutputStream tempStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, perCompress * 10, tempStream);
            if (tempStream.size() < limitSize) {
                outputStream = tempStream;
                i = perCompress + 1;
            } else if (tempStream.size() == limitSize) {
                outputStream = tempStream;
                break;
            } else {
                j = perCompress - 1;
            }
        }
        return outputStream;
    }

    private void compressImage(String path, String desPath) {
        UniSdkUtils.d(TAG, "compressImage -> " + path);
        float beforeV = 0;
        ByteArrayOutputStream outputStream = null;
        String byteArr = null;
        try {
            compressCount = 0;
            Bitmap bitmap = BitmapFactory.decodeFile(path);

            // 二分法压缩
            float v = 1;
            int iteration_n = 2;
            // Two rounds: the first tries scales in tenths (k=0.1), and the second refines from
            // the first round's lower bound in hundredths (k=0.01). An exact byte match in round
            // one stops early.
            for (int i = 1; i <= iteration_n; i++) {
                v = v * 0.1f;
                Object[] objs = binarySearchBase(bitmap, v, beforeV);
                beforeV = (float) objs[0];
                outputStream = (ByteArrayOutputStream) objs[1];
                boolean isSucceed = (boolean) objs[2];
                if (isSucceed || i == iteration_n) {
                    break;
                }
            }
            // The last round's stream is saved. Any thrown exception leaves byteArr null, so an
            // error message is sent.
            byteArr = saveCompressedImage(outputStream, desPath);
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendMessage(byteArr);
    }

    private Object[] binarySearchBase(Bitmap originBitmap, float k, float beforeV) throws Exception {
        UniSdkUtils.d(TAG, "binarySearchBase -> ");
        int iLow = 0, iHigh = 10, iResult = 5;
        ByteArrayOutputStream outputStream = null;
        boolean isSucceed = false;
        // Searches step indexes 0 to 10, trying scale beforeV+index*k and starting at index 5.
        // Over-limit results lower iHigh, under-limit results raise iLow and keep that stream, and
        // an exact match stops. E.g. with k=0.1: 0.5 over, 0.2 under, 0.3 under, 0.4 over leaves
        // iLow=3, so scale 0.3 is returned.
        while (iLow + 1 < iHigh) {
            float v = beforeV + iResult * k;
            ByteArrayOutputStream temp = compressImageImpl(originBitmap, v);
            if (temp != null) {
                // 生成的文件大于预期，向左查找
                UniSdkUtils.d(TAG, "v: " + v + " ; temp_size -> " + temp.size());
                if (limitSize < temp.size()) {
                    iHigh = iResult;
                    iResult = (iLow + iHigh) / 2;
                } else if (limitSize == temp.size()) {
                    isSucceed = true;
                    outputStream = temp;
                    break;
                } else {
                    // 生成的文件小于预期，向右查找
                    iLow = iResult;
                    iResult = (iLow + iHigh) / 2;
                    outputStream = temp;
                }
            } else {
                // A failed encode aborts the search; compressImage catches it and reports failure.
                throw new Exception("failed to compress image");
            }
        }
        // The lower-bound scale is returned as the next round's base. A result of 0, from iLow
        // staying at 0 in round one, is raised to 0.01 so scaling never uses zero.
        float v = beforeV + iLow * k;
        if (v == 0) {
            v = 0.01f;
        }
        // When every tried scale was over the limit, the stream is encoded at the lower-bound
        // scale, which may still exceed limitSize.
        if (outputStream == null) {
            outputStream = compressImageImpl(originBitmap, v);
        }
        return new Object[]{v, outputStream, isSucceed};
    }

    private ByteArrayOutputStream compressImageImpl(Bitmap originBitmap, float v) {
        UniSdkUtils.d(TAG, "compressImageImpl -> ");
        ByteArrayOutputStream baos = null;
        try {
            compressCount++;
            baos = new ByteArrayOutputStream();
            boolean b;
            // Scale 1 encodes the original directly. Any other scale makes a filtered scaled copy,
            // encodes it and recycles only the copy; both paths use quality 50. The method returns
            // null when encoding reports false or throws.
            if (v == 1) {
                b = originBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
            } else {
                Matrix matrix = new Matrix();
                matrix.setScale(v, v);
                Bitmap compressBitmap = Bitmap.createBitmap(originBitmap, 0, 0, originBitmap.getWidth(), originBitmap.getHeight(), matrix, true);
                b = compressBitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos);
                compressBitmap.recycle();
            }
            if (b) {
                return baos;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
