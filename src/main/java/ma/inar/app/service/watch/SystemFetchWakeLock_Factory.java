/*
 * Builds SystemFetchWakeLock objects from a Context provider: get reads the current Context and
 * passes it to newInstance, which calls the constructor, so each get call yields a new
 * SystemFetchWakeLock.
 */
package ma.inar.app.service.watch;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SystemFetchWakeLock_Factory implements Factory<SystemFetchWakeLock> {
  private final Provider<Context> contextProvider;

  public SystemFetchWakeLock_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public SystemFetchWakeLock get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only stores the provider; no Context is requested until get runs.
   */
  public static SystemFetchWakeLock_Factory create(Provider<Context> contextProvider) {
    return new SystemFetchWakeLock_Factory(contextProvider);
  }

  public static SystemFetchWakeLock newInstance(Context context) {
    return new SystemFetchWakeLock(context);
  }
}
