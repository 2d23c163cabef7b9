/*
 * Builds AlertRefreshWorker objects whose Context and WorkerParameters arrive with each call,
 * while the live alert feed and device preferences come from providers. It does not implement
 * Factory, because get needs those two call-time arguments. The assisted-factory adapter calls get
 * once for each worker it is asked to create.
 */
package ma.inar.app.service.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import javax.inject.Provider;

import ma.inar.app.data.local.DevicePreferences;
import ma.inar.app.service.LiveAlertFeed;

public final class AlertRefreshWorker_Factory {
  private final Provider<LiveAlertFeed> liveAlertFeedProvider;

  private final Provider<DevicePreferences> devicePrefsProvider;

  public AlertRefreshWorker_Factory(Provider<LiveAlertFeed> liveAlertFeedProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    this.liveAlertFeedProvider = liveAlertFeedProvider;
    this.devicePrefsProvider = devicePrefsProvider;
  }

  /**
   * context and params pass through unchanged. The feed provider is read before the preferences
   * provider, and a new worker comes back on every call.
   */
  public AlertRefreshWorker get(Context context, WorkerParameters params) {
    return newInstance(context, params, liveAlertFeedProvider.get(), devicePrefsProvider.get());
  }

  public static AlertRefreshWorker_Factory create(Provider<LiveAlertFeed> liveAlertFeedProvider,
      Provider<DevicePreferences> devicePrefsProvider) {
    return new AlertRefreshWorker_Factory(liveAlertFeedProvider, devicePrefsProvider);
  }

  /**
   * The parameter order must match the AlertRefreshWorker constructor. The two call-time values
   * come first.
   */
  public static AlertRefreshWorker newInstance(Context context, WorkerParameters params,
      LiveAlertFeed liveAlertFeed, DevicePreferences devicePrefs) {
    return new AlertRefreshWorker(context, params, liveAlertFeed, devicePrefs);
  }
}
