/*
 * Fills the three injectable fields of an INARFirebaseService that something else has already
 * constructed; this class only receives the instance and never builds it. injectMembers reads one
 * value from each provider, in the order preferences, device repository, announcements. It writes
 * each value into its field through a static helper, and code holding ready values can call those
 * helpers directly.
 */
package ma.inar.app.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.DeviceRepository;

public final class INARFirebaseService_MembersInjector implements MembersInjector<INARFirebaseService> {
  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<DeviceRepository> deviceRepoProvider;

  private final Provider<AlertAnnouncements> announcementsProvider;

  public INARFirebaseService_MembersInjector(Provider<DevicePreferences> prefsProvider,
      Provider<DeviceRepository> deviceRepoProvider,
      Provider<AlertAnnouncements> announcementsProvider) {
    this.prefsProvider = prefsProvider;
    this.deviceRepoProvider = deviceRepoProvider;
    this.announcementsProvider = announcementsProvider;
  }

  public static MembersInjector<INARFirebaseService> create(Provider<DevicePreferences> prefsProvider,
      Provider<DeviceRepository> deviceRepoProvider,
      Provider<AlertAnnouncements> announcementsProvider) {
    return new INARFirebaseService_MembersInjector(prefsProvider, deviceRepoProvider, announcementsProvider);
  }

  @Override
  public void injectMembers(INARFirebaseService instance) {
    // Each call reads its provider again. Injecting the same service twice can therefore replace a
    // field with a different object, unless that provider returns a shared one.
    injectPrefs(instance, prefsProvider.get());
    injectDeviceRepo(instance, deviceRepoProvider.get());
    injectAnnouncements(instance, announcementsProvider.get());
  }

  public static void injectPrefs(INARFirebaseService instance, DevicePreferences prefs) {
    // Assigns the field directly, so the field must be visible from this package. No null check is
    // made.
    instance.prefs = prefs;
  }

  public static void injectDeviceRepo(INARFirebaseService instance, DeviceRepository deviceRepo) {
    instance.deviceRepo = deviceRepo;
  }

  public static void injectAnnouncements(INARFirebaseService instance,
      AlertAnnouncements announcements) {
    instance.announcements = announcements;
  }
}
