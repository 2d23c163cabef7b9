/*
 * Lets code that Hilt does not inject reach the AlertImageStore binding through an entry point
 * installed on SingletonComponent.
 */
package ma.inar.app.ui.components

import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import ma.inar.app.data.images.AlertImageStore

@EntryPoint
@InstallIn(SingletonComponent::class)
interface AlertPhotosEntryPoint {
    fun alertImageStore(): AlertImageStore
}
