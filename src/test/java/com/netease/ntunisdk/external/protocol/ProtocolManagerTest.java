/*
 * Runs the agreement manager against a local file server on the port the app's config names.
 * putList serves the agreement list, with a main agreement, one sub-agreement and the accept
 * button's text, and putText serves each agreement's HTML in Base64; FreshStart then builds the
 * SDK anew. The first test shows the launch agreement over several pages, follows both kinds of
 * link, accepts, relaunches and rejects a newer version; the second opens it for reading and
 * closes it with OK. events records onOpen and onFinish in order.
 */
package com.netease.ntunisdk.external.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.util.Base64;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.TextView;

import com.netease.h75na.R;
import com.netease.h75na.server.FileServer;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.external.protocol.view.ProtocolView;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The user agreement at launch and for reading, from the protocol server's stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // text is measured, so a tap finds the link under it
public class ProtocolManagerTest {
    /**
     * Also the sub-agreement's ProtocolUrl in putList, so a link to it opens that agreement in the
     * dialog; the FAQ address is in no list, so its link goes to the browser.
     */
    private static final String PRIVACY = "https://h75na.example/privacy";
    private static final String FAQ = "https://help.example/faq";
    private final FileServer server = new FileServer();
    /**
     * finish 1 follows an accept, 2 a reject and 0 the OK of a reading view, as the tests check.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void stop() {
        server.stop();
    }

    /**
     * version is the main agreement's VersionId; serving a higher one than the accepted version
     * makes the launch ask again, as 2 then 3 in the first test.
     */
    private void putList(String base, int version) {
        server.put("/protocol.json", ("{\"protocol\":{\"Id\":7,\"VersionId\":" + version + ",\"ProtocolUrl\":\"https://h75na.example/user\","
                + "\"FullTextBase64HttpsUrl\":\"" + base + "/text/7\",\"SubProtocol\":[{\"Id\":8,\"VersionId\":1,\"ProtocolUrl\":\""
                + PRIVACY + "\",\"FullTextBase64HttpsUrl\":\"" + base + "/text/8\"}]},\"i18n\":{\"unisdk_protocol_accept\":\"I agree\"}}")
                .getBytes(StandardCharsets.UTF_8));
    }

