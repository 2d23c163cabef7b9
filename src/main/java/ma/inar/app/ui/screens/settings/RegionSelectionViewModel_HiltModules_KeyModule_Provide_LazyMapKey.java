/*
 * String map key naming RegionSelectionViewModel, used for the KeyModule key-set entry.
 */
package ma.inar.app.ui.screens.settings;

public final class RegionSelectionViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static RegionSelectionViewModel keepFieldType;
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.settings.RegionSelectionViewModel";
}
