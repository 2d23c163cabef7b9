/*
 * Factory with no dependencies that asks NetworkModule for the API base URL on each get(), through
 * the same static method that other code can call without holding a factory instance.
 */
package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NetworkModule_ProvideApiBaseUrlFactory implements Factory<String> {
  @Override
  public String get() {
    return provideApiBaseUrl();
  }

  public static NetworkModule_ProvideApiBaseUrlFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static String provideApiBaseUrl() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideApiBaseUrl());
  }

  /**
   * Loaded on the first create() call, so the one shared factory is built lazily and only once.
   */
  private static final class InstanceHolder {
    private static final NetworkModule_ProvideApiBaseUrlFactory INSTANCE = new NetworkModule_ProvideApiBaseUrlFactory();
  }
}
