/*
 * Holds the SecurityViewModel class name string that keys the key-set entry.
 */
package ma.inar.app.ui.screens.auth;

public final class SecurityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static SecurityViewModel keepFieldType;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.auth.SecurityViewModel";
}
