/*
 * Builds FamilyViewModel instances for Dagger from two providers. Each get call requests the API
 * and auth preferences afresh and passes them to newInstance; create offers the provider-based
 * path and newInstance the direct one.
 */
package ma.inar.app.ui.screens.family;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.remote.api.CitizenApi;

public final class FamilyViewModel_Factory implements Factory<FamilyViewModel> {
  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  public FamilyViewModel_Factory(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider) {
    this.citizenApiProvider = citizenApiProvider;
    this.authPrefsProvider = authPrefsProvider;
  }

  @Override
  public FamilyViewModel get() {
    // The providers are read only here, so building the factory itself resolves nothing.
    return newInstance(citizenApiProvider.get(), authPrefsProvider.get());
  }

  public static FamilyViewModel_Factory create(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider) {
    return new FamilyViewModel_Factory(citizenApiProvider, authPrefsProvider);
  }

  public static FamilyViewModel newInstance(CitizenApi citizenApi,
      CitizenAuthPreferences authPrefs) {
    return new FamilyViewModel(citizenApi, authPrefs);
  }
}
