/*
 * Holds the fully qualified TotpSetupViewModel class name, used as a lazy map key.
 */
package ma.inar.app.ui.screens.auth;

public final class TotpSetupViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TotpSetupViewModel keepFieldType;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.auth.TotpSetupViewModel";
}
