package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.remote.api.PublicApi;

import retrofit2.Retrofit;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvidePublicApiFactory implements Factory<PublicApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvidePublicApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public PublicApi get() {
    return providePublicApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvidePublicApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvidePublicApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static PublicApi providePublicApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.providePublicApi(retrofit));
  }
}
