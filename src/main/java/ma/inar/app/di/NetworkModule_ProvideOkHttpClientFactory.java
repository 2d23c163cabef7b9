/*
 * Supplies the OkHttpClient that NetworkModule builds from three interceptors and a certificate
 * pinner. Each get() asks all four providers for a value and passes them to the static
 * provideOkHttpClient, which hands them to the module's singleton and rejects a null result. The
 * factory keeps no state beyond the four providers, which are set once at construction.
 */
package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.remote.interceptor.CitizenAuthInterceptor;
import ma.inar.app.data.remote.interceptor.DeviceAuthInterceptor;
import ma.inar.app.data.remote.interceptor.TokenRefreshInterceptor;

import okhttp3.CertificatePinner;
import okhttp3.OkHttpClient;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvideOkHttpClientFactory implements Factory<OkHttpClient> {
  /**
   * The providers are final and read only in get(), one call each per client built.
   */
  private final Provider<DeviceAuthInterceptor> deviceAuthInterceptorProvider;

  private final Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider;

  private final Provider<CitizenAuthInterceptor> citizenAuthInterceptorProvider;

  private final Provider<CertificatePinner> certificatePinnerProvider;

  public NetworkModule_ProvideOkHttpClientFactory(
      Provider<DeviceAuthInterceptor> deviceAuthInterceptorProvider,
      Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider,
      Provider<CitizenAuthInterceptor> citizenAuthInterceptorProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    this.deviceAuthInterceptorProvider = deviceAuthInterceptorProvider;
    this.tokenRefreshInterceptorProvider = tokenRefreshInterceptorProvider;
    this.citizenAuthInterceptorProvider = citizenAuthInterceptorProvider;
    this.certificatePinnerProvider = certificatePinnerProvider;
  }

  @Override
  public OkHttpClient get() {
    // Java evaluates the arguments left to right, so the providers are asked in field order:
    // device, token refresh, citizen, then pinner. Each call may build a new instance unless that
    // provider caches.
    return provideOkHttpClient(deviceAuthInterceptorProvider.get(), tokenRefreshInterceptorProvider.get(), citizenAuthInterceptorProvider.get(), certificatePinnerProvider.get());
  }

  public static NetworkModule_ProvideOkHttpClientFactory create(
      Provider<DeviceAuthInterceptor> deviceAuthInterceptorProvider,
      Provider<TokenRefreshInterceptor> tokenRefreshInterceptorProvider,
      Provider<CitizenAuthInterceptor> citizenAuthInterceptorProvider,
      Provider<CertificatePinner> certificatePinnerProvider) {
    // Only wraps the constructor and checks nothing, so a null provider is accepted here and
    // throws a NullPointerException at the first get().
    return new NetworkModule_ProvideOkHttpClientFactory(deviceAuthInterceptorProvider, tokenRefreshInterceptorProvider, citizenAuthInterceptorProvider, certificatePinnerProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static OkHttpClient provideOkHttpClient(DeviceAuthInterceptor deviceAuthInterceptor,
      TokenRefreshInterceptor tokenRefreshInterceptor,
      CitizenAuthInterceptor citizenAuthInterceptor, CertificatePinner certificatePinner) {
    // Static, so code that already holds the four values can get a checked client without a
    // factory instance.
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideOkHttpClient(deviceAuthInterceptor, tokenRefreshInterceptor, citizenAuthInterceptor, certificatePinner));
  }
}
