/*
 * Creates AlertFeedViewModel instances from six providers: the Application, the alert repository,
 * a connectivity monitor, device preferences, the live alert feed and the region repository. The
 * constructor and create only store the providers; get resolves all six and hands them to
 * newInstance, which calls the view model constructor. Each get call repeats those lookups, so
 * each call builds a new view model from whatever the providers return at that moment.
 */
package ma.inar.app.ui.screens.alerts;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.ConnectivityMonitor;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.AlertRepository;
import ma.inar.app.domain.repository.RegionRepository;
import ma.inar.app.service.LiveAlertFeed;

public final class AlertFeedViewModel_Factory implements Factory<AlertFeedViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<AlertRepository> alertRepositoryProvider;

  private final Provider<ConnectivityMonitor> connectivityMonitorProvider;

  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<LiveAlertFeed> liveFeedProvider;

  private final Provider<RegionRepository> regionRepositoryProvider;

  /**
   * Provider order here, in create and in newInstance must stay aligned; no provider is touched
   * during construction.
   */
  public AlertFeedViewModel_Factory(Provider<Application> applicationProvider,
      Provider<AlertRepository> alertRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<DevicePreferences> prefsProvider, Provider<LiveAlertFeed> liveFeedProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.alertRepositoryProvider = alertRepositoryProvider;
    this.connectivityMonitorProvider = connectivityMonitorProvider;
    this.prefsProvider = prefsProvider;
    this.liveFeedProvider = liveFeedProvider;
    this.regionRepositoryProvider = regionRepositoryProvider;
  }

  /**
   * Java evaluates the six get calls left to right, so the Application is resolved first and the
   * region repository last; an exception from any one stops construction before the view model
   * exists.
   */
  @Override
  public AlertFeedViewModel get() {
    return newInstance(applicationProvider.get(), alertRepositoryProvider.get(), connectivityMonitorProvider.get(), prefsProvider.get(), liveFeedProvider.get(), regionRepositoryProvider.get());
  }

  public static AlertFeedViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<AlertRepository> alertRepositoryProvider,
      Provider<ConnectivityMonitor> connectivityMonitorProvider,
      Provider<DevicePreferences> prefsProvider, Provider<LiveAlertFeed> liveFeedProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    return new AlertFeedViewModel_Factory(applicationProvider, alertRepositoryProvider, connectivityMonitorProvider, prefsProvider, liveFeedProvider, regionRepositoryProvider);
  }

  /**
   * Static path that skips providers entirely, for callers already holding all six values; the
   * arguments go to the constructor in the same order.
   */
  public static AlertFeedViewModel newInstance(Application application,
      AlertRepository alertRepository, ConnectivityMonitor connectivityMonitor,
      DevicePreferences prefs, LiveAlertFeed liveFeed, RegionRepository regionRepository) {
    return new AlertFeedViewModel(application, alertRepository, connectivityMonitor, prefs, liveFeed, regionRepository);
  }
}
