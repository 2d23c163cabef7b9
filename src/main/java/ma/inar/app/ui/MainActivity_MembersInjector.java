/*
 * Fills seven dependencies of an existing MainActivity, covering authentication, stored
 * preferences, incoming navigation links, position refresh and a pending family invitation. The
 * constructor and create store one provider per dependency; injectMembers later pulls one value
 * from each provider and passes it to a matching static setter that writes the activity field
 * directly. Nothing is read from the providers until injectMembers runs, and the public setters
 * can also be called on their own with ready values.
 */
package ma.inar.app.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

import ma.inar.app.auth.AuthSession;
import ma.inar.app.auth.BiometricAuthManager;
import ma.inar.app.data.local.CitizenAuthPreferences;
import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.service.sync.PositionRefresher;
import ma.inar.app.ui.navigation.IncomingLinks;
import ma.inar.app.ui.screens.family.PendingFamilyInvitation;

public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  private final Provider<BiometricAuthManager> biometricAuthManagerProvider;

  private final Provider<CitizenAuthPreferences> authPrefsProvider;

  private final Provider<AuthSession> authSessionProvider;

  private final Provider<IncomingLinks> incomingLinksProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<PositionRefresher> positionRefresherProvider;

  private final Provider<PendingFamilyInvitation> pendingFamilyInvitationProvider;

  /**
   * Arguments are stored as given; their order matches create's parameters, which forwards them
   * unchanged, and no provider is called here.
   */
  public MainActivity_MembersInjector(Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<AuthSession> authSessionProvider,
      Provider<IncomingLinks> incomingLinksProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<PositionRefresher> positionRefresherProvider,
      Provider<PendingFamilyInvitation> pendingFamilyInvitationProvider) {
    this.biometricAuthManagerProvider = biometricAuthManagerProvider;
    this.authPrefsProvider = authPrefsProvider;
    this.authSessionProvider = authSessionProvider;
    this.incomingLinksProvider = incomingLinksProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.positionRefresherProvider = positionRefresherProvider;
    this.pendingFamilyInvitationProvider = pendingFamilyInvitationProvider;
  }

  /**
   * Static entry point equivalent to the constructor; it returns the injector typed as
   * MembersInjector<MainActivity>, hiding the concrete class.
   */
  public static MembersInjector<MainActivity> create(
      Provider<BiometricAuthManager> biometricAuthManagerProvider,
      Provider<CitizenAuthPreferences> authPrefsProvider,
      Provider<AuthSession> authSessionProvider,
      Provider<IncomingLinks> incomingLinksProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<PositionRefresher> positionRefresherProvider,
      Provider<PendingFamilyInvitation> pendingFamilyInvitationProvider) {
    return new MainActivity_MembersInjector(biometricAuthManagerProvider, authPrefsProvider, authSessionProvider, incomingLinksProvider, devicePrefsProvider, positionRefresherProvider, pendingFamilyInvitationProvider);
  }

  /**
   * Each provider is queried exactly once per call, in field-declaration order, and each value is
   * assigned before the next provider runs. If, say, the AuthSession provider throws,
   * biometricAuthManager and authPrefs are already set while the five later fields keep their
   * previous values, so a partly injected activity is possible on failure.
   */
  @Override
  public void injectMembers(MainActivity instance) {
    injectBiometricAuthManager(instance, biometricAuthManagerProvider.get());
    injectAuthPrefs(instance, authPrefsProvider.get());
    injectAuthSession(instance, authSessionProvider.get());
    injectIncomingLinks(instance, incomingLinksProvider.get());
    injectDevicePrefs(instance, devicePrefsProvider.get());
    injectPositionRefresher(instance, positionRefresherProvider.get());
    injectPendingFamilyInvitation(instance, pendingFamilyInvitationProvider.get());
  }

  /**
   * Each static setter assigns one MainActivity field without null checks, so a null argument is
   * stored as is; the fields must stay non-private for these writes to compile.
   */
  public static void injectBiometricAuthManager(MainActivity instance,
      BiometricAuthManager biometricAuthManager) {
    instance.biometricAuthManager = biometricAuthManager;
  }

  public static void injectAuthPrefs(MainActivity instance, CitizenAuthPreferences authPrefs) {
    instance.authPrefs = authPrefs;
  }

  public static void injectAuthSession(MainActivity instance, AuthSession authSession) {
    instance.authSession = authSession;
  }

  public static void injectIncomingLinks(MainActivity instance, IncomingLinks incomingLinks) {
    instance.incomingLinks = incomingLinks;
  }

  public static void injectDevicePrefs(MainActivity instance, DevicePreferences devicePrefs) {
    instance.devicePrefs = devicePrefs;
  }

  public static void injectPositionRefresher(MainActivity instance,
      PositionRefresher positionRefresher) {
    instance.positionRefresher = positionRefresher;
  }

  public static void injectPendingFamilyInvitation(MainActivity instance,
      PendingFamilyInvitation pendingFamilyInvitation) {
    instance.pendingFamilyInvitation = pendingFamilyInvitation;
  }
}
