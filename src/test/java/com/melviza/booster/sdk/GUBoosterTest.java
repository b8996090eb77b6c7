/*
 * Exercises GUBooster's checks against Robolectric's package manager. Every check reports not
 * supported until the booster package is installed. The boosting state is read from a content
 * provider registered under the booster's authority. The store page opens only when some app can
 * resolve the store intent. GamesProvider answers the provider queries with a state each test
 * sets.
 */
package com.melviza.booster.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import booster.api.CheckResult;
import booster.api.DownloadScene;

@RunWith(RobolectricTestRunner.class)
public class GUBoosterTest {
    /**
     * Answers every query with one row of four values: "game", "g1", the URI's last path segment
     * and the current state. The caller's projection must name exactly four columns, or
     * MatrixCursor.addRow throws.
     */
    public static class GamesProvider extends ContentProvider {
        /**
         * It is static so a test can change the answer between checkBoosting calls without holding
         * the provider instance.
         */
        static String state;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(projection);
            String pkg = uri.getLastPathSegment();
            cursor.addRow(new Object[]{"game", "g1", pkg, state});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Registers a bare PackageInfo under the booster's package name, which is enough for the
     * install check to find it.
     */
    private void installBooster() {
        PackageInfo info = new PackageInfo();
        info.packageName = "com.melviza.booster";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void reportsNotSupportedUntilBoosterIsInstalled() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertFalse(GUBooster.isBoosterInstalled(activity));
        // While the booster is not installed, checkBoosting reports NOT_SUPPORTED and boost
        // returns false.
        assertEquals(CheckResult.CHECK_RESULT_NOT_SUPPORTED, GUBooster.checkBoosting(activity, null));
        assertFalse(GUBooster.boost(activity, "g1"));
        installBooster();
        assertTrue(GUBooster.isBoosterInstalled(activity));
        // A plain Intent carries nothing that marks a launch from the booster.
        assertFalse(GUBooster.isLaunchedFromBooster(new Intent()));
    }

    @Test
    public void readsTheBoostingStateFromTheBoosterProvider() {
        installBooster();
        ProviderInfo info = new ProviderInfo();
        info.authority = "com.melviza.booster.sdk.provider";
        info.packageName = "com.melviza.booster";
        info.name = GamesProvider.class.getName();
        // The provider is registered with the package manager and then created, so the authority
        // resolves to a live GamesProvider.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addOrUpdateProvider(info);
        Robolectric.buildContentProvider(GamesProvider.class).create(info);
        Activity activity = Robolectric.setupActivity(Activity.class);

        GamesProvider.state = "boosting";
        assertEquals(CheckResult.CHECK_RESULT_BOOSTING, GUBooster.checkBoosting(activity, null));
        // The same state is reported both with no game id and with "g1".
        assertEquals(CheckResult.CHECK_RESULT_BOOSTING, GUBooster.checkBoosting(activity, "g1"));
        GamesProvider.state = "idle";
        assertEquals(CheckResult.CHECK_RESULT_NOT_BOOSTING, GUBooster.checkBoosting(activity, null));
    }

    @Test
    public void opensTheStorePageOfTheBooster() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        assertFalse(GUBooster.navigateDownloadBooster(activity, DownloadScene.GOOGLE_PLAY));
        Intent store = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.melviza.booster")).setPackage("com.android.vending");
        // A ResolveInfo matched to this exact intent (view action, store URI, store package) makes
        // the intent resolvable.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(store, new android.content.pm.ResolveInfo());

        assertTrue(GUBooster.navigateDownloadBooster(activity, DownloadScene.GOOGLE_PLAY));
        Intent started = shadowOf(activity).getNextStartedActivity();
        // The started activity carries the same URI and the store package.
        assertEquals(store.getData(), started.getData());
        assertEquals("com.android.vending", started.getPackage());
    }
}
