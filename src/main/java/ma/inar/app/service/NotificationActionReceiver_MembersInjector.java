/*
 * Sets the preferences field of a NotificationActionReceiver that something else has already
 * constructed. injectMembers reads the provider once per call and delegates to the static
 * injectPrefs helper, which other code can also call with a ready value.
 */
package ma.inar.app.service;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;

public final class NotificationActionReceiver_MembersInjector implements MembersInjector<NotificationActionReceiver> {
  private final Provider<DevicePreferences> prefsProvider;

  public NotificationActionReceiver_MembersInjector(Provider<DevicePreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<NotificationActionReceiver> create(
      Provider<DevicePreferences> prefsProvider) {
    return new NotificationActionReceiver_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(NotificationActionReceiver instance) {
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(NotificationActionReceiver instance, DevicePreferences prefs) {
    // Writes the field directly, so it must be visible from this package. The receiver's
    // preferences stay unset until this runs.
    instance.prefs = prefs;
  }
}
