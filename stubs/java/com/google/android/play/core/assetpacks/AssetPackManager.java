/*
 * Stand-in for Play Core's asset delivery (Google Play can't be had): a pack is there when its folder is in the
 * app's files under assetpacks/<pack>/assets; nothing is downloaded.
 */
package com.google.android.play.core.assetpacks;

import android.content.Context;

import java.io.File;

public class AssetPackManager {
    private final Context context;

    AssetPackManager(Context context) {
        this.context = context;
    }

    public AssetPackLocation getPackLocation(String packName) {
        File assets = new File(context.getFilesDir(), "assetpacks/" + packName + "/assets");
        return assets.isDirectory() ? new AssetPackLocation(assets.getAbsolutePath()) : null;
    }
}
