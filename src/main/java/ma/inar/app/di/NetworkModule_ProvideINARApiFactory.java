package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.remote.api.INARApi;

import retrofit2.Retrofit;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvideINARApiFactory implements Factory<INARApi> {
  private final Provider<Retrofit> retrofitProvider;

  public NetworkModule_ProvideINARApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public INARApi get() {
    return provideINARApi(retrofitProvider.get());
  }

  public static NetworkModule_ProvideINARApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new NetworkModule_ProvideINARApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static INARApi provideINARApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideINARApi(retrofit));
  }
}
