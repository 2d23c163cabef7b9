/*
 * Provides the Boolean key-set entry for AlertFeedViewModel; get and provide both delegate to
 * KeyModule.provide, which always returns true, and create returns one shared factory.
 */
package ma.inar.app.ui.screens.alerts;

import dagger.internal.Factory;

public final class AlertFeedViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AlertFeedViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AlertFeedViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised, and its single instance built, only when create first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    private static final AlertFeedViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AlertFeedViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
