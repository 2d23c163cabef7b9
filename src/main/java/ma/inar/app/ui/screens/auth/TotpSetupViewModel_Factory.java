/*
 * Builds TotpSetupViewModel instances. get resolves the single CitizenAuthApi provider and passes
 * the value to newInstance, which calls the constructor, so every get yields a new view model.
 * create wraps a provider into a new factory, and a null provider fails only when get runs.
 */
package ma.inar.app.ui.screens.auth;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.remote.api.CitizenAuthApi;

public final class TotpSetupViewModel_Factory implements Factory<TotpSetupViewModel> {
  private final Provider<CitizenAuthApi> citizenAuthApiProvider;

  public TotpSetupViewModel_Factory(Provider<CitizenAuthApi> citizenAuthApiProvider) {
    this.citizenAuthApiProvider = citizenAuthApiProvider;
  }

  @Override
  public TotpSetupViewModel get() {
    return newInstance(citizenAuthApiProvider.get());
  }

  public static TotpSetupViewModel_Factory create(
      Provider<CitizenAuthApi> citizenAuthApiProvider) {
    return new TotpSetupViewModel_Factory(citizenAuthApiProvider);
  }

  public static TotpSetupViewModel newInstance(CitizenAuthApi citizenAuthApi) {
    return new TotpSetupViewModel(citizenAuthApi);
  }
}
