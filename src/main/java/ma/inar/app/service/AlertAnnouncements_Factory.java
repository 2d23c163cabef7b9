/*
 * Supplies AlertAnnouncements from a single DevicePreferences provider. Each get reads that
 * provider and passes the value through newInstance to the constructor. This class keeps no
 * instance of its own, so every call returns a new AlertAnnouncements.
 */
package ma.inar.app.service;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;

public final class AlertAnnouncements_Factory implements Factory<AlertAnnouncements> {
  private final Provider<DevicePreferences> prefsProvider;

  public AlertAnnouncements_Factory(Provider<DevicePreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public AlertAnnouncements get() {
    return newInstance(prefsProvider.get());
  }

  public static AlertAnnouncements_Factory create(Provider<DevicePreferences> prefsProvider) {
    return new AlertAnnouncements_Factory(prefsProvider);
  }

  public static AlertAnnouncements newInstance(DevicePreferences prefs) {
    return new AlertAnnouncements(prefs);
  }
}
