/*
 * Holds the fully qualified TwoFactorViewModel class name, used as a lazy map key.
 */
package ma.inar.app.ui.screens.auth;

public final class TwoFactorViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static TwoFactorViewModel keepFieldType;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.auth.TwoFactorViewModel";
}
