/*
 * Creates PendingFamilyInvitation, which takes no dependencies. create always returns one shared
 * factory instance, while get builds a new PendingFamilyInvitation on every call.
 */
package ma.inar.app.ui.screens.family;

import dagger.internal.Factory;

public final class PendingFamilyInvitation_Factory implements Factory<PendingFamilyInvitation> {
  @Override
  public PendingFamilyInvitation get() {
    return newInstance();
  }

  public static PendingFamilyInvitation_Factory create() {
    return InstanceHolder.INSTANCE;
  }

  public static PendingFamilyInvitation newInstance() {
    return new PendingFamilyInvitation();
  }

  private static final class InstanceHolder {
    private static final PendingFamilyInvitation_Factory INSTANCE = new PendingFamilyInvitation_Factory();
  }
}
