/*
 * Builds SettingsViewModel instances from the Application, the device preferences, the device and
 * region repositories and a MapTileManager. One Provider per dependency is stored. get() resolves
 * all five and passes them to newInstance, which calls the constructor. create() wraps the same
 * providers.
 */
package ma.inar.app.ui.screens.settings;

import android.app.Application;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.DeviceRepository;
import ma.inar.app.domain.repository.RegionRepository;
import ma.inar.app.service.MapTileManager;

public final class SettingsViewModel_Factory implements Factory<SettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<DevicePreferences> prefsProvider;

  private final Provider<DeviceRepository> repositoryProvider;

  private final Provider<MapTileManager> mapTileManagerProvider;

  private final Provider<RegionRepository> regionRepositoryProvider;

  /**
   * The providers stay unresolved until get(), so constructing the factory builds no dependency.
   */
  public SettingsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<DevicePreferences> prefsProvider, Provider<DeviceRepository> repositoryProvider,
      Provider<MapTileManager> mapTileManagerProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    this.applicationProvider = applicationProvider;
    this.prefsProvider = prefsProvider;
    this.repositoryProvider = repositoryProvider;
    this.mapTileManagerProvider = mapTileManagerProvider;
    this.regionRepositoryProvider = regionRepositoryProvider;
  }

  @Override
  public SettingsViewModel get() {
    // Each call resolves all five providers again and returns a new view model. prefsProvider
    // feeds the DevicePreferences parameter and repositoryProvider the DeviceRepository one.
    return newInstance(applicationProvider.get(), prefsProvider.get(), repositoryProvider.get(), mapTileManagerProvider.get(), regionRepositoryProvider.get());
  }

  public static SettingsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<DevicePreferences> prefsProvider, Provider<DeviceRepository> repositoryProvider,
      Provider<MapTileManager> mapTileManagerProvider,
      Provider<RegionRepository> regionRepositoryProvider) {
    return new SettingsViewModel_Factory(applicationProvider, prefsProvider, repositoryProvider, mapTileManagerProvider, regionRepositoryProvider);
  }

  /**
   * Static, so the view model can be built directly from dependencies that are already resolved.
   */
  public static SettingsViewModel newInstance(Application application, DevicePreferences prefs,
      DeviceRepository repository, MapTileManager mapTileManager,
      RegionRepository regionRepository) {
    return new SettingsViewModel(application, prefs, repository, mapTileManager, regionRepository);
  }
}
