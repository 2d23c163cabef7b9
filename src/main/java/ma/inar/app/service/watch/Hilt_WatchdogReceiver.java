/*
 * Injects WatchdogReceiver from the application's component on its first broadcast. inject()
 * checks a volatile flag outside a lock and again inside it, so concurrent broadcasts inject only
 * once.
 */
package ma.inar.app.service.watch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.CallSuper;

import dagger.hilt.android.internal.managers.BroadcastReceiverComponentManager;
import dagger.hilt.internal.UnsafeCasts;

/**
 * Base class of WatchdogReceiver. The first onReceive injects the receiver from the application's
 * component; later ones find it injected.
 */
public abstract class Hilt_WatchdogReceiver extends BroadcastReceiver {
  private volatile boolean injected = false;

  private final Object injectedLock = new Object();

  @CallSuper
  @Override
  public void onReceive(Context context, Intent intent) {
    inject(context);
  }

  protected void inject(Context context) {
    if (!injected) {
      synchronized (injectedLock) {
        if (!injected) {
          ((WatchdogReceiver_GeneratedInjector) BroadcastReceiverComponentManager.generatedComponent(context)).injectWatchdogReceiver(UnsafeCasts.<WatchdogReceiver>unsafeCast(this));
          // Set only after injection returns, so an injection that throws is tried again on the
          // next broadcast.
          injected = true;
        }
      }
    }
  }
}
