/*
 * Adapts AlertRefreshWorker_Factory to the AlertRefreshWorker_AssistedFactory interface.
 * create(context, params) forwards both call-time arguments to the delegate's get, which adds the
 * injected dependencies. The static create methods wrap one new adapter in an InstanceFactory, so
 * that single adapter is returned on every provider call.
 */
package ma.inar.app.service.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class AlertRefreshWorker_AssistedFactory_Impl implements AlertRefreshWorker_AssistedFactory {
  private final AlertRefreshWorker_Factory delegateFactory;

  AlertRefreshWorker_AssistedFactory_Impl(AlertRefreshWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public AlertRefreshWorker create(Context context, WorkerParameters workerParameters) {
    // A new worker is produced on every call, because the delegate's get always calls newInstance.
    return delegateFactory.get(context, workerParameters);
  }

  public static Provider<AlertRefreshWorker_AssistedFactory> create(
      AlertRefreshWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AlertRefreshWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Identical to create above, except that the result is typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<AlertRefreshWorker_AssistedFactory> createFactoryProvider(
      AlertRefreshWorker_Factory delegateFactory) {
    return InstanceFactory.create(new AlertRefreshWorker_AssistedFactory_Impl(delegateFactory));
  }
}
