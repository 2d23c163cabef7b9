/*
 * Lets AlertRefreshWorker be created with its Context and WorkerParameters supplied at call time.
 */
package ma.inar.app.service.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface AlertRefreshWorker_AssistedFactory extends WorkerAssistedFactory<AlertRefreshWorker> {
}
