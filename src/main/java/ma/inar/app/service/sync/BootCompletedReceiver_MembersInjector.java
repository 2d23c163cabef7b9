/*
 * Sets the preferences field of a BootCompletedReceiver that something else has already
 * constructed. injectMembers reads the provider once per call and passes the value to the static
 * injectPrefs helper, which can also be called with a ready value.
 */
package ma.inar.app.service.sync;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;

public final class BootCompletedReceiver_MembersInjector implements MembersInjector<BootCompletedReceiver> {
  private final Provider<DevicePreferences> prefsProvider;

  public BootCompletedReceiver_MembersInjector(Provider<DevicePreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  public static MembersInjector<BootCompletedReceiver> create(
      Provider<DevicePreferences> prefsProvider) {
    return new BootCompletedReceiver_MembersInjector(prefsProvider);
  }

  @Override
  public void injectMembers(BootCompletedReceiver instance) {
    injectPrefs(instance, prefsProvider.get());
  }

  public static void injectPrefs(BootCompletedReceiver instance, DevicePreferences prefs) {
    // Assigns the field directly, with no null check. The receiver's preferences stay unset until
    // this runs.
    instance.prefs = prefs;
  }
}
