package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.interceptor.DeviceAuthInterceptor;

/**
 * Calls the module method with a fresh value from each provider on every get(); any caching is
 * left to the provider that wraps this factory.
 */
public final class NetworkModule_ProvideDeviceAuthInterceptorFactory implements Factory<DeviceAuthInterceptor> {
  private final Provider<DevicePreferences> prefsProvider;

  public NetworkModule_ProvideDeviceAuthInterceptorFactory(
      Provider<DevicePreferences> prefsProvider) {
    this.prefsProvider = prefsProvider;
  }

  @Override
  public DeviceAuthInterceptor get() {
    return provideDeviceAuthInterceptor(prefsProvider.get());
  }

  public static NetworkModule_ProvideDeviceAuthInterceptorFactory create(
      Provider<DevicePreferences> prefsProvider) {
    return new NetworkModule_ProvideDeviceAuthInterceptorFactory(prefsProvider);
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static DeviceAuthInterceptor provideDeviceAuthInterceptor(DevicePreferences prefs) {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideDeviceAuthInterceptor(prefs));
  }
}
