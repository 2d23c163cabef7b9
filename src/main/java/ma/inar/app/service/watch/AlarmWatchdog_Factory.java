/*
 * Builds AlarmWatchdog objects from a Context provider: get pulls the current Context and passes
 * it to newInstance, which calls the constructor, so each get yields a new AlarmWatchdog.
 */
package ma.inar.app.service.watch;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AlarmWatchdog_Factory implements Factory<AlarmWatchdog> {
  private final Provider<Context> contextProvider;

  public AlarmWatchdog_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public AlarmWatchdog get() {
    return newInstance(contextProvider.get());
  }

  /**
   * Only wraps the provider; no Context is read until get runs.
   */
  public static AlarmWatchdog_Factory create(Provider<Context> contextProvider) {
    return new AlarmWatchdog_Factory(contextProvider);
  }

  public static AlarmWatchdog newInstance(Context context) {
    return new AlarmWatchdog(context);
  }
}
