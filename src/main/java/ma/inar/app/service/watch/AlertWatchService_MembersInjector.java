/*
 * Injects two dependencies into an already built AlertWatchService: injectMembers reads one
 * LiveAlertFeed and one DevicePreferences from its providers and writes them straight into the
 * service's liveAlertFeed and prefs fields through the static setters.
 */
package ma.inar.app.service.watch;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.service.LiveAlertFeed;

public final class AlertWatchService_MembersInjector implements MembersInjector<AlertWatchService> {
  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  private final Provider<DevicePreferences> prefsProvider;

  public AlertWatchService_MembersInjector(Provider<LiveAlertFeed> liveAlertFeedProvider,
      Provider<DevicePreferences> prefsProvider) {
    this.liveAlertFeedProvider = liveAlertFeedProvider;
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<AlertWatchService> create(
      Provider<LiveAlertFeed> liveAlertFeedProvider, Provider<DevicePreferences> prefsProvider) {
    return new AlertWatchService_MembersInjector(liveAlertFeedProvider, prefsProvider);
  }

  /**
   * The feed is assigned before the prefs, so if the feed provider throws, prefs keeps its
   * previous value.
   */
  @Override
  public void injectMembers(AlertWatchService instance) {
    injectLiveAlertFeed(instance, liveAlertFeedProvider.get());
    injectPrefs(instance, prefsProvider.get());
  }

  /**
   * Direct field writes require liveAlertFeed and prefs to stay visible to this package, so they
   * cannot be private.
   */
  public static void injectLiveAlertFeed(AlertWatchService instance, LiveAlertFeed liveAlertFeed) {
    instance.liveAlertFeed = liveAlertFeed;
  }

  public static void injectPrefs(AlertWatchService instance, DevicePreferences prefs) {
    instance.prefs = prefs;
  }
}
