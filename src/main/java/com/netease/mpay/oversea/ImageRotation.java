/*
 * Reads a photo's EXIF orientation tag, from bytes or from a file, and turns it into the number of
 * degrees the image must be rotated.
 */
package com.netease.mpay.oversea;

import android.media.ExifInterface;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;

/** The rotation a photo's EXIF orientation asks for, in degrees (0 when it has none). */
public class ImageRotation {
    public static int readDegree(byte[] data) {
        try {
            return toDegree(new ExifInterface(new ByteArrayInputStream(data)));
        } catch (IOException e) {
            // A stream that can't be read counts as no rotation.
            return 0;
        }
    }

    public static int readDegreeFromFile(File file) {
        try {
            return toDegree(new ExifInterface(file.getAbsolutePath()));
        } catch (IOException e) {
            return 0;
        }
    }

    private static int toDegree(ExifInterface exif) {
        // A missing tag reads as ORIENTATION_NORMAL. Only the three pure rotations map to degrees,
        // so flipped or transposed orientations also give 0.
        switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }
}
