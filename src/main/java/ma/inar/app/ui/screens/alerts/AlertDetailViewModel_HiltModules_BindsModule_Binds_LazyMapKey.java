/*
 * Names AlertDetailViewModel by its fully qualified class string, as the lazy key for
 * BindsModule's map entry.
 */
package ma.inar.app.ui.screens.alerts;

public final class AlertDetailViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static AlertDetailViewModel keepFieldType = null;

  public static String lazyClassKeyName = "ma.inar.app.ui.screens.alerts.AlertDetailViewModel";
}
