/*
 * Shows agreement pages in one dialog that cannot be cancelled, keeping a stack whose top is the
 * page on screen. Through EventCallback, a page asks the dialog to open a linked agreement, go
 * back, open a browser or finish. next loads the linked text asynchronously and pushes a new page
 * whose parent key is the current top. back pops down to that parent and rebuilds its view. finish
 * dismisses the dialog and hands only the code to the caller's callback.
 */
package com.netease.ntunisdk.external.protocol.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;

import com.netease.ntunisdk.external.protocol.Callback;
import com.netease.ntunisdk.external.protocol.ProtocolManager;
import com.netease.ntunisdk.external.protocol.Scene;
import com.netease.ntunisdk.external.protocol.data.ProtocolInfo;
import com.netease.ntunisdk.external.protocol.data.ProtocolProp;
import com.netease.ntunisdk.external.protocol.utils.L;

import java.util.ArrayDeque;

import org.json.JSONObject;

/** The agreement dialog: a stack of pages, a linked agreement over the one that links it. */
public class ContentDialog extends Dialog implements EventCallback {
    private static final String TAG = "ContentDialog";

    public static class DialogInfo {
        public float mDensity;
    }

    private final Activity activity;
    private final ProtocolProp prop;
    private final Callback<Integer> onFinish;
    private final DialogInfo info = new DialogInfo();
    private final ArrayDeque<ContentView> pages = new ArrayDeque<>();

    public ContentDialog(Activity activity, ProtocolProp prop, Callback<Integer> onFinish) {
        super(activity);
        this.activity = activity;
        this.prop = prop;
        this.onFinish = onFinish;
        // The screen density is read once here and shared with every page's onCreateView.
        info.mDensity = activity.getResources().getDisplayMetrics().density;
        setCancelable(false);
    }

    public static URLSpan[] links(Spanned text) {
        return text.getSpans(0, text.length(), URLSpan.class);
    }

    /** shows an agreement's page over the current one */
    public void push(ContentView page) {
        pages.push(page);
        setContentView(page.onCreateView(getContext(), info, this));
    }

    @Override
    public void back(String parent) {
        // Pops until the top's key equals parent, but never below the bottom page, so if no page
        // matches, only the first page stays and is shown again; with pages A under B under C and
        // parent equal to A's key, C and B are popped.
        while (pages.size() > 1 && !pages.peek().getKey().equals(parent)) {
            pages.pop();
        }
        ContentView page = pages.peek();
        page.resetParams();
        setContentView(page.onCreateView(getContext(), info, this));
    }

    @Override
    public void finish(int code, JSONObject result) {
        L.d(TAG, "finish " + code + " " + result);
        dismiss();
        onFinish.onFinish(code);
    }

    @Override
    public void next(final Scene scene, final ProtocolInfo protocolInfo, final int viewStyle) {
        final String parent = pages.peek().getKey();
        ProtocolManager.getInstance().loadText(protocolInfo, new Callback<Spanned>() {
            @Override
            public void onFinish(Spanned text) {
                // A null text, or a dialog already dismissed, drops the result, so no page is
                // pushed onto a closed dialog.
                if (text != null && isShowing()) {
                    push(new ContentView(scene, prop, 0, protocolInfo, true, text, links(text), parent, viewStyle));
                }
            }
        });
    }

    @Override
    public void openBrowser(String url) {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (Exception e) {
            L.e(TAG, "no browser for " + url + ": " + e);
        }
    }
}
