/*
 * Holds the class-name string used as the key-set map key for FamilyViewModel.
 */
package ma.inar.app.ui.screens.family;

public final class FamilyViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.family.FamilyViewModel";

  static FamilyViewModel keepFieldType;
}
