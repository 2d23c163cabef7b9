/*
 * Creates AlertDetailViewModel instances from six providers: saved navigation state, the alert
 * repository, device and citizen auth preferences, the citizen API and the region repository. The
 * constructor and create only store the providers; get resolves all six and hands them to
 * newInstance, which calls the view model constructor. Each get call repeats those lookups, so
 * each call builds a new view model from whatever the providers return at that moment.
 */
package ma.inar.app.ui.screens.alerts;

import androidx.lifecycle.SavedStateHandle;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.CitizenApi;
import ma.inar.app.domain.repository.AlertRepository;
import ma.inar.app.domain.repository.RegionRepository;

public final class AlertDetailViewModel_Factory implements Factory<AlertDetailViewModel> {
  private final Provider<SavedStateHandle> savedStateHandleProvider;

  private final Provider<AlertRepository> alertRepositoryProvider;

  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<RegionRepository> regionRepositoryProvider;

  /**
   * Provider order here, in create and in newInstance must stay aligned; no provider is touched
   * during construction.
   */
  public AlertDetailViewModel_Factory(Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AlertRepository> alertRepositoryProvider,
      Provider<DevicePreferences> prefsProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<CitizenApi> citizenApiProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    this.savedStateHandleProvider = savedStateHandleProvider;
    this.alertRepositoryProvider = alertRepositoryProvider;
    this.prefsProvider = prefsProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.citizenApiProvider = citizenApiProvider;
    this.regionRepositoryProvider = regionRepositoryProvider;
  }

  /**
   * Java evaluates the six get calls left to right, so the SavedStateHandle is resolved first and
   * the region repository last; an exception from any one stops construction before the view model
   * exists.
   */
  @Override
  public AlertDetailViewModel get() {
    return newInstance(savedStateHandleProvider.get(), alertRepositoryProvider.get(), prefsProvider.get(), authPrefsProvider.get(), citizenApiProvider.get(), regionRepositoryProvider.get());
  }

  public static AlertDetailViewModel_Factory create(
      Provider<SavedStateHandle> savedStateHandleProvider,
      Provider<AlertRepository> alertRepositoryProvider,
      Provider<DevicePreferences> prefsProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<CitizenApi> citizenApiProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    return new AlertDetailViewModel_Factory(savedStateHandleProvider, alertRepositoryProvider, prefsProvider, authPrefsProvider, citizenApiProvider, regionRepositoryProvider);
  }

  /**
   * Static path that skips providers entirely, for callers already holding all six values; the
   * arguments go to the constructor in the same order.
   */
  public static AlertDetailViewModel newInstance(SavedStateHandle savedStateHandle,
      AlertRepository alertRepository, DevicePreferences prefs,
      CitizenAuthPreferences authPrefs, CitizenApi citizenApi,
      RegionRepository regionRepository) {
    return new AlertDetailViewModel(savedStateHandle, alertRepository, prefs, authPrefs, citizenApi, regionRepository);
  }
}
