/*
 * Names the onboarding view model class as a string for the lazy class key.
 */
package ma.inar.app.ui.screens.onboarding;

public final class OnboardingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  public static String lazyClassKeyName = "ma.inar.app.ui.screens.onboarding.OnboardingViewModel";

  static OnboardingViewModel keepFieldType;
}
