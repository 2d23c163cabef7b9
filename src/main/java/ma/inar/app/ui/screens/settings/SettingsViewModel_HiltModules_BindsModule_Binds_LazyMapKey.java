/*
 * Holds the string map key naming SettingsViewModel for the BindsModule map entry.
 */
package ma.inar.app.ui.screens.settings;

public final class SettingsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static SettingsViewModel keepFieldType;
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.settings.SettingsViewModel";
}