    private void putText(String path, String html) {
        // The list's FullTextBase64HttpsUrl entries point at these paths, so the body is the HTML
        // Base64-encoded without line breaks.
        server.put(path, Base64.encode(html.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 200 rounds of an idle and a 25 ms sleep, at least five seconds of sleep in all,
        // before the assertion fails.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    /** taps the text of the current page where the given words are */
    private static void tap(Dialog dialog, String words) {
        ProtocolView page = dialog.findViewById(R.id.uni_p_tv);
        Layout layout = page.getLayout();
        // One character past the start of the words, so the point is inside them; if the words are
        // missing, indexOf gives -1 and the tap falls on the first character.
        int offset = layout.getText().toString().indexOf(words) + 1;
        // 1 pixel right of that character and 1 below its line's top, inside the line's box.
        float x = layout.getPrimaryHorizontal(offset) + 1;
        float y = layout.getLineTop(layout.getLineForOffset(offset)) + 1;
        long now = SystemClock.uptimeMillis();
        // A down then an up at the same point and moment, as a quick tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void launchAgreementIsPagedLinksOpenAndAcceptOrRejectIsReported() throws Exception {
        Activity activity = FreshStart.activity();
        String base = server.start(FreshStart.configPort(Const.PROTOCOL)); // where the app's config names the list
        putList(base, 2);
        StringBuilder terms = new StringBuilder("<p>Read <a href=\"" + PRIVACY + "\">the privacy policy</a> and <a href=\"" + FAQ + "\">the FAQ</a>.</p>");
        // Sixty more paragraphs make the text longer than a page, so the counter cannot read 1/1.
        for (int i = 1; i <= 60; i++) {
            terms.append("<p>Term ").append(i).append(": the game's rules apply to every player.</p>");
        }
        putText("/text/7", terms.toString());
        putText("/text/8", "<p>We keep your account data.</p>");
        FreshStart.sdkMgr(activity);

        ProtocolManager manager = ProtocolManager.getInstance();
        manager.setActivity(activity);
        manager.setCallback(new ProtocolCallback() {
            @Override public void onOpen() { events.add("open"); }
            @Override public void onFinish(int code) { events.add("finish " + code); }
        });
        // Robolectric gives each test new app data, so nothing has been accepted yet.
        assertFalse(manager.hasAcceptLaunchProtocol());
        manager.showProtocolWhenLaunch();
        waitFor(manager::isProtocolShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The button text comes from the list's i18n entry.
        assertEquals("I agree", ((Button) dialog.findViewById(R.id.uni_p_accept_btn)).getText().toString());
        String pages = ((TextView) dialog.findViewById(R.id.uni_p_page_tv)).getText().toString();
        // The counter reads current/total and must start at page 1; the message shows the actual
        // text on failure.
        assertTrue(pages, pages.startsWith("1/") && !pages.equals("1/1"));

        // a link to another site opens the browser; a link to a sub-agreement opens it over this one
        tap(dialog, "the FAQ");
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(FAQ, browser.getDataString());
        // The privacy link opens the sub-agreement over the launch one; its confirm button showing
        // marks that view.
        tap(dialog, "the privacy policy");
        waitFor(() -> dialog.findViewById(R.id.uni_p_confirm_btn).isShown());
        assertTrue(((ProtocolView) dialog.findViewById(R.id.uni_p_tv)).getLayout().getText().toString().contains("account data"));
        // Confirm closes the sub-agreement and adds no event; accept then closes the launch
        // agreement.
        dialog.findViewById(R.id.uni_p_confirm_btn).performClick();
        dialog.findViewById(R.id.uni_p_accept_btn).performClick();
        assertEquals(List.of("open", "finish 1"), events);
        assertFalse(manager.isProtocolShowing());
        assertTrue(manager.hasAcceptLaunchProtocol());

        // the next launch goes on without the dialog; a new version asks again, and a reject is reported
        events.clear();
        // Version 2 is already accepted, so this launch reports finish 1 without an open event.
        manager.showProtocolWhenLaunch();
        waitFor(() -> events.size() == 1);
        assertEquals("finish 1", events.get(0));
        putList(base, 3);
        // Version 3 makes the launch ask again, and reject reports finish 2.
        manager.showProtocolWhenLaunch();
        waitFor(manager::isProtocolShowing);
        ShadowDialog.getLatestDialog().findViewById(R.id.uni_p_reject_btn).performClick();
        assertEquals(List.of("finish 1", "open", "finish 2"), events);
    }

    @Test
    public void theAgreementOpensForReadingAndOkClosesIt() throws Exception {
        Activity activity = FreshStart.activity();
        String base = server.start(FreshStart.configPort(Const.PROTOCOL));
        putList(base, 2);
        putText("/text/7", "<p>The game's rules apply to every player.</p>");
        FreshStart.sdkMgr(activity);
        ProtocolManager manager = ProtocolManager.getInstance();
        // No setActivity here: showProtocol is given the activity.
        manager.setCallback(new ProtocolCallback() {
            @Override public void onOpen() { events.add("open"); }
            @Override public void onFinish(int code) { events.add("finish " + code); }
        });
        manager.showProtocol(activity); // as the login SDK's pages ask for it
        waitFor(manager::isProtocolShowing);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((ProtocolView) dialog.findViewById(R.id.uni_p_tv)).getLayout().getText().toString().contains("rules apply"));
        // OK closes the reading view with code 0, not the accept code.
        dialog.findViewById(R.id.uni_p_confirm_btn).performClick();
        assertEquals(List.of("open", "finish 0"), events);
        assertFalse(manager.isProtocolShowing());
    }
}
