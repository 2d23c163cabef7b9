/*
 * Builds a RegisterDeviceUseCase for Dagger from two providers, one for the device repository and
 * one for device preferences. The constructor and create only store the providers. Each get call
 * reads one value from each provider and hands both to newInstance, which calls the constructor.
 */
package ma.inar.app.domain.usecase;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.DeviceRepository;

public final class RegisterDeviceUseCase_Factory implements Factory<RegisterDeviceUseCase> {
  private final Provider<DeviceRepository> repositoryProvider;

  private final Provider<DevicePreferences> prefsProvider;

  public RegisterDeviceUseCase_Factory(Provider<DeviceRepository> repositoryProvider,
      Provider<DevicePreferences> prefsProvider) {
    this.repositoryProvider = repositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public RegisterDeviceUseCase get() {
    // The repository is read before the preferences. If either provider throws, no use case is
    // built and the exception reaches the caller.
    return newInstance(repositoryProvider.get(), prefsProvider.get());
  }

  public static RegisterDeviceUseCase_Factory create(Provider<DeviceRepository> repositoryProvider,
      Provider<DevicePreferences> prefsProvider) {
    return new RegisterDeviceUseCase_Factory(repositoryProvider, prefsProvider);
  }

  /**
   * Code that already has both values can call this static method and skip the providers.
   */
  public static RegisterDeviceUseCase newInstance(DeviceRepository repository,
      DevicePreferences prefs) {
    return new RegisterDeviceUseCase(repository, prefs);
  }
}
