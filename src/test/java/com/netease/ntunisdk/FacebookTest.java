/*
 * Exercises the Facebook channel through the GamerInterface that FreshStart.sdkMgr builds. The
 * listeners set in start collect share results, login codes and extendFunc answers into lists, and
 * each test asserts on those lists. The Facebook classes are driven through static members:
 * ShareDialog.postNext, ShareDialog.lastShown, GraphRequest.setResponse and AccessToken's current
 * token. Results are posted to the main looper, so each test idles it before asserting. The story
 * share downloads in the background, so that test polls instead.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.netease.h75na.server.FileServer;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The Facebook login channel, as the game shares and asks through SdkMgr. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private final List<Boolean> shares = new ArrayList<>();
    private final List<Integer> logins = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private GamerInterface mgr;

    @Before
    public void start() throws Exception {
        Activity activity = FreshStart.activity();
        mgr = FreshStart.sdkMgr(activity);
        mgr.setShareListener(shares::add, 1);
        mgr.setLoginListener(logins::add, 1);
        mgr.setExtendFuncListener(answers::add, 1);
        // Starting with no current token means a test is signed out unless it sets one.
        AccessToken.setCurrentAccessToken(null);
        // FileProvider caches its path roots per authority in a static map, so a root read in an
        // earlier test's folders would still be used without this.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear(); // a new process: the file provider reads this test's folders
    }

    /**
     * A link share; the description ends up in the dialog's quote.
     */
    private static ShareInfo link() {
        ShareInfo share = new ShareInfo();
        share.setShareChannel(108);
        share.setType("TYPE_LINK");
        share.setLink("https://example.com/event");
        share.setDesc("Join me");
        return share;
    }

    @Test
    public void sharesALinkThroughTheShareDialog() {
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "100", Set.of("public_profile")));
        // postNext makes the next dialog report success; the second share has no such call, so the
        // list comes out [true, false].
        ShareDialog.postNext();
        mgr.ntShare(link());
        mgr.ntShare(link()); // this time the user closes the dialog
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(true, false), shares);
        // lastShown holds the content of the dialog shown last, which is the second share.
        ShareLinkContent shown = (ShareLinkContent) ShareDialog.lastShown;
        assertEquals("https://example.com/event", shown.contentUrl.toString());
        assertEquals("Join me", shown.quote);
    }

    @Test
    public void aLinkSentThroughMessengerIsAnswered() {
        android.content.pm.PackageInfo messenger = new android.content.pm.PackageInfo();
        messenger.packageName = "com.facebook.orca";
        // Installing a package with Messenger's name makes the app look present, so share channel
        // 115 gets as far as Messenger's dialog.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);
        ShareInfo share = link();
        share.setShareChannel(115);
        mgr.ntShare(share); // the user closes Messenger's dialog
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(false), shares);
    }

    @Test
    public void sharesALocalPhotoAndAVideo() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "100", Set.of("public_profile")));
        // The files go in the cache folder because the provider exposes it under cache/, as the
        // expected content URIs show.
        java.io.File photo = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "base.png");
        java.io.File clip = new java.io.File(RuntimeEnvironment.getApplication().getCacheDir(), "raid.mp4");
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        java.nio.file.Files.write(clip.toPath(), new byte[]{2});
        ShareInfo picture = new ShareInfo();
        picture.setShareChannel(108);
        picture.setType("TYPE_IMAGE");
        picture.setImage(photo.getPath());
        picture.setDesc("My base");
        ShareDialog.postNext();
        mgr.ntShare(picture);
        ShadowLooper.idleMainLooper();
        // A local image path is shared as a content URI from the app's file provider, not as a
        // file path.
        SharePhoto shown = ((SharePhotoContent) ShareDialog.lastShown).photos.get(0);
        assertEquals("content://com.netease.h75na.fb.fileprovider/cache/base.png", shown.imageUrl.toString());
        assertEquals("My base", shown.caption);

        ShareInfo video = new ShareInfo();
        video.setShareChannel(108);
        video.setType("TYPE_VIDEO");
        video.setVideoUrl(clip.getPath());
        video.setTitle("Raid");
        ShareDialog.postNext();
        mgr.ntShare(video);
        ShadowLooper.idleMainLooper();
        ShareVideoContent shownVideo = (ShareVideoContent) ShareDialog.lastShown;
        assertEquals("content://com.netease.h75na.fb.fileprovider/cache/raid.mp4", shownVideo.video.localUrl.toString());
        assertEquals("Raid", shownVideo.title);
        // Both shares had postNext called, so both report true.
        assertEquals(List.of(true, true), shares);
    }

    @Test
    public void sharesADownloadedImageToAnInstagramStory() throws Exception {
        FileServer images = new FileServer();
        String base = images.start();
        try {
            java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
            // An 8x8 PNG written with ImageIO gives the share a decodable image to download.
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
            images.put("/story.png", png.toByteArray());
            ShareInfo story = new ShareInfo();
            story.setShareChannel(307);
            story.setType("TYPE_IMAGE");
            story.setImage(base + "/story.png");
            mgr.ntShare(story);
            Intent started = null;
            // The download runs off the main thread, so the loop idles and checks up to 100 times
            // with 50 ms sleeps, about 5 seconds.
            for (int i = 0; i < 100 && started == null; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper();
                started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            // The downloaded image is passed to Instagram's story intent as a content URI from the
            // same file provider.
            assertEquals("com.instagram.share.ADD_TO_STORY", started.getAction());
            assertEquals("content", started.getData().getScheme());
            assertEquals("com.netease.h75na.fb.fileprovider", started.getData().getAuthority());
        } finally {
            images.stop();
        }
    }

    @Test
    public void asksASignedOutUserToLogInFirst() {
        mgr.ntShare(link()); // the stand-in's user cancels the login
        ShadowLooper.idleMainLooper();
        // With no current token, the share asks for a login first; that login reports 1 and no
        // share result is sent.
        assertEquals(List.of(1), logins);
        assertTrue(shares.isEmpty());
    }

    @Test
    public void answersFriendsAndStreamTitle() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("t1", "100", Set.of("public_profile", "user_friends")));
        // The Graph call for /me/friends is answered with one friend, whose name comes back as
        // nickname in the results array.
        GraphRequest.setResponse("/me/friends", new JSONObject("{\"data\":[{\"id\":\"7\",\"name\":\"Ann\",\"picture\":{\"data\":{\"url\":\"https://example.com/ann.png\"}}}]}"));
        mgr.ntExtendFunc("{\"channel\":\"facebook\",\"methodId\":\"queryFriendListInGame\"}");
        mgr.ntExtendFunc("{\"methodId\":\"setFBStreamTitle\",\"live_title\":\"Raid night\"}");
        // Both answers are posted, so they reach the list only after the looper runs, in call
        // order.
        ShadowLooper.idleMainLooper();
        JSONArray friends = new JSONObject(answers.get(0)).getJSONArray("results");
        assertEquals("Ann", friends.getJSONObject(0).getString("nickname"));
        assertEquals("Raid night", new JSONObject(answers.get(1)).getString("title"));
    }
}
