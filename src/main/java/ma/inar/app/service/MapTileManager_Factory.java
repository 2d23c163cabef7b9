/*
 * Creates a MapTileManager from a Context provider. get reads the provider on each call and builds
 * a new manager through newInstance, so this class keeps no shared instance.
 */
package ma.inar.app.service;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MapTileManager_Factory implements Factory<MapTileManager> {
  private final Provider<Context> contextProvider;

  public MapTileManager_Factory(Provider<Context> contextProvider) {
    this.contextProvider = contextProvider;
  }

  @Override
  public MapTileManager get() {
    return newInstance(contextProvider.get());
  }

  public static MapTileManager_Factory create(Provider<Context> contextProvider) {
    return new MapTileManager_Factory(contextProvider);
  }

  public static MapTileManager newInstance(Context context) {
    return new MapTileManager(context);
  }
}
