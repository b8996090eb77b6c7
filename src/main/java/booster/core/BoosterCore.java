/*
 * Lets a host app work with the app named by BOOSTER_PACKAGE_NAME. It checks that this app is
 * installed, queries its content provider for a game's boosting state, launches it through a view
 * intent to boost a game, and opens a download page. Most string constants are produced by
 * StringConstants.getString when the class loads. checkBoosting(Context, String) blocks, and the
 * callback overload runs it on a new thread. boost falls back to looking up the game id by the
 * host package name through the same provider.
 */
package booster.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import booster.api.BuildConfig;
import booster.api.CheckCallback;
import booster.api.CheckResult;
import booster.api.DownloadScene;

@Keep
public class BoosterCore {
  private static final String URL_PREFIX = "gearup-mobile://";
  private static final String OFFICIAL_SITE = "https://www.site.example";
  private static final String GP_URL = StringConstants.getString(StringConstants.HTTPS___PLAY_GOOGLE_COM_STORE_APPS_DETAILS_ID_);
  private static final String MARKET_SCHEME = StringConstants.getString(StringConstants.MARKET___DETAILS_ID_);
  private static final String VENDING_PACKAGE_NAME = StringConstants.getString(StringConstants.COM_ANDROID_VENDING);
  private static final String BOOSTER_PACKAGE_NAME = BuildConfig.BOOSTER_PACKAGE_NAME;
  private static final String TABLE_COLUMN_NAME = StringConstants.getString(StringConstants.NAME);
  private static final String TABLE_COLUMN_PKG = StringConstants.getString(StringConstants.PKG);
  private static final String TABLE_COLUMN_GID = StringConstants.getString(StringConstants.GID);
  private static final String TABLE_COLUMN_STATE = StringConstants.getString(StringConstants.STATE);
  private static final String STATE_BOOSTING = StringConstants.getString(StringConstants.BOOSTING);
  private static final String SCHEME_HOST = StringConstants.getString(StringConstants.ACCELERATE_GAME);
  private static final String PKG_PATH = StringConstants.getString(StringConstants._PKG_);
  private static final String GID_PATH = StringConstants.getString(StringConstants._GID_);
  private static final String LAUNCH_PACKAGE = StringConstants.getString(StringConstants.LAUNCH_PACKAGE);

  /**
   * The authority is BOOSTER_PACKAGE_NAME plus .sdk.provider; PKG_PATH or GID_PATH and a key are
   * appended to it to build lookup URIs.
   */
  private static final String BOOSTER_PROVIDER_URI = "content://" + BOOSTER_PACKAGE_NAME + ".sdk.provider/games";
  private static final String BOOSTER_LAUNCH_HASH = BuildConfig.BOOSTER_LAUNCH_HASH;

  /**
   * True only when the intent carries an extra keyed by BOOSTER_LAUNCH_HASH.
   */
  public static boolean isLaunchedFrom(@Nullable Intent intent) {
    return intent != null && intent.hasExtra(BOOSTER_LAUNCH_HASH);
  }

