/*
 * Builds PositionUpdateWorker objects whose Context and WorkerParameters are given per call, while
 * the API client, device preferences and live alert feed come from providers. Unlike
 * PositionRefresher_Factory, it has no Context provider, because the context arrives as an
 * argument. It does not implement Factory, since get needs the two call-time values. The
 * assisted-factory adapter is the caller of get.
 */
package ma.inar.app.service.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.data.remote.api.INARApi;
import ma.inar.app.service.LiveAlertFeed;

public final class PositionUpdateWorker_Factory {
  private final Provider<INARApi> apiProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  public PositionUpdateWorker_Factory(Provider<INARApi> apiProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<LiveAlertFeed> liveAlertFeedProvider) {
    this.apiProvider = apiProvider;
    this.devicePrefsProvider = devicePrefsProvider;
    this.liveAlertFeedProvider = liveAlertFeedProvider;
  }

  /**
   * context and params pass through unchanged. The API, preferences and feed providers are then
   * read in that order, and a new worker comes back on every call.
   */
  public PositionUpdateWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, apiProvider.get(), devicePrefsProvider.get(), liveAlertFeedProvider.get());
  }

  public static PositionUpdateWorker_Factory create(Provider<INARApi> apiProvider,
      Provider<DevicePreferences> devicePrefsProvider,
      Provider<LiveAlertFeed> liveAlertFeedProvider) {
    return new PositionUpdateWorker_Factory(apiProvider, devicePrefsProvider, liveAlertFeedProvider);
  }

  /**
   * The parameter order must match the PositionUpdateWorker constructor. The call-time values come
   * first, followed by the three injected ones.
   */
  public static PositionUpdateWorker newInstance(Context context, WorkerParameters params,
      INARApi api, DevicePreferences devicePrefs, LiveAlertFeed liveAlertFeed) {
    return new PositionUpdateWorker(context, params, api, devicePrefs, liveAlertFeed);
  }
}
