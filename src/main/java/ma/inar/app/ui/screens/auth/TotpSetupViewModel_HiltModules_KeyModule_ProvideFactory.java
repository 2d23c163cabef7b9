/*
 * Supplies TotpSetupViewModel's key-set marker through one shared factory. create returns the
 * single instance held in InstanceHolder, which is built on first access. get boxes the true
 * returned by KeyModule.provide.
 */
package ma.inar.app.ui.screens.auth;

import dagger.internal.Factory;

public final class TotpSetupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TotpSetupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TotpSetupViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final TotpSetupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TotpSetupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
