/*
 * Lets PositionUpdateWorker be created with its Context and WorkerParameters supplied at call
 * time.
 */
package ma.inar.app.service.sync;

import androidx.hilt.work.WorkerAssistedFactory;

import dagger.assisted.AssistedFactory;

@AssistedFactory
public interface PositionUpdateWorker_AssistedFactory extends WorkerAssistedFactory<PositionUpdateWorker> {
}
