/*
 * Builds OnboardingViewModel instances from a device registration use case, a device repository
 * and device preferences. An instance holds the providers and resolves them on each get, in the
 * order the view model constructor takes them; create and newInstance are static shortcuts for
 * building the factory or the view model itself.
 */
package ma.inar.app.ui.screens.onboarding;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.domain.repository.DeviceRepository;
import ma.inar.app.domain.usecase.RegisterDeviceUseCase;

public final class OnboardingViewModel_Factory implements Factory<OnboardingViewModel> {
  private final Provider<RegisterDeviceUseCase> registerUseCaseProvider;

  private final Provider<DeviceRepository> deviceRepositoryProvider;

  private final Provider<DevicePreferences> prefsProvider;

  public OnboardingViewModel_Factory(Provider<RegisterDeviceUseCase> registerUseCaseProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DevicePreferences> prefsProvider) {
    this.registerUseCaseProvider = registerUseCaseProvider;
    this.deviceRepositoryProvider = deviceRepositoryProvider;
    this.prefsProvider = prefsProvider;
  }

  @Override
  public OnboardingViewModel get() {
    // Each call resolves all three providers anew and returns a separate view model; any sharing
    // of dependencies depends on the providers' scopes.
    return newInstance(registerUseCaseProvider.get(), deviceRepositoryProvider.get(), prefsProvider.get());
  }

  public static OnboardingViewModel_Factory create(
      Provider<RegisterDeviceUseCase> registerUseCaseProvider,
      Provider<DeviceRepository> deviceRepositoryProvider,
      Provider<DevicePreferences> prefsProvider) {
    return new OnboardingViewModel_Factory(registerUseCaseProvider, deviceRepositoryProvider, prefsProvider);
  }

  public static OnboardingViewModel newInstance(RegisterDeviceUseCase registerUseCase,
      DeviceRepository deviceRepository, DevicePreferences prefs) {
    return new OnboardingViewModel(registerUseCase, deviceRepository, prefs);
  }
}
