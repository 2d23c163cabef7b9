package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import kotlinx.serialization.json.Json;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvideRetrofitFactory implements Factory<Retrofit> {
  private final Provider<OkHttpClient> clientProvider;

  private final Provider<Json> jsonProvider;

  private final Provider<String> baseUrlProvider;

  public NetworkModule_ProvideRetrofitFactory(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider, Provider<String> baseUrlProvider) {
    this.clientProvider = clientProvider;
    this.jsonProvider = jsonProvider;
    this.baseUrlProvider = baseUrlProvider;
  }

  @Override
  public Retrofit get() {
    return provideRetrofit(clientProvider.get(), jsonProvider.get(), baseUrlProvider.get());
  }

  public static NetworkModule_ProvideRetrofitFactory create(Provider<OkHttpClient> clientProvider,
      Provider<Json> jsonProvider, Provider<String> baseUrlProvider) {
    return new NetworkModule_ProvideRetrofitFactory(clientProvider, jsonProvider, baseUrlProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static Retrofit provideRetrofit(OkHttpClient client, Json json, String baseUrl) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideRetrofit(client, json, baseUrl));
  }
}
