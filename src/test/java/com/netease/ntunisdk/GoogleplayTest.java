/*
 * Checks the google_play pay channel as the game reaches it through the SDK manager, under
 * Robolectric. Before each test a fresh activity and manager are made, order and extend-function
 * callbacks are collected into two lists, and two products are registered with the billing client.
 * Most tests call ntCheckOrder or ntExtendFunc and then idle the main looper, so queued callbacks
 * run before the assertions. The gift-card test instead waits on a local pay server. The
 * paid-order test also reads the channel's purchase file, to show that removing a checked order
 * clears storage as well as memory.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.netease.h75na.server.JfPayServer;
import com.netease.mpay.oversea.MpayProcess;
import com.netease.ntunisdk.base.FreshStart;
import com.netease.ntunisdk.base.GamerInterface;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The google_play pay channel, as the game orders through SdkMgr. */
@RunWith(RobolectricTestRunner.class)
public class GoogleplayTest {
    /**
     * Every OrderInfo handed to the order listener, in arrival order; tests read index 0 as the
     * first finished order and clear the list between phases.
     */
    private final List<OrderInfo> done = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private Activity activity;
    private GamerInterface mgr;

    /**
     * Runs before each test, so each test gets a new manager and listeners and both products, gem1
     * and gem2, are registered again.
     */
    @Before
    public void start() throws Exception {
        activity = FreshStart.activity();
        mgr = FreshStart.sdkMgr(activity);
        mgr.setOrderListener(done::add, 1);
        mgr.setExtendFuncListener(answers::add, 1);
        BillingClient.addProduct(new ProductDetails("gem1", "Gems", "$0.99", 990000, "USD"));
        BillingClient.addProduct(new ProductDetails("gem2", "More gems", "$1.99", 1990000, "USD"));
    }

    /**
     * Routes the order to google_play explicitly, so ntCheckOrder dispatches to that channel
     * rather than to whatever a channel-less order would pick.
     */
    private OrderInfo order(String orderId) {
        OrderInfo order = new OrderInfo("gem1");
        order.setOrderId(orderId);
        order.setOrderChannel("google_play");
        return order;
    }

    /**
     * Reads the list the channel serialised under the activity's files directory; it throws if
     * that file does not exist yet, so call it only after a paid order has been checked.
     */
    @SuppressWarnings("unchecked")
    private List<Object> pendingPurchases() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(activity.getFilesDir(), "SdkGoogleplayPurchaseOrder")))) {
            return (List<Object>) in.readObject();
        }
    }

    @Test
    public void aGiftCardOrderGetsItsNumberFromTheJfPayServerOrFailsCleanly() throws Exception {
        String ask = new JSONObject().put("methodId", "getGiftcardOrder").put("orderInfo", OrderInfo.obj2Json(new OrderInfo("gem1"))).toString();
        JfPayServer jf = new JfPayServer();
        // The server listens on the port the config names under JF_GAS3_URL, which is where the
        // SDK sends its create-order request.
        jf.start(FreshStart.configPort("JF_GAS3_URL"));
        try {
            mgr.ntExtendFunc(ask);
            MpayProcess.await(() -> !done.isEmpty());
        } finally {
            jf.stop();
        }
        assertEquals("sn-1", done.get(0).getOrderId());
        // jf.orders records each request body the server received, so this shows the SDK sent the
        // ordered product id.
        assertEquals("gem1", jf.orders.get(0).getString("productId"));

        done.clear();
        // With the server stopped the request fails, and the order is reported with status 3 and a
        // reason quoting code -1.
        mgr.ntExtendFunc(ask); // the server can't be reached
        MpayProcess.await(() -> !done.isEmpty());
        assertEquals(3, done.get(0).getOrderStatus());
        assertEquals("promo codes createorder fail, code: -1", done.get(0).getOrderErrReason());
    }

    @Test
    public void anUnpaidOrderEndsCancelled() {
        // No payNextPurchase call, so the billing client has nothing to return and the order
        // finishes with status 11.
        mgr.ntCheckOrder(order("o1"));
        ShadowLooper.idleMainLooper();
        assertEquals(1, done.size());
        assertEquals(11, done.get(0).getOrderStatus());
    }

    @Test
    public void aPaidOrderIsConsumedKeptForTheGameAndThenRemoved() throws Exception {
        // Arms the billing client so that the next purchase it is asked about comes back paid.
        BillingClient.payNextPurchase();
        mgr.ntCheckOrder(order("o2"));
        ShadowLooper.idleMainLooper();
        assertEquals(2, done.get(0).getOrderStatus());
        assertEquals("o2", done.get(0).getOrderId());
        assertTrue(BillingClient.owned().isEmpty()); // consumed
        // Consumed at the store, but one record is still kept on disk until the game removes the
        // checked order.
        assertEquals(1, pendingPurchases().size());

        SdkBase googlePlay = mgr.getSdkInstMap().get("google_play");
        assertEquals("o2", googlePlay.getCheckedOrders().get(0).getOrderId());
        // Removal is by order id and is checked twice: in the in-memory list and in the persisted
        // file.
        googlePlay.removeCheckedOrders("o2");
        assertTrue(googlePlay.getCheckedOrders().isEmpty());
        assertEquals(0, pendingPurchases().size());
    }

    @Test
    public void queriesTheStoresProductDetails() throws Exception {
        // Product ids are separated by semicolons, so two ids are expected to give a two-entry
        // result.
        mgr.ntExtendFunc("{\"channel\":\"google_play\",\"methodId\":\"querySkuDetails\",\"itemType\":\"inapp\",\"skus\":\"gem1;gem2\"}");
        ShadowLooper.idleMainLooper();
        JSONObject answer = new JSONObject(answers.get(answers.size() - 1));
        // The result arrives as a JSON array encoded inside a string, hence the second parse.
        JSONArray result = new JSONArray(answer.getString("result"));
        assertEquals(2, result.length());
        assertEquals("$0.99", result.getJSONObject(0).getString("price"));
    }
}
