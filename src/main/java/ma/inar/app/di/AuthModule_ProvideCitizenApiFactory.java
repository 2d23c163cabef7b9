package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.remote.api.CitizenApi;

import retrofit2.Retrofit;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class AuthModule_ProvideCitizenApiFactory implements Factory<CitizenApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AuthModule_ProvideCitizenApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CitizenApi get() {
    return provideCitizenApi(retrofitProvider.get());
  }

  public static AuthModule_ProvideCitizenApiFactory create(Provider<Retrofit> retrofitProvider) {
    return new AuthModule_ProvideCitizenApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static CitizenApi provideCitizenApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideCitizenApi(retrofit));
  }
}
