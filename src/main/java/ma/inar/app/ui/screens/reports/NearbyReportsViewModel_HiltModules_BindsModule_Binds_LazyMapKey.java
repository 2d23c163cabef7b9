/*
 * Holds the string map key naming NearbyReportsViewModel for the BindsModule map entry.
 */
package ma.inar.app.ui.screens.reports;

public final class NearbyReportsViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  static NearbyReportsViewModel keepFieldType;
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.reports.NearbyReportsViewModel";
}
