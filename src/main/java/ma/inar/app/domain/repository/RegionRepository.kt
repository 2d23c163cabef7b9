/*
 * Declares region access as an observed Flow of RegionDto lists plus a suspend refresh returning
 * Boolean.
 */
package ma.inar.app.domain.repository

import kotlinx.coroutines.flow.Flow
import ma.inar.app.data.remote.dto.RegionDto

interface RegionRepository {
    fun getRegions(): Flow<List<RegionDto>>
    suspend fun refreshRegions(): Boolean
}
