/*
 * Holds the fully qualified AuthViewModel class name, used as a lazy map key.
 */
package ma.inar.app.ui.screens.auth;

public final class AuthViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AuthViewModel keepFieldType;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.auth.AuthViewModel";
}
