/*
 * Supplies the key-set entry for AcceptInvitationViewModel as a Factory: get calls provide, which
 * forwards to KeyModule.provide, and create returns one shared, lazily built instance.
 */
package ma.inar.app.ui.screens.family;

import dagger.internal.Factory;

public final class AcceptInvitationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AcceptInvitationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AcceptInvitationViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building INSTANCE until create first runs, and class initialization
   * guarantees it is built once.
   */
  private static final class InstanceHolder {
    private static final AcceptInvitationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AcceptInvitationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
