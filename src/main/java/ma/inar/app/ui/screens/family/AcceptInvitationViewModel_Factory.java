/*
 * Builds AcceptInvitationViewModel instances for Dagger. The constructor or create stores three
 * providers, and each get call asks every provider for a value in the order API, auth preferences,
 * pending invitation, then hands them to newInstance, which can also be called directly.
 */
package ma.inar.app.ui.screens.family;

import dagger.internal.Factory;

import javax.inject.Provider;

import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.remote.api.CitizenApi;

public final class AcceptInvitationViewModel_Factory implements Factory<AcceptInvitationViewModel> {
  private final Provider<CitizenApi> citizenApiProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  /**
   * Source of the pending-invitation holder; whether each view model receives the same instance
   * depends on how this provider is scoped.
   */
  private final Provider<PendingFamilyInvitation> pendingInvitationProvider;

  public AcceptInvitationViewModel_Factory(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<PendingFamilyInvitation> pendingInvitationProvider) {
    this.citizenApiProvider = citizenApiProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.pendingInvitationProvider = pendingInvitationProvider;
  }

  @Override
  public AcceptInvitationViewModel get() {
    // The three parameter types differ, so an order that does not match the constructor fails to
    // compile.
    return newInstance(citizenApiProvider.get(), authPrefsProvider.get(), pendingInvitationProvider.get());
  }

  public static AcceptInvitationViewModel_Factory create(Provider<CitizenApi> citizenApiProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<PendingFamilyInvitation> pendingInvitationProvider) {
    return new AcceptInvitationViewModel_Factory(citizenApiProvider, authPrefsProvider, pendingInvitationProvider);
  }

  public static AcceptInvitationViewModel newInstance(CitizenApi citizenApi,
      CitizenAuthPreferences authPrefs, PendingFamilyInvitation pendingInvitation) {
    return new AcceptInvitationViewModel(citizenApi, authPrefs, pendingInvitation);
  }
}