  /**
   * Returns NOT_SUPPORTED when the package or its provider is missing. Returns BOOSTING when a
   * matching row's state equals STATE_BOOSTING, NOT_BOOSTING otherwise, and UNKNOWN_ERROR when
   * anything in the query throws. It blocks on a provider query, so use the callback overload from
   * the main thread.
   */
  public static int checkBoosting(@NonNull Context context, @Nullable String gid) {
    if (!isInstalled(context)) {
      return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
    }
    PackageManager pm = context.getPackageManager();
    // With a null package manager the provider check is skipped and the query below decides.
    if (pm != null) {
      ProviderInfo provider = pm.resolveContentProvider(Uri.parse(BOOSTER_PROVIDER_URI).getAuthority(), 0);
      if (provider == null) {
        return CheckResult.CHECK_RESULT_NOT_SUPPORTED;
      }
    }
    String lookupUrl;
    // A null or empty gid looks up rows by the host package name; otherwise rows are looked up by
    // gid.
    if (TextUtils.isEmpty(gid)) {
      lookupUrl = BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName();
    } else {
      lookupUrl = BOOSTER_PROVIDER_URI + GID_PATH + gid;
    }
    try {
      try (Cursor cursor = context.getContentResolver().query(Uri.parse(lookupUrl),
          new String[]{TABLE_COLUMN_NAME, TABLE_COLUMN_GID, TABLE_COLUMN_PKG, TABLE_COLUMN_STATE},
          null, null, null)) {
        // Rows are scanned in order and the first boosting match returns early; try-with-resources
        // still closes the cursor on that return.
        if (cursor != null && cursor.getCount() > 0) {
          if (cursor.moveToFirst()) {
            do {
              // getColumnIndexOrThrow throws if the provider omits a column, and that ends as
              // UNKNOWN_ERROR.
              String game_name = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_NAME));
              String game_id = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
              String game_package = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_PKG));
              String state = cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_STATE));
              // With no gid, the row's package must equal the host package; with a gid, the row's
              // id must equal it. In both cases the state must equal STATE_BOOSTING.
              if (TextUtils.isEmpty(gid) && context.getPackageName().equals(game_package) && STATE_BOOSTING.equals(state)) {
                return CheckResult.CHECK_RESULT_BOOSTING;
              } else {
                if (gid != null && gid.equals(game_id) && STATE_BOOSTING.equals(state)) {
                  return CheckResult.CHECK_RESULT_BOOSTING;
                }
              }
            } while (cursor.moveToNext());
          }
        }
      }
      // Reached for a null or empty cursor, or when no row matched.
      return CheckResult.CHECK_RESULT_NOT_BOOSTING;
    } catch (Throwable e) {
      return CheckResult.CHECK_RESULT_UNKNOWN_ERROR;
    }
  }

  /**
   * Starts a new named thread on every call. The result is posted to the handler when one is
   * given, and otherwise delivered on that worker thread. A null callback still performs the
   * query.
   */
  public static void checkBoosting(@NonNull Context context, @Nullable String gid, @Nullable CheckCallback callback, @Nullable Handler handler) {
    new Thread(() -> {
      int result = checkBoosting(context, gid);
      if (callback != null) {
        if (handler != null) {
          handler.post(() -> callback.onCheckBoosting(result));
        } else {
          callback.onCheckBoosting(result);
        }
      }
    }, "uu_check_boosting").start();
  }

  /**
   * Installed means getPackageInfo finds BOOSTER_PACKAGE_NAME; a NameNotFoundException is printed
   * and gives false.
   */
  public static boolean isInstalled(@Nullable Context context) {
    if (context == null) {
      return false;
    }
    try {
      context.getPackageManager().getPackageInfo(BOOSTER_PACKAGE_NAME, 0);
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      return false;
    }
    return true;
  }

  /**
   * Returns the gid of the first row for the host package, or null for a null context, an empty
   * cursor or any thrown exception.
   */
  private static String gidFromPackageName(@Nullable Context context) {
    if (context == null) {
      return null;
    }
    try {
      try (Cursor cursor = context.getContentResolver().query(Uri.parse(BOOSTER_PROVIDER_URI + PKG_PATH + context.getPackageName()),
          new String[]{TABLE_COLUMN_GID, TABLE_COLUMN_PKG}, null, null, null)) {
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
          return cursor.getString(cursor.getColumnIndexOrThrow(TABLE_COLUMN_GID));
        }
      }
    } catch (Throwable e) {
    }
    return null;
  }

  /**
   * Returns false when the package is missing or no activity resolves the intent. Throws
   * IllegalArgumentException when no gid is given and the provider lookup finds none.
   */
  public static boolean boost(@NonNull Activity activity, @Nullable String gid) {
    if (!isInstalled(activity)) {
      return false;
    }
    if (TextUtils.isEmpty(gid)) {
      gid = gidFromPackageName(activity);
    }
    if (TextUtils.isEmpty(gid)) {
      throw new IllegalArgumentException("gid is empty and lookup failed, make sure you provide a valid gid");
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    // The id becomes a query parameter named by TABLE_COLUMN_GID on URL_PREFIX + SCHEME_HOST, so a
    // gid of 42 is appended as that parameter with value 42.
    Uri uri = Uri.parse(URL_PREFIX + SCHEME_HOST).buildUpon().appendQueryParameter(TABLE_COLUMN_GID, gid).build();
    intent.setData(uri);
    // Limiting the intent to BOOSTER_PACKAGE_NAME keeps other apps that handle the same scheme
    // from receiving it.
    intent.setPackage(BOOSTER_PACKAGE_NAME);
    // NEW_TASK lets the target start in its own task, and CLEAR_TOP brings an existing instance
    // forward instead of stacking a new one on top.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    // Resolving first means startActivity is only reached when a handler exists, avoiding
    // ActivityNotFoundException.
    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
      activity.startActivity(intent);
      return true;
    }
    return false;
  }

  /**
   * GOOGLE_PLAY pins the intent to VENDING_PACKAGE_NAME, CURRENT_CHANNEL lets any app handling
   * MARKET_SCHEME answer, and OFFICIAL_SITE opens that URL. Any other value leaves the intent
   * without data, and the resolve check below then decides the result.
   */
  public static boolean navigateDownload(@NonNull Activity activity, @DownloadScene int scene) {
    if (activity == null) {
      return false;
    }
    Intent intent = new Intent(Intent.ACTION_VIEW);
    if (scene == DownloadScene.GOOGLE_PLAY) {
      intent.setData(Uri.parse(GP_URL + BOOSTER_PACKAGE_NAME));
      intent.setPackage(VENDING_PACKAGE_NAME);
    } else if (scene == DownloadScene.CURRENT_CHANNEL) {
      intent.setData(Uri.parse(MARKET_SCHEME + BOOSTER_PACKAGE_NAME));
    } else if (scene == DownloadScene.OFFICIAL_SITE) {
      intent.setData(Uri.parse(OFFICIAL_SITE));
    }
    // Returns false instead of throwing when nothing on the device can handle the chosen intent.
    if (activity.getPackageManager().resolveActivity(intent, 0) != null) {
      activity.startActivity(intent);
      return true;
    }
    return false;
  }
}
