/*
 * Serves KeyModule's constant true through the Factory interface, and create always returns one
 * shared instance.
 */
package ma.inar.app.ui.screens.map;

import dagger.internal.Factory;

public final class AlertMapViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlertMapViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlertMapViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested holder on first access, so INSTANCE is built lazily and only
   * once.
   */
  private static final class InstanceHolder {
    private static final AlertMapViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlertMapViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
