/*
 * Routes events between pages of one activity. A static SparseArray holds at most one hub per
 * activity hashCode. createEventHub stores a hub and gives it a main-looper handler, getEventHub
 * looks it up, and releaseEventHub clears and removes it. Invokers send events through the hub to
 * receivers, which are tried until one accepts. Each receiver remembers the last sender, so
 * canHandle replies go straight back to it, while onResult broadcasts a result to every registered
 * invoker.
 */
package com.netease.mpay.oversea;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class EventHub {
    /**
     * Invokers are keyed by the listener's hashCode. Receivers are keyed by the listener's class
     * name, so two listeners of the same class replace each other.
     */
    private final ConcurrentHashMap<Integer, PageEvent> invokers = new ConcurrentHashMap<>();
    private final ConcurrentHashMap<String, SecurityVerifyCallback> receivers = new ConcurrentHashMap<>();

    /**
     * Created on the main looper the first time createEventHub runs for this hub.
     */
    private Handler handler;
    /**
     * This registry is shared by all activities; only the synchronized static methods touch it.
     */
    private static final SparseArray<EventHub> hubsByActivity = new SparseArray<>();

    private EventHub() {

    }

    public static synchronized void releaseEventHub(Activity activity) {
        if (activity == null) {
            return;
        }

        int key = Integer.valueOf(activity.hashCode());
        // Both maps are cleared before removal, so a Receiver or Invoker that still holds this hub
        // finds no peers.
        EventHub eventHub = hubsByActivity.get(key);
        if (eventHub != null) {
            eventHub.invokers.clear();
            eventHub.receivers.clear();
        }
        hubsByActivity.remove(key);
    }

    public static synchronized EventHub getEventHub(Activity activity) {
        if (activity == null) {
            return null;
        }

        int key = Integer.valueOf(activity.hashCode());
        EventHub res = hubsByActivity.get(key);
        // A hub made here is returned but not stored in hubsByActivity, so later lookups don't see
        // its registrations. The log tells callers to use createEventHub first.
        if (res == null) {
            res = new EventHub();
            Logger3.logDebug("getEventHub: callback is null, you must call createEventHub!!");
        }

        return res;
    }

    public void unregisterReceiver(ResultFilter<PageEvent> listener) {
        Logger3.logDebug("Event:unRegisterReceiver");
        if (listener == null) {
            return;
        }
        // Removes by class name to match registerReceiver's key, so any instance of the same
        // listener class removes the entry.
        String key = listener.getClass().getName();
        receivers.remove(key);
        Logger3.logDebug("Event:unRegisterReceiver :" + listener.getClass().getName() + ", key:" + key + ",left receiver:" + receivers.keySet().toString());

    }


    public static synchronized EventHub createEventHub(Activity activity) {
        if (activity == null) {
            return null;
        }
        Logger3.logDebug("onCreateEventHub");
        int key = activity.hashCode();
        // Repeated calls for the same activity return the stored hub, and the handler is created
        // only once.
        EventHub res = hubsByActivity.get(key);
        if (res == null) {
            res = new EventHub();
            hubsByActivity.put(key, res);
        }

        if (res.handler == null) {
            res.handler = new Handler(Looper.getMainLooper());
        }

        return res;
    }

    public void unregisterInvoker(ResultFilter<SecurityVerifyCallback> listener) {
        Logger3.logDebug("Event:unRegisterInvoker ");
        if (listener == null) {
            return;
        }
        // Removes by hashCode to match registerInvoker's key.
        int key = listener.hashCode();
        PageEvent invoker = invokers.remove(key);
        Logger3.logDebug("Event:unRegisterInvoker :" + listener.getClass().getName() + ", key:" + key + ",left invoker:" + invokers.keySet().toString());
    }

    public SecurityVerifyCallback registerReceiver(ResultFilter<PageEvent> listener) {
        Logger3.logDebug("Event:registerReceiver");
        // A later registration with the same listener class overwrites the earlier Receiver. The
        // returned Receiver is the callback the caller uses to reply.
        String key = listener.getClass().getName();
        Receiver receiver = new Receiver(this, listener);

        receivers.put(key, receiver);
        Logger3.logDebug("Event:registerReceiver :" + listener.getClass().getName() + ",num:" + receivers.keySet().toString());
        return receiver;
    }

    public void send(final PageEvent sender, final JsonModel event) {
        Logger3.logDebug("Event: eventHub send: receivers:" + String.valueOf(receivers.keySet()));
        // stops at the first receiver that consumes the event
        Set<Map.Entry<String, SecurityVerifyCallback>> set = receivers.entrySet();
        // ConcurrentHashMap does not iterate in insertion order, so when several receivers would
        // accept, which one consumes the event is unspecified. With no receivers the event is
        // dropped.
        Iterator<Map.Entry<String, SecurityVerifyCallback>> it = set.iterator();
        while (it.hasNext()) {
            Map.Entry<String, SecurityVerifyCallback> entry = it.next();
            if (entry.getValue().accept(sender, event)) {
                break;
            }
        }
    }

    /**
     * Delivers the result to every invoker and ignores their return values; Receiver.onResult uses
     * it as a broadcast.
     */
    private void dispatchToInvokers(SecurityVerifyCallback source, JsonModel target) {
        for (Map.Entry<Integer, PageEvent> n : invokers.entrySet()) {
            PageEvent invoker = n.getValue();
            invoker.invokeListener(source, target);
        }
    }

    public PageEvent registerInvoker(ResultFilter<SecurityVerifyCallback> listener) {
        Logger3.logDebug("Event:registerInvoker");
        // A listener with the same hashCode gets its existing Invoker back, so repeated
        // registration creates no duplicate.
        int key = listener.hashCode();
        PageEvent invoker = invokers.get(key);
        if (invoker == null) {
            invoker = new Invoker(this, listener);
            invokers.put(key, invoker);
            Logger3.logDebug("Event:registerInvoker :" + listener.getClass().getName() + ",key:" + key + ",num:" + invokers.keySet().toString());
        }
        return invoker;
    }

    public static class Receiver implements SecurityVerifyCallback {
        /**
         * While paused is true, accept returns false without recording the sender.
         */
        private boolean paused = false;
        public EventHub hub;
        public ResultFilter<PageEvent> listener;
        public PageEvent lastInvoker;

        @Override
        public boolean canHandle(JsonModel m) {
            Logger3.logDebug("Event:Receiver reply, mLastInvoker：" + lastInvoker);
            // Replies go only to the invoker that last sent to this receiver, and only while it is
            // not disposed; otherwise the result is false.
            if (lastInvoker != null && !lastInvoker.isDisposed()) {
                return lastInvoker.invokeListener(this, m);
            }
            return false;
        }

        private Receiver(EventHub hub, ResultFilter<PageEvent> listener) {
            this.hub = hub;
            this.listener = listener;
        }

        @Override
        public boolean accept(PageEvent sender, JsonModel event) {
            Logger3.logDebug("Event:Receiver onReceive:" + event.getType() + ",listener:" + listener.getClass().getName() + ",listener key:" + listener.hashCode() + ", event:" + event.getClass().getName());
            if (!isPaused()) {
                // The sender is recorded before delivery so that a later canHandle reply can reach
                // it.
                lastInvoker = sender;

                return listener.accept(sender, event);
            } else {
                return false;
            }
        }

        public boolean isPaused() {
            return paused;
        }

        @Override
        public void onResult(JsonModel target) {
            hub.dispatchToInvokers(this, target);
        }
    }


    public static class Invoker implements PageEvent {
        public EventHub hub;
        public ResultFilter<SecurityVerifyCallback> listener;
        private boolean disposed = false;

        @Override
        public void send(JsonModel event) {
            Logger3.logDebug("Event:send :" + event.getType() + ",Invoker:" + getClass().getName() + ", event:" + event.getClass().getName());
            // The invoker passes itself as sender so that receivers can reply to it.
            hub.send(this, event);
        }

        private Invoker(EventHub hub, ResultFilter<SecurityVerifyCallback> listener) {
            this.hub = hub;
            this.listener = listener;
        }

        @Override
        public boolean invokeListener(SecurityVerifyCallback sender, JsonModel target) {
            return listener.accept(sender, target);
        }

        @Override
        public boolean isDisposed() {
            return disposed;
        }

        @Override
        public void dispose() {
            // disposed is set first, so a receiver holding this invoker as lastInvoker stops
            // replying. Then the invoker leaves the hub under its listener's hashCode.
            disposed = true;
            hub.unregisterInvoker(listener);
        }
    }
}
