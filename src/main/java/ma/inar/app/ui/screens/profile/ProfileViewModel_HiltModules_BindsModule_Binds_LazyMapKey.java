/*
 * Names the profile view model class as a string for the lazy class key.
 */
package ma.inar.app.ui.screens.profile;

public final class ProfileViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.profile.ProfileViewModel";

  static ProfileViewModel keepFieldType;
}
