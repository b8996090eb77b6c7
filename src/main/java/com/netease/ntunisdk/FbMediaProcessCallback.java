/*
 * Reports whether a media download or save succeeded, and the file path.
 */
package com.netease.ntunisdk;

public interface FbMediaProcessCallback {

    void done(boolean isSuccessed, String path);
}
