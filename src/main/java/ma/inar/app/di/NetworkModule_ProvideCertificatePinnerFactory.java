/*
 * Factory with no dependencies for the CertificatePinner. Each get() calls
 * NetworkModule.provideCertificatePinner again, so any reuse of one pinner is left to the provider
 * that wraps this factory.
 */
package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import okhttp3.CertificatePinner;

public final class NetworkModule_ProvideCertificatePinnerFactory implements Factory<CertificatePinner> {
  @Override
  public CertificatePinner get() {
    return provideCertificatePinner();
  }

  public static NetworkModule_ProvideCertificatePinnerFactory create() {
    // The factory keeps no state, so each create() call returns the one shared instance.
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static CertificatePinner provideCertificatePinner() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideCertificatePinner());
  }

  private static final class InstanceHolder {
    private static final NetworkModule_ProvideCertificatePinnerFactory INSTANCE = new NetworkModule_ProvideCertificatePinnerFactory();
  }
}
