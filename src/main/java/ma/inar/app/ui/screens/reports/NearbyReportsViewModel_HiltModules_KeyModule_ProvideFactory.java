/*
 * Supplies KeyModule's marker value. create() always returns one shared instance, and get() boxes
 * provide()'s true into a Boolean.
 */
package ma.inar.app.ui.screens.reports;

import dagger.internal.Factory;

public final class NearbyReportsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NearbyReportsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NearbyReportsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on first access to INSTANCE, so the factory is built once and
   * only when first needed.
   */
  private static final class InstanceHolder {
    private static final NearbyReportsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NearbyReportsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
