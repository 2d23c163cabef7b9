/*
 * Builds AuthViewModel instances for dependency injection. The factory keeps one Provider per
 * constructor dependency. Each call to get pulls a value from every provider and passes them, in
 * constructor order, to newInstance, which calls the AuthViewModel constructor. create is the
 * static way to wrap a set of providers. newInstance can be called directly when the dependencies
 * are already at hand.
 */
package ma.inar.app.ui.screens.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.auth.AuthMethodsRepository;
import ma.inar.app.auth.AuthSession;
import ma.inar.app.auth.BiometricAuthManager;
import ma.inar.app.auth.SignInCompleter;
import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.CitizenAuthApi;

public final class AuthViewModel_Factory implements Factory<AuthViewModel> {
  private final Provider<CitizenAuthApi> citizenAuthApiProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<AuthSession> sessionProvider;

  private final Provider<SignInCompleter> signInProvider;

  private final Provider<AuthMethodsRepository> authMethodsRepositoryProvider;

  private final Provider<BiometricAuthManager> biometricAuthManagerProvider;

  /**
   * Unlike the other providers, this one yields a plain String, which the factory passes unchanged
   * as the last constructor argument.
   */
  private final Provider<String> baseUrlProvider;

  public AuthViewModel_Factory(Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider, Provider<AuthSession> sessionProvider,
      Provider<SignInCompleter> signInProvider,
      Provider<AuthMethodsRepository> authMethodsRepositoryProvider,
      Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<String> baseUrlProvider) {
    // Providers are stored without being resolved, so no dependency is built until get runs. A
    // null provider is accepted here and only fails with a NullPointerException once get
    // dereferences it.
    this.citizenAuthApiProvider = citizenAuthApiProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.sessionProvider = sessionProvider;
    this.signInProvider = signInProvider;
    this.authMethodsRepositoryProvider = authMethodsRepositoryProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public AuthViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in the listed order,
    // once each per call. Whether two calls share a dependency instance depends on how that
    // provider is scoped, not on this factory. Each call yields a new AuthViewModel.
    return newInstance(citizenAuthApiProvider.get(), authPrefsProvider.get(), devicePrefsProvider.get(), sessionProvider.get(), signInProvider.get(), authMethodsRepositoryProvider.get(), biometricAuthManagerProvider.get(), baseUrlProvider.get());
  }

  public static AuthViewModel_Factory create(
      Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<DevicePreferences> devicePrefsProvider, Provider<AuthSession> sessionProvider,
      Provider<SignInCompleter> signInProvider,
      Provider<AuthMethodsRepository> authMethodsRepositoryProvider,
      Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<String> baseUrlProvider) {
    // Returns a new factory on every call; nothing is cached.
    return new AuthViewModel_Factory(citizenAuthApiProvider, authPrefsProvider, devicePrefsProvider, sessionProvider, signInProvider, authMethodsRepositoryProvider, biometricAuthManagerProvider, baseUrlProvider);
  }

  public static AuthViewModel newInstance(CitizenAuthApi citizenAuthApi,
      CitizenAuthPreferences authPrefs, DevicePreferences devicePrefs, AuthSession session,
      SignInCompleter signIn, AuthMethodsRepository authMethodsRepository,
      BiometricAuthManager biometricAuthManager, String baseUrl) {
    // Each argument goes straight to the AuthViewModel constructor in the same order with no
    // checks, so a null value reaches the view model as it is.
    return new AuthViewModel(citizenAuthApi, authPrefs, devicePrefs, session, signIn, authMethodsRepository, biometricAuthManager, baseUrl);
  }
}
