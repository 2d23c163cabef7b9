/*
 * Builds ReportViewModel instances from the citizen API and the auth and device preferences. The
 * constructor stores one Provider for each dependency. get() resolves all three and hands them to
 * newInstance, which calls the view model's constructor.
 */
package ma.inar.app.ui.screens.reports;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.CitizenApi;

public final class ReportViewModel_Factory implements Factory<ReportViewModel> {
  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  public ReportViewModel_Factory(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    this.citizenApiProvider = citizenApiProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  @Override
  public ReportViewModel get() {
    // All three providers are resolved again on each call, so every get() returns a fresh view
    // model. The order here must match newInstance's parameter order.
    return newInstance(citizenApiProvider.get(), authPrefsProvider.get(), devicePrefsProvider.get());
  }

  public static ReportViewModel_Factory create(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    return new ReportViewModel_Factory(citizenApiProvider, authPrefsProvider, devicePrefsProvider);
  }

  /**
   * Static, so callers that already hold the dependencies can build the view model without any
   * providers.
   */
  public static ReportViewModel newInstance(CitizenApi citizenApi,
      CitizenAuthPreferences authPrefs, DevicePreferences devicePrefs) {
    return new ReportViewModel(citizenApi, authPrefs, devicePrefs);
  }
}
