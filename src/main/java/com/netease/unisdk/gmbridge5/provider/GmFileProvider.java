package com.netease.unisdk.gmbridge5.provider;

import androidx.core.content.FileProvider;

/** Shares the GM page's camera photos with the camera app (authority <package>.gmbridge.fileprovider). */
public class GmFileProvider extends FileProvider {
}
