package ma.inar.app.domain.repository

import kotlinx.coroutines.flow.Flow
import ma.inar.app.data.remote.dto.AppConfigDto

/**
 * Config is exposed as the remote DTO type itself.
 */
interface AppConfigRepository {
    /** Read-side: returns the cached config as a Flow so the UI can react to changes. */
    fun getConfig(): Flow<AppConfigDto>

    /** Fetch fresh config and cache it locally. */
    suspend fun fetchAndCache()
}
