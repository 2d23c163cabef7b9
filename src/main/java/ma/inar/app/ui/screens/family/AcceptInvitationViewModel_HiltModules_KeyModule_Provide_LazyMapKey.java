/*
 * Holds the class-name string used as the key-set map key for AcceptInvitationViewModel.
 */
package ma.inar.app.ui.screens.family;

public final class AcceptInvitationViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.family.AcceptInvitationViewModel";

  static AcceptInvitationViewModel keepFieldType;
}
