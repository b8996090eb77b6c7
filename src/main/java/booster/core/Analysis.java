/*
 * Analysis is a single shared instance that builds a map of event data and hands it to a
 * caller-supplied callback on one background thread. Each map holds the host package name and the
 * library version, plus any caller pairs. The context is held weakly and replaced on every
 * getInstance call that gets a non-null context. When no context is stored, both the package name
 * and the callback's context fall back to ActivityThread by reflection, so calling getInstance
 * before logEvent is not strictly required.
 */
package booster.core;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import booster.api.BuildConfig;

@Keep
public class Analysis {
  private static final String TAG = "Analysis";
  public static final String EVENT_NAME_CHECK_BOOSTING = "check_boosting";
  public static final String EVENT_NAME_DOWNLOAD_BOOSTER = "download_booster";
  public static final String EVENT_NAME_BOOST = "boost";
  public static final String EVENT_NAME_CHECK_INSTALL = "check_install";
  public static final String EVENT_NAME_CHECK_LAUNCH = "check_launch";

  /**
   * Held weakly so the shared instance does not keep the context from being collected; it is
   * reassigned on every getInstance call that resolves a non-null context.
   */
  private WeakReference<Context> context;
  /**
   * One worker thread, so callbacks run one at a time, in the order logEvent submitted them, off
   * the calling thread.
   */
  private final Executor executor = Executors.newFixedThreadPool(1);

  /**
   * Calls the hidden ActivityThread.currentApplication by reflection. Any failure, such as a
   * missing class or method, is printed and yields null.
   */
  private static Context currentApplication() {
    Context application = null;
    try {
      Class<?> cls = Class.forName("android.app.ActivityThread");
      if (cls != null) {
        Method method = cls.getDeclaredMethod("currentApplication");
        if (method != null) {
          application = (Context) method.invoke(null);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return application;
  }

  /**
   * Prefers the stored context's package name, then asks ActivityThread by reflection, and returns
   * an empty string when both fail.
   */
  private String currentPackageName() {
    try {
      if (context != null && context.get() != null) {
        return context.get().getPackageName();
      }
      Class<?> cls = Class.forName("android.app.ActivityThread");
      if (cls != null) {
        Method method = cls.getDeclaredMethod("currentPackageName");
        if (method != null) {
          return (String) method.invoke(null);
        }
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    return "";
  }

  @Keep
  public interface LogEventCallback {
    /**
     * Triggered every time an event is logged. Subthreads are also possible.
     */
    void onLogEvent(@NonNull Context context, @NonNull String event, @NonNull Map<String, Object> args);
  }

  /**
   * The instance is created on first access to Holder, which the JVM initializes only once.
   */
  private static class Holder {
    static final Analysis INSTANCE = new Analysis();
  }

  @NonNull
  public static Analysis getInstance(@Nullable Context context) {
    // A null argument falls back to the process application; if that also fails, the previously
    // stored context is kept.
    if (context == null) {
      context = currentApplication();
    }
    if (context != null) {
      Holder.INSTANCE.context = new WeakReference<>(context.getApplicationContext());
    }
    return Holder.INSTANCE;
  }

  @SafeVarargs
  public final void logEvent(@Nullable final LogEventCallback callback, @NonNull final String eventName,
      @Nullable Pair<String, ?>... pairs) {
    // The map is built on the calling thread. Caller pairs are put after pkg and version, so a
    // pair keyed pkg or version replaces those values.
    final HashMap<String, Object> map = new HashMap<>();
    map.put("pkg", currentPackageName());
    map.put("version", BuildConfig.VERSION_NAME);
    if (pairs != null && pairs.length > 0) {
      for (Pair<String, ?> pair : pairs) {
        map.put(pair.first, pair.second);
      }
    }
    // Without a callback the task still runs but does nothing. Exceptions from the callback are
    // caught and printed, so the worker thread keeps running.
    executor.execute(() -> {
      if (callback != null) {
        try {
          final Context context;
          if (this.context != null && this.context.get() != null) {
            context = this.context.get();
          } else {
            context = currentApplication();
          }
          // If no context can be found, the event is dropped without notice.
          if (context != null) {
            callback.onLogEvent(context, eventName, map);
          }
        } catch (Throwable e) {
          e.printStackTrace();
        }
      }
    });
  }
}
