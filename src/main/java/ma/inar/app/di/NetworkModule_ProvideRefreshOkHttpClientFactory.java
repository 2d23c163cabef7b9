package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvideRefreshOkHttpClientFactory implements Factory<OkHttpClient> {
  private final Provider<CertificatePinner> certificatePinnerProvider;

  public NetworkModule_ProvideRefreshOkHttpClientFactory(
      Provider<CertificatePinner> certificatePinnerProvider) {
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  @Override
  public OkHttpClient get() {
    return provideRefreshOkHttpClient(certificatePinnerProvider.get());
  }

  public static NetworkModule_ProvideRefreshOkHttpClientFactory create(
      Provider<CertificatePinner> certificatePinnerProvider) {
    return new NetworkModule_ProvideRefreshOkHttpClientFactory(certificatePinnerProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static OkHttpClient provideRefreshOkHttpClient(CertificatePinner certificatePinner) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRefreshOkHttpClient(certificatePinner));
  }
}
