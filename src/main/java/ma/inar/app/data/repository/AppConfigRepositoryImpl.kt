package ma.inar.app.data.repository

import android.content.Context
import android.util.Log
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.CancellationException
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.serialization.json.Json
import ma.inar.app.data.remote.api.PublicApi
import ma.inar.app.data.remote.dto.AppConfigDto
import ma.inar.app.domain.repository.AppConfigRepository

/**
 * Garde la configuration publique de l'application sur l'appareil.
 *
 * Le cache permet à l'application de rester utilisable sans réseau avec la
 * dernière configuration reçue ; à défaut, la configuration par défaut sert.
 */
@Singleton
class AppConfigRepositoryImpl @Inject constructor(
    @ApplicationContext context: Context,
    private val publicApi: PublicApi,
    private val json: Json,
) : AppConfigRepository {

    private val prefs = context.getSharedPreferences("inar_app_config", Context.MODE_PRIVATE)
    /**
     * loadCached reads prefs during construction, so prefs must be declared above this line.
     */
    private val _config = MutableStateFlow(loadCached())

    override fun getConfig(): Flow<AppConfigDto> = _config.asStateFlow()

    override suspend fun fetchAndCache() {
        try {
            // Missing data throws here and is caught below, so the current configuration stays in
            // place.
            val config = publicApi.getAppConfig().data
                ?: error("the answer holds no configuration")
            // The cache is written before the state changes; if encoding throws, neither is
            // updated.
            prefs.edit().putString(KEY_CONFIG_JSON, json.encodeToString(AppConfigDto.serializer(), config)).apply()
            _config.value = config
        } catch (e: CancellationException) {
            // Rethrown so cancelling the caller is not swallowed as an ordinary fetch failure.
            throw e
        } catch (e: Exception) {
            // L'application continue avec la configuration conservée.
            Log.w(TAG, "Could not fetch the configuration: ${e.message}")
        }
    }

    private fun loadCached(): AppConfigDto {
        // With nothing cached, the default configuration is used without logging.
        val raw = prefs.getString(KEY_CONFIG_JSON, null) ?: return AppConfigDto()
        return try {
            json.decodeFromString(AppConfigDto.serializer(), raw)
        } catch (e: Exception) {
            // Cache illisible : on repart de la configuration par défaut.
            Log.w(TAG, "The configuration kept on the device cannot be read: ${e.message}")
            AppConfigDto()
        }
    }

    companion object {
        private const val TAG = "AppConfigRepository"
        private const val KEY_CONFIG_JSON = "config_json"
    }
}
