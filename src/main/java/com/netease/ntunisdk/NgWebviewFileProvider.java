/*
 * Adds nothing to the support FileProvider; it only gives it a separate class name.
 */
package com.netease.ntunisdk;

import android.support.v4.content.FileProvider;

public class NgWebviewFileProvider extends FileProvider {
}
