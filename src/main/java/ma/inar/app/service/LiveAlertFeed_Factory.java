/*
 * Constructs LiveAlertFeed for Dagger from nine providers that cover the context, the alert data
 * and socket, announcements, preferences, and the device-state helpers. The constructor and create
 * only store the providers, so nothing is resolved until get runs. Each get then reads every
 * provider once and passes the values to newInstance, which calls the LiveAlertFeed constructor.
 * This class caches nothing, so each get yields a separate feed object, built from whatever
 * instances the providers return.
 */
package ma.inar.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.ConnectivityMonitor;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.websocket.AlertWebSocketClient;
import ma.inar.app.domain.repository.AlertRepository;
import ma.inar.app.service.watch.AlarmWatchdog;
import ma.inar.app.service.watch.PowerMonitor;
import ma.inar.app.service.watch.SystemFetchWakeLock;

public final class LiveAlertFeed_Factory implements Factory<LiveAlertFeed> {
  /**
   * Each provider field stands for one constructor dependency of LiveAlertFeed. The fields are
   * kept in the same order as that constructor's parameters.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AlertRepository> alertRepositoryProvider;

  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<AlertWebSocketClient> socketProvider;

  private final Provider<AlertAnnouncements> announcementsProvider;

  private final Provider<ConnectivityMonitor> connectivityProvider;

  private final Provider<PowerMonitor> powerProvider;

  private final Provider<AlarmWatchdog> watchdogProvider;

  private final Provider<SystemFetchWakeLock> wakeLockProvider;

  public LiveAlertFeed_Factory(Provider<Context> contextProvider,
      Provider<AlertRepository> alertRepositoryProvider, Provider<DevicePreferences> prefsProvider,
      Provider<AlertWebSocketClient> socketProvider,
      Provider<AlertAnnouncements> announcementsProvider,
      Provider<ConnectivityMonitor> connectivityProvider, Provider<PowerMonitor> powerProvider,
      Provider<AlarmWatchdog> watchdogProvider, Provider<SystemFetchWakeLock> wakeLockProvider) {
    this.contextProvider = contextProvider;
    this.alertRepositoryProvider = alertRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.socketProvider = socketProvider;
    this.announcementsProvider = announcementsProvider;
    this.connectivityProvider = connectivityProvider;
    this.powerProvider = powerProvider;
    this.watchdogProvider = watchdogProvider;
    this.wakeLockProvider = wakeLockProvider;
  }

  @Override
  public LiveAlertFeed get() {
    // The providers are read left to right in constructor order. If any provider throws, the
    // providers after it are never read and no feed is built.
    return newInstance(contextProvider.get(), alertRepositoryProvider.get(), prefsProvider.get(), socketProvider.get(), announcementsProvider.get(), connectivityProvider.get(), powerProvider.get(), watchdogProvider.get(), wakeLockProvider.get());
  }

  /**
   * Does the same as the constructor, but is reached through a static method.
   */
  public static LiveAlertFeed_Factory create(Provider<Context> contextProvider,
      Provider<AlertRepository> alertRepositoryProvider, Provider<DevicePreferences> prefsProvider,
      Provider<AlertWebSocketClient> socketProvider,
      Provider<AlertAnnouncements> announcementsProvider,
      Provider<ConnectivityMonitor> connectivityProvider, Provider<PowerMonitor> powerProvider,
      Provider<AlarmWatchdog> watchdogProvider, Provider<SystemFetchWakeLock> wakeLockProvider) {
    return new LiveAlertFeed_Factory(contextProvider, alertRepositoryProvider, prefsProvider, socketProvider, announcementsProvider, connectivityProvider, powerProvider, watchdogProvider, wakeLockProvider);
  }

  /**
   * The parameters mirror the LiveAlertFeed constructor. All nine types differ, so passing
   * arguments in the wrong order fails to compile rather than swapping values silently.
   */
  public static LiveAlertFeed newInstance(Context context, AlertRepository alertRepository,
      DevicePreferences prefs, AlertWebSocketClient socket, AlertAnnouncements announcements,
      ConnectivityMonitor connectivity, PowerMonitor power, AlarmWatchdog watchdog,
      SystemFetchWakeLock wakeLock) {
    return new LiveAlertFeed(context, alertRepository, prefs, socket, announcements, connectivity, power, watchdog, wakeLock);
  }
}
