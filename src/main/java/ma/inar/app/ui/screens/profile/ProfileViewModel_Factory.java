/*
 * Builds ProfileViewModel instances from five dependencies: the citizen API, the citizen auth API,
 * stored citizen auth preferences, the auth session and device preferences. The factory keeps one
 * provider per dependency and resolves them on each get; create and newInstance are static
 * shortcuts for building the factory or the view model directly.
 */
package ma.inar.app.ui.screens.profile;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.auth.AuthSession;
import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.CitizenApi;
import ma.inar.app.data.remote.api.CitizenAuthApi;

public final class ProfileViewModel_Factory implements Factory<ProfileViewModel> {
  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<CitizenAuthApi> citizenAuthApiProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<AuthSession> authSessionProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  public ProfileViewModel_Factory(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<AuthSession> authSessionProvider, Provider<DevicePreferences> devicePrefsProvider) {
    this.citizenApiProvider = citizenApiProvider;
    this.citizenAuthApiProvider = citizenAuthApiProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.authSessionProvider = authSessionProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  @Override
  public ProfileViewModel get() {
    // Providers are resolved left to right in constructor order; every call yields a new view
    // model, while the dependencies are shared only if their providers are scoped.
    return newInstance(citizenApiProvider.get(), citizenAuthApiProvider.get(), authPrefsProvider.get(), authSessionProvider.get(), devicePrefsProvider.get());
  }

  public static ProfileViewModel_Factory create(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<AuthSession> authSessionProvider, Provider<DevicePreferences> devicePrefsProvider) {
    return new ProfileViewModel_Factory(citizenApiProvider, citizenAuthApiProvider, authPrefsProvider, authSessionProvider, devicePrefsProvider);
  }

  /**
   * Arguments go straight through in the same order; all five parameter types differ, so a swapped
   * argument fails to compile.
   */
  public static ProfileViewModel newInstance(CitizenApi citizenApi,
      CitizenAuthApi citizenAuthApi, CitizenAuthPreferences authPrefs, AuthSession authSession,
      DevicePreferences devicePrefs) {
    return new ProfileViewModel(citizenApi, citizenAuthApi, authPrefs, authSession, devicePrefs);
  }
}
