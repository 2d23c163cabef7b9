/*
 * Builds RegionSelectionViewModel instances from five dependencies: the region and device
 * repositories, the citizen API, and the device and auth preferences. The constructor stores one
 * Provider for each dependency. get() resolves all five and hands them to the static newInstance,
 * which calls the view model's constructor. create() is a static entry point that does the same as
 * the constructor.
 */
package ma.inar.app.ui.screens.settings;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.CitizenApi;
import ma.inar.app.domain.repository.DeviceRepository;
import ma.inar.app.domain.repository.RegionRepository;

public final class RegionSelectionViewModel_Factory implements Factory<RegionSelectionViewModel> {
  private final Provider<RegionRepository> regionRepositoryProvider;

  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  /**
   * The providers are kept unresolved, so none of the dependencies is built until get() runs.
   */
  public RegionSelectionViewModel_Factory(Provider<RegionRepository> regionRepositoryProvider,
      Provider<CitizenApi> citizenApiProvider, Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider) {
    this.regionRepositoryProvider = regionRepositoryProvider;
    this.citizenApiProvider = citizenApiProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.authPrefsProvider = authPrefsProvider;
  }

  @Override
  public RegionSelectionViewModel get() {
    // Every call resolves each provider anew and returns a new view model. Arguments are passed in
    // constructor order, so adding or reordering a dependency means updating this line, create,
    // the constructor and newInstance together.
    return newInstance(regionRepositoryProvider.get(), citizenApiProvider.get(), deviceRepositoryProvider.get(), devicePrefsProvider.get(), authPrefsProvider.get());
  }

  public static RegionSelectionViewModel_Factory create(
      Provider<RegionRepository> regionRepositoryProvider, Provider<CitizenApi> citizenApiProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider) {
    return new RegionSelectionViewModel_Factory(regionRepositoryProvider, citizenApiProvider, deviceRepositoryProvider, devicePrefsProvider, authPrefsProvider);
  }

  /**
   * Lets callers build the view model directly when all five dependencies are already at hand.
   */
  public static RegionSelectionViewModel newInstance(RegionRepository regionRepository,
      CitizenApi citizenApi, DeviceRepository deviceRepository, DevicePreferences devicePrefs,
      CitizenAuthPreferences authPrefs) {
    return new RegionSelectionViewModel(regionRepository, citizenApi, deviceRepository, devicePrefs, authPrefs);
  }
}
