/*
 * Supplies an already built WatchdogReceiver with its LiveAlertFeed: injectMembers asks the
 * provider for a feed on every call and stores it in the receiver's liveAlertFeed field.
 */
package ma.inar.app.service.watch;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.service.LiveAlertFeed;

public final class WatchdogReceiver_MembersInjector implements MembersInjector<WatchdogReceiver> {
  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  public WatchdogReceiver_MembersInjector(Provider<LiveAlertFeed> liveAlertFeedProvider) {
    this.liveAlertFeedProvider = liveAlertFeedProvider;
  }

  public static MembersInjector<WatchdogReceiver> create(
      Provider<LiveAlertFeed> liveAlertFeedProvider) {
    return new WatchdogReceiver_MembersInjector(liveAlertFeedProvider);
  }

  @Override
  public void injectMembers(WatchdogReceiver instance) {
    injectLiveAlertFeed(instance, liveAlertFeedProvider.get());
  }

  /**
   * Writes the field directly, so liveAlertFeed must remain non-private and visible from this
   * package.
   */
  public static void injectLiveAlertFeed(WatchdogReceiver instance, LiveAlertFeed liveAlertFeed) {
    instance.liveAlertFeed = liveAlertFeed;
  }
}
