/*
 * Delivers posted objects to observers grouped by channel name, and every delivery ends on the
 * main thread. post queues an EventTask; one daemon HandOutExecutor thread takes the tasks in
 * order, looks up the channel's observer list and sends one message per live observer to
 * MainHandler, which calls onEvent on the main looper. Observers are held through SoftReference,
 * or through StrongReference when registered with soft false, and cleared entries are pruned
 * during registration, unregistration and dispatch. The "once" channel drops each observer after
 * one dispatch, and destroy stops the thread and empties every channel.
 */
package com.netease.ntunisdk.core.bus;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.netease.ntunisdk.core.logs.LoggingCore;

import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class EventBus {

    /**
     * Maps each channel name to its observer list. The lists are CopyOnWriteArrayList, so the
     * loops below can remove entries while iterating a snapshot without a
     * ConcurrentModificationException.
     */
    private final Map<String, List<Reference<Observer>>> observers = new ConcurrentHashMap<>();
    /**
     * The garbage collector enqueues soft entries here once their observer is reclaimed. post
     * drains this queue only to log those entries; the list entries themselves are pruned in other
     * methods.
     */
    private final ReferenceQueue<Observer> observerQueue = new ReferenceQueue<>();

    private static EventBus instance;
    /**
     * The field is static but assigned in the constructor, which runs once through getInstance. It
     * is bound to the main looper, so every onEvent call runs there.
     */
    private static MainHandler mainHandler;
    private HandOutExecutor executor;

    private EventBus() {
        mainHandler = new MainHandler(Looper.getMainLooper());
    }

    private static void printObservers() {
        LoggingCore.detail("EventBus printObservers");
        LoggingCore.detail("EventBus printObservers ignore");
    }


    /**
     * Creates the executor lazily under the bus's monitor. Creating it does not start the thread;
     * the first post does.
     */
    private HandOutExecutor getExecutor() {
        if (executor == null) {
            synchronized (this) {
                if (executor == null) {
                    executor = new HandOutExecutor();
                }
            }
        }
        return executor;
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) {
                    instance = new EventBus();
                }
            }
        }
        return instance;
    }

    /**
     * Interrupting wakes the thread from take, and it then marks itself stopped; nulling the queue
     * also ends the loop on its next pass. Clearing the map removes every channel, strong
     * registrations included. Because the executor field is nulled, a later post builds and starts
     * a fresh thread.
     */
    public void destroy() {
        if (null != executor) {
            LoggingCore.detail("EventBus HandOutExecutor destroy");
            executor.stopped = true;
            executor.started = false;
            executor.interrupt();
            if (null != executor.queue) {
                executor.queue.clear();
                executor.queue = null;
            }
            executor = null;
        }
        if (null != observers) {
            observers.clear();
        }
    }

    public void post(Object data) {
        post("default", data);
    }

    /**
     * A null or empty name becomes "default". The event is only queued here, so this returns
     * before any observer runs, and one executor delivers events in the order they were posted.
     */
    public void post(String name, Object data) {
        while (true) {
            SoftReference ref = (SoftReference) observerQueue.poll();
            if (null == ref) break; // empty
            LoggingCore.detail("EventBus clearObserverCache: " + ref.get());
        }
        String p_name = TextUtils.isEmpty(name) ? "default" : name;
        HandOutExecutor executor = getExecutor();
        EventTask event = new EventTask(p_name, data);
        // Starts the thread on the first post. The second check under the executor's monitor keeps
        // two concurrent first posts from both calling start, and the stopped flag keeps a stopped
        // executor from being started again.
        if (!executor.started) {
            synchronized (executor) {
                if (!executor.started && !executor.stopped) {
                    executor.started = true;
                    executor.start();
                }
            }
        }
        LoggingCore.detail("EventBus HandOutExecutor offer: " + event);
        // If add fails, for example because destroy has already cleared and nulled the queue, the
        // exception is logged and the event is dropped.
        try {
            executor.queue.add(event);
        } catch (Exception e) {
            LoggingCore.logStacktrace(e);
        }
    }

    public void registerObserver(Observer observer) {
        registerObserver("default", observer);
    }

    public void registerObserver(String name, Observer observer) {
        registerObserver(name, observer, true);
    }

    /**
     * Registering the same instance again is ignored, compared by identity: register observer A
     * twice and the list holds one entry, so a later post calls A.onEvent once. The first
     * registration's reference kind is kept, because a duplicate does not replace it.
     */
    public void registerObserver(String name, Observer observer, boolean soft) {
        if (null == observer) {
            return;
        }
        LoggingCore.detail("EventBus registerObserver: " + name + " " + observer);
        List<Reference<Observer>> set = observers.get(name);
        if (null == set) {
            set = new CopyOnWriteArrayList<>();
            observers.put(name, set);
        }

        boolean find = false;
        for (Reference<Observer> ref : set) {
            // Cleared entries are pruned during the scan; the snapshot iterator allows removal
            // inside the loop.
            if (null == ref.get()) {
                set.remove(ref);
                continue;
            }
            if (ref.get() == observer) {
                find = true;
            }
        }

        if (!find) {
            // Soft entries join observerQueue, so post can log them once they are cleared. A
            // StrongReference keeps the observer reachable until it is unregistered or destroy
            // runs.
            set.add(soft ? new SoftReference<>(observer, observerQueue) : new StrongReference<>(observer));
        }
        printObservers();
    }

    /**
     * These observers receive only posts made with the name "once", and each is removed after its
     * first dispatch.
     */
    public void registerOnceObserver(Observer observer) {
        registerObserver("once", observer);
    }

    public void unregisterObserver(Observer observer) {
        unregisterObserver("default", observer);
    }

    /**
     * Drops the whole channel and every observer in it; a null or empty name maps to "default".
     */
    public void unregisterObserver(String name) {
        LoggingCore.detail("EventBus unregisterObserver: " + name);
        String p_name = TextUtils.isEmpty(name) ? "default" : name;
        observers.remove(p_name);
    }

    public void unregisterObserver(String name, Observer observer) {
        if (null == observer) {
            return;
        }
        LoggingCore.detail("EventBus unregisterObserver: " + name + " " + observer);
        String p_name = TextUtils.isEmpty(name) ? "default" : name;
        List<Reference<Observer>> set = observers.get(p_name);
        if (null == set) {
            return;
        }
        for (Reference<Observer> ref : set) {
            // Removes the matching observer by identity and also any cleared entries met along the
            // way. If the observer is not registered on this channel, only that pruning happens.
            if (null == ref.get() || ref.get() == observer) {
                set.remove(ref);
            }
        }
        printObservers();
    }

    /**
     * The single consumer thread. stopped and started are volatile because post and destroy set
     * them from other threads, and daemon status keeps the thread from holding the process alive.
     */
    final class HandOutExecutor extends Thread {

        volatile boolean stopped = false;

        volatile boolean started = false;

        volatile BlockingQueue<EventTask> queue;

        public HandOutExecutor() {
            LoggingCore.detail("EventBus HandOutExecutor new");
            setDaemon(true);
            this.queue = new LinkedBlockingQueue<>();
        }

        @Override
        public final void run() {
            while (!stopped) {
                try {
                    // The queue is read into a local because destroy may null the field; a null
                    // queue ends the loop.
                    BlockingQueue<EventTask> pending = queue;
                    if (null == pending) {
                        break;
                    }
                    // Blocks until an event arrives; an interrupt from destroy arrives here as an
                    // InterruptedException.
                    EventTask event = pending.take();
                    LoggingCore.detail("EventBus HandOutExecutor handOut: " + event);
                    printObservers();

                    String name = event.name;
                    CopyOnWriteArrayList<Reference<Observer>> set = (CopyOnWriteArrayList<Reference<Observer>>) observers.get(name);
                    // An event for a channel with no observer list is discarded, not kept for
                    // later registrations.
                    if (null == set) {
                        continue;
                    }
                    // Every entry in the snapshot is removed after the pass, live or cleared. An
                    // observer registered before the post therefore gets exactly this one event;
                    // one registered afterwards waits for a later "once" post.
                    if ("once".equals(name)) {
                        // once-observers are notified a single time and then dropped
                        for (Reference<Observer> ref : set) {
                            if (null != ref.get()) {
                                // Each observer gets its own new task, so setting observer on it
                                // does not change the messages sent to the others.
                                EventTask notify = new EventTask(event);
                                notify.observer = ref.get();
                                try {
                                    // Message code 1 is the only code MainHandler acts on.
                                    mainHandler.obtainMessage(1, notify).sendToTarget();
                                } catch (Exception e) {
                                    LoggingCore.logStacktrace(e);
                                }
                            }
                            set.remove(ref);
                        }
                    }
                    else {
                        for (Reference<Observer> ref : set) {
                            if (null == ref.get()) {
                                set.remove(ref);
                                continue;
                            }
                            EventTask notify = new EventTask(event);
                            notify.observer = ref.get();
                            try {
                                mainHandler.obtainMessage(1, notify).sendToTarget();
                            } catch (Exception e) {
                                LoggingCore.logStacktrace(e);
                            }
                        }
                    }
                } catch(InterruptedException e){
                    // Interruption ends the loop, and Thread.interrupted clears the thread's
                    // interrupt flag.
                    stopped = true;
                    this.interrupted();
                    LoggingCore.logStacktrace(e);
                }
            }
        }
    }


    static final class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public final void handleMessage(Message msg) {
            // Runs on the main looper; a task that has no observer is skipped.
            if (msg.what == 1) {
                EventTask receive = (EventTask) msg.obj;
                if (null != receive.observer) {
                    LoggingCore.detail("EventBus EventTask onEvent: " + receive.observer + " <- " + receive.data);
                    receive.observer.onEvent(receive.data);
                }
            }
        }
    }

    // Holds its referent strongly while still fitting the SoftReference-based observer lists
    static final class StrongReference<T> extends SoftReference<T> {

        private T referent;

        public StrongReference(T referent) {
            // Passing null to SoftReference leaves nothing for the collector to clear or enqueue.
            // get is overridden to return the held field, so the pruning checks that test get()
            // against null never remove this entry.
            super(null);
            this.referent = referent;
        }

        @Override
        public final T get() {
            return referent;
        }
    }


}
