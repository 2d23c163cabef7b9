/*
 * Adapts PositionUpdateWorker_Factory to the PositionUpdateWorker_AssistedFactory interface.
 * create(context, params) forwards the two call-time arguments to the delegate's get, which
 * supplies the injected API client, preferences and feed. The static create methods wrap one new
 * adapter in an InstanceFactory, so every read of that provider returns the same adapter.
 */
package ma.inar.app.service.sync;

import android.content.Context;

import androidx.work.WorkerParameters;

import dagger.internal.InstanceFactory;

import javax.inject.Provider;

public final class PositionUpdateWorker_AssistedFactory_Impl implements PositionUpdateWorker_AssistedFactory {
  private final PositionUpdateWorker_Factory delegateFactory;

  PositionUpdateWorker_AssistedFactory_Impl(PositionUpdateWorker_Factory delegateFactory) {
    this.delegateFactory = delegateFactory;
  }

  @Override
  public PositionUpdateWorker create(Context context, WorkerParameters workerParameters) {
    // Every call yields a new worker, because the delegate always constructs one through
    // newInstance.
    return delegateFactory.get(context, workerParameters);
  }

  public static Provider<PositionUpdateWorker_AssistedFactory> create(
      PositionUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PositionUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }

  /**
   * Identical to create above, except that the result is typed as dagger.internal.Provider.
   */
  public static dagger.internal.Provider<PositionUpdateWorker_AssistedFactory> createFactoryProvider(
      PositionUpdateWorker_Factory delegateFactory) {
    return InstanceFactory.create(new PositionUpdateWorker_AssistedFactory_Impl(delegateFactory));
  }
}
