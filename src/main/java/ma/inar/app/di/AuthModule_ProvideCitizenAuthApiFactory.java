package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.remote.api.CitizenAuthApi;

import retrofit2.Retrofit;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class AuthModule_ProvideCitizenAuthApiFactory implements Factory<CitizenAuthApi> {
  private final Provider<Retrofit> retrofitProvider;

  public AuthModule_ProvideCitizenAuthApiFactory(Provider<Retrofit> retrofitProvider) {
    this.retrofitProvider = retrofitProvider;
  }

  @Override
  public CitizenAuthApi get() {
    return provideCitizenAuthApi(retrofitProvider.get());
  }

  public static AuthModule_ProvideCitizenAuthApiFactory create(
      Provider<Retrofit> retrofitProvider) {
    return new AuthModule_ProvideCitizenAuthApiFactory(retrofitProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static CitizenAuthApi provideCitizenAuthApi(Retrofit retrofit) {
    return Preconditions.checkNotNullFromProvides(AuthModule.INSTANCE.provideCitizenAuthApi(retrofit));
  }
}
