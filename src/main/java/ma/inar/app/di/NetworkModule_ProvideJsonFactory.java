/*
 * Factory with no dependencies that asks NetworkModule for the Json configuration on each get().
 * The static provideJson builds the same value without a factory instance.
 */
package ma.inar.app.di;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import kotlinx.serialization.json.Json;

public final class NetworkModule_ProvideJsonFactory implements Factory<Json> {
  @Override
  public Json get() {
    return provideJson();
  }

  public static NetworkModule_ProvideJsonFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * A null from the module method is reported here as a NullPointerException.
   */
  public static Json provideJson() {
    return Preconditions.checkNotNullFromProvides(NetworkModule.INSTANCE.provideJson());
  }

  private static final class InstanceHolder {
    /**
     * Created when InstanceHolder is first touched, which is on the first create() call.
     */
    private static final NetworkModule_ProvideJsonFactory INSTANCE = new NetworkModule_ProvideJsonFactory();
  }
}
