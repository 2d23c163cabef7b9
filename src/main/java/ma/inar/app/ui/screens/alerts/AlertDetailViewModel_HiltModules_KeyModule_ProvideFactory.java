/*
 * Provides the Boolean key-set entry for AlertDetailViewModel; get and provide both delegate to
 * KeyModule.provide, which always returns true, and create returns one shared factory.
 */
package ma.inar.app.ui.screens.alerts;

import dagger.internal.Factory;

public final class AlertDetailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlertDetailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlertDetailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised, and its single instance built, only when create first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    private static final AlertDetailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlertDetailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
