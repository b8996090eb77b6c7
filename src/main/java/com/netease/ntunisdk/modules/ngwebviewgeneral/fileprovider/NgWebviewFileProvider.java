/*
 * Adds nothing to androidx FileProvider; it only gives the module a distinct provider class.
 */
package com.netease.ntunisdk.modules.ngwebviewgeneral.fileprovider;

import androidx.core.content.FileProvider;

public class NgWebviewFileProvider extends FileProvider {
}
