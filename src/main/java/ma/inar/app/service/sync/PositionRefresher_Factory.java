/*
 * Builds a PositionRefresher for Dagger from four providers: the Android context, the API client,
 * device preferences and the live alert feed. The constructor and create only store the providers.
 * Each get reads all four, in constructor order, and passes them to newInstance. Unlike
 * PositionUpdateWorker_Factory, this class takes its Context from a provider, because
 * PositionRefresher needs no call-time arguments and so fits the plain Factory interface.
 */
package ma.inar.app.service.sync;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.INARApi;
import ma.inar.app.service.LiveAlertFeed;

public final class PositionRefresher_Factory implements Factory<PositionRefresher> {
  private final Provider<Context> contextProvider;

  private final Provider<INARApi> apiProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  public PositionRefresher_Factory(Provider<Context> contextProvider, Provider<INARApi> apiProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<LiveAlertFeed> liveAlertFeedProvider) {
    this.contextProvider = contextProvider;
    this.apiProvider = apiProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.liveAlertFeedProvider = liveAlertFeedProvider;
  }

  @Override
  public PositionRefresher get() {
    // Each provider is read once per call and the result is never cached. If one provider throws,
    // the providers after it are not read.
    return newInstance(contextProvider.get(), apiProvider.get(), devicePrefsProvider.get(), liveAlertFeedProvider.get());
  }

  public static PositionRefresher_Factory create(Provider<Context> contextProvider,
      Provider<INARApi> apiProvider, Provider<DevicePreferences> devicePrefsProvider,
      Provider<LiveAlertFeed> liveAlertFeedProvider) {
    return new PositionRefresher_Factory(contextProvider, apiProvider, devicePrefsProvider, liveAlertFeedProvider);
  }

  /**
   * The argument order follows the PositionRefresher constructor. All four types differ, so a
   * wrong order fails to compile.
   */
  public static PositionRefresher newInstance(Context context, INARApi api,
      DevicePreferences devicePrefs, LiveAlertFeed liveAlertFeed) {
    return new PositionRefresher(context, api, devicePrefs, liveAlertFeed);
  }
}
