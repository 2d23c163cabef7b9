/*
 * Names the view model class as a string for the lazy class key.
 */
package ma.inar.app.ui.screens.map;

public final class AlertMapViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.map.AlertMapViewModel";

  static AlertMapViewModel keepFieldType;
}
