/*
 * Builds TwoFactorViewModel instances from three stored providers. get resolves each provider
 * once, in constructor order, and hands the values to newInstance, which calls the
 * TwoFactorViewModel constructor. create wraps providers into a new factory.
 */
package ma.inar.app.ui.screens.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.auth.AuthSession;
import ma.inar.app.auth.SignInCompleter;
import ma.inar.app.data.remote.api.CitizenAuthApi;

public final class TwoFactorViewModel_Factory implements Factory<TwoFactorViewModel> {
  private final Provider<CitizenAuthApi> citizenAuthApiProvider;

  private final Provider<AuthSession> sessionProvider;

  private final Provider<SignInCompleter> signInProvider;

  public TwoFactorViewModel_Factory(Provider<CitizenAuthApi> citizenAuthApiProvider,
      Provider<AuthSession> sessionProvider, Provider<SignInCompleter> signInProvider) {
    // The providers are stored unresolved, so a null provider only fails once get dereferences it.
    this.citizenAuthApiProvider = citizenAuthApiProvider;
    this.sessionProvider = sessionProvider;
    this.signInProvider = signInProvider;
  }

  @Override
  public TwoFactorViewModel get() {
    // Arguments are evaluated left to right, so the API, session and sign-in providers are queried
    // in that order. Each call yields a new view model.
    return newInstance(citizenAuthApiProvider.get(), sessionProvider.get(), signInProvider.get());
  }

  public static TwoFactorViewModel_Factory create(
      Provider<CitizenAuthApi> citizenAuthApiProvider, Provider<AuthSession> sessionProvider,
      Provider<SignInCompleter> signInProvider) {
    return new TwoFactorViewModel_Factory(citizenAuthApiProvider, sessionProvider, signInProvider);
  }

  public static TwoFactorViewModel newInstance(CitizenAuthApi citizenAuthApi,
      AuthSession session, SignInCompleter signIn) {
    // Values pass through unchecked, so a null reaches the constructor as it is.
    return new TwoFactorViewModel(citizenAuthApi, session, signIn);
  }
}
