/*
 * String key naming ReportViewModel for the KeyModule key-set entry.
 */
package ma.inar.app.ui.screens.reports;

public final class ReportViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ReportViewModel keepFieldType;
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.reports.ReportViewModel";
}
