/*
 * Builds NearbyReportsViewModel instances for Dagger. The factory stores one Provider per
 * constructor argument. On each get() it resolves both providers and passes the results to
 * newInstance, which calls the constructor.
 */
package ma.inar.app.ui.screens.reports;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.PublicApi;

public final class NearbyReportsViewModel_Factory implements Factory<NearbyReportsViewModel> {
  private final Provider<PublicApi> publicApiProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  public NearbyReportsViewModel_Factory(Provider<PublicApi> publicApiProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    this.publicApiProvider = publicApiProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  @Override
  public NearbyReportsViewModel get() {
    // Both providers are resolved on every call, so each get() returns a new view model. The
    // arguments must stay in the constructor's order.
    return newInstance(publicApiProvider.get(), devicePrefsProvider.get());
  }

  public static NearbyReportsViewModel_Factory create(Provider<PublicApi> publicApiProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    return new NearbyReportsViewModel_Factory(publicApiProvider, devicePrefsProvider);
  }

  public static NearbyReportsViewModel newInstance(PublicApi publicApi,
      DevicePreferences devicePrefs) {
    return new NearbyReportsViewModel(publicApi, devicePrefs);
  }
}
