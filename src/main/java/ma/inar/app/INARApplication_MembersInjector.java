/*
 * Fills INARApplication's six injected fields from providers. The constructor, or the equivalent
 * create factory, stores one Provider per field. injectMembers then resolves each provider with
 * get() and passes the value to a static setter that assigns the field directly. Each provider is
 * resolved once per injectMembers call, in a fixed order. The static setters can also be called on
 * their own to set a single field.
 */
package ma.inar.app;

import androidx.hilt.work.HiltWorkerFactory;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.AppConfigRepository;
import ma.inar.app.domain.repository.DeviceRepository;
import ma.inar.app.domain.repository.RegionRepository;
import ma.inar.app.service.LiveAlertFeed;

/**
 * These suppressions silence raw and unchecked type warnings and warnings about Kotlin-internal
 * access from Java.
 */
@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava"
})
public final class INARApplication_MembersInjector implements MembersInjector<INARApplication> {
  // Providers are kept unresolved, so nothing is obtained until injectMembers runs.
  private final Provider<HiltWorkerFactory> workerFactoryProvider;

  private final Provider<AppConfigRepository> appConfigRepositoryProvider;

  private final Provider<RegionRepository> regionRepositoryProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  public INARApplication_MembersInjector(Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<RegionRepository> regionRepositoryProvider, Provider<DevicePreferences> devicePrefsProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<LiveAlertFeed> liveAlertFeedProvider) {
    this.workerFactoryProvider = workerFactoryProvider;
    this.appConfigRepositoryProvider = appConfigRepositoryProvider;
    this.regionRepositoryProvider = regionRepositoryProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.liveAlertFeedProvider = liveAlertFeedProvider;
  }

  public static MembersInjector<INARApplication> create(
      Provider<HiltWorkerFactory> workerFactoryProvider,
      Provider<AppConfigRepository> appConfigRepositoryProvider,
      Provider<RegionRepository> regionRepositoryProvider, Provider<DevicePreferences> devicePrefsProvider,
      Provider<DeviceRepository> deviceRepositoryProvider, Provider<LiveAlertFeed> liveAlertFeedProvider) {
    // Returns a fresh injector on each call; nothing is cached here.
    return new INARApplication_MembersInjector(workerFactoryProvider, appConfigRepositoryProvider, regionRepositoryProvider, devicePrefsProvider, deviceRepositoryProvider, liveAlertFeedProvider);
  }

  // If any get() throws, injection stops at that point and the fields after it in this order stay
  // unassigned.
  @Override
  public void injectMembers(INARApplication instance) {
    injectWorkerFactory(instance, workerFactoryProvider.get());
    injectAppConfigRepository(instance, appConfigRepositoryProvider.get());
    injectRegionRepository(instance, regionRepositoryProvider.get());
    injectDevicePrefs(instance, devicePrefsProvider.get());
    injectDeviceRepository(instance, deviceRepositoryProvider.get());
    injectLiveAlertFeed(instance, liveAlertFeedProvider.get());
  }

  // Assigns the field directly, so INARApplication must keep it non-private; there is no null
  // check here, and a null value is stored as given.
  public static void injectWorkerFactory(INARApplication instance,
      HiltWorkerFactory workerFactory) {
    instance.workerFactory = workerFactory;
  }

  public static void injectAppConfigRepository(INARApplication instance,
      AppConfigRepository appConfigRepository) {
    instance.appConfigRepository = appConfigRepository;
  }

  public static void injectRegionRepository(INARApplication instance,
      RegionRepository regionRepository) {
    instance.regionRepository = regionRepository;
  }

  public static void injectDevicePrefs(INARApplication instance, DevicePreferences devicePrefs) {
    instance.devicePrefs = devicePrefs;
  }

  public static void injectDeviceRepository(INARApplication instance,
      DeviceRepository deviceRepository) {
    instance.deviceRepository = deviceRepository;
  }

  // This is the last setter that injectMembers calls.
  public static void injectLiveAlertFeed(INARApplication instance, LiveAlertFeed liveAlertFeed) {
    instance.liveAlertFeed = liveAlertFeed;
  }
}
