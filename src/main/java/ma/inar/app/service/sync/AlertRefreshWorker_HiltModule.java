/*
 * Adds the AlertRefreshWorker assisted factory to a Dagger map of worker factories, keyed by the
 * worker's fully qualified class name string.
 */
package ma.inar.app.service.sync;

import androidx.hilt.work.WorkerAssistedFactory;
import androidx.work.ListenableWorker;

import dagger.Binds;
import dagger.multibindings.IntoMap;
import dagger.multibindings.StringKey;

@dagger.Module
public interface AlertRefreshWorker_HiltModule {
  @Binds
  @IntoMap
  @StringKey("ma.inar.app.service.sync.AlertRefreshWorker")
  WorkerAssistedFactory<? extends ListenableWorker> bind(
      AlertRefreshWorker_AssistedFactory factory);
}
