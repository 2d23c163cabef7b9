/*
 * Supplies KeyModule's marker value through a single shared factory. create() returns the held
 * instance, and get() boxes provide()'s true into a Boolean.
 */
package ma.inar.app.ui.screens.settings;

import dagger.internal.Factory;

public final class RegionSelectionViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RegionSelectionViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RegionSelectionViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder is initialized on first access, so INSTANCE is created once and only when
     * create() is first called.
     */
    private static final RegionSelectionViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RegionSelectionViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
