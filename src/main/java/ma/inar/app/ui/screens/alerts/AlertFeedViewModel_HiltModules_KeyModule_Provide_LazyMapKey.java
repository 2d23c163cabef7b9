/*
 * Names AlertFeedViewModel by its fully qualified class string, as the lazy key for KeyModule's
 * key-set entry.
 */
package ma.inar.app.ui.screens.alerts;

public final class AlertFeedViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static AlertFeedViewModel keepFieldType = null;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.alerts.AlertFeedViewModel";
}
