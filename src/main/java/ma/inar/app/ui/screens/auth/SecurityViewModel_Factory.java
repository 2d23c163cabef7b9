/*
 * Builds SecurityViewModel instances for dependency injection from five stored providers. get
 * resolves each provider once, in constructor order, and hands the values to newInstance, which
 * calls the SecurityViewModel constructor. create wraps providers into a new factory. newInstance
 * serves callers that already hold the dependencies.
 */
package ma.inar.app.ui.screens.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.auth.AuthMethodsRepository;
import ma.inar.app.auth.AuthSession;
import ma.inar.app.auth.BiometricAuthManager;
import ma.inar.app.auth.SignInCompleter;
import ma.inar.app.data.remote.api.CitizenAuthApi;

public final class SecurityViewModel_Factory implements Factory<SecurityViewModel> {
  private final Provider<CitizenAuthApi> citizenAuthApiProvider;

  private final Provider<AuthSession> sessionProvider;

  private final Provider<SignInCompleter> signInProvider;

  private final Provider<BiometricAuthManager> biometricAuthManagerProvider;

  private final Provider<AuthMethodsRepository> authMethodsRepositoryProvider;

  public SecurityViewModel_Factory(Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<AuthSession> sessionProvider, Provider<SignInCompleter> signInProvider,
      Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<AuthMethodsRepository> authMethodsRepositoryProvider) {
    // The providers are kept unresolved, so nothing is built until get runs. A null provider is
    // not rejected here; it only fails when get dereferences it.
    this.citizenAuthApiProvider = citizenAuthApiProvider;
    this.sessionProvider = sessionProvider;
    this.signInProvider = signInProvider;
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
    this.authMethodsRepositoryProvider = authMethodsRepositoryProvider;
  }

  @Override
  public SecurityViewModel get() {
    // Arguments are evaluated left to right, so the providers are queried in the listed order,
    // once per call. Each call yields a new SecurityViewModel.
    return newInstance(citizenAuthApiProvider.get(), sessionProvider.get(), signInProvider.get(), biometricAuthManagerProvider.get(), authMethodsRepositoryProvider.get());
  }

  public static SecurityViewModel_Factory create(
      Provider<CitizenAuthApi> citizenAuthApiProvider, Provider<AuthSession> sessionProvider,
      Provider<SignInCompleter> signInProvider,
      Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<AuthMethodsRepository> authMethodsRepositoryProvider) {
    return new SecurityViewModel_Factory(citizenAuthApiProvider, sessionProvider, signInProvider, biometricAuthManagerProvider, authMethodsRepositoryProvider);
  }

  public static SecurityViewModel newInstance(CitizenAuthApi citizenAuthApi,
      AuthSession session, SignInCompleter signIn,
      BiometricAuthManager biometricAuthManager, AuthMethodsRepository authMethodsRepository) {
    // Dependencies pass through unchecked, so a null value reaches the constructor as it is.
    return new SecurityViewModel(citizenAuthApi, session, signIn, biometricAuthManager, authMethodsRepository);
  }
}
