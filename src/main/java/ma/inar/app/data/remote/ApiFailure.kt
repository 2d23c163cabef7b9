package ma.inar.app.data.remote

import java.io.IOException
import java.time.Instant
import java.time.OffsetDateTime
import java.time.format.DateTimeParseException
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.Json
import ma.inar.app.data.remote.dto.ApiError
import retrofit2.HttpException

/**
 * Normalized failure for every backend call.
 */
sealed class ApiFailure {

  /** Backend answered with an error; [code] is the error code from the body, "" when absent. */
  data class Http(
    val status: Int,
    val code: String,
    val message: String? = null,
    val lockoutUntilMs: Long? = null,
    /** Methods listed in the error body; empty when absent. */
    val methods: List<String> = emptyList(),
    /** Offending field named in the error body; absent otherwise. */
    val field: String? = null,
    /** Required minimum length named in the error body; absent otherwise. */
    val minLength: Int? = null,
  ) : ApiFailure()

  /** I/O failure while reaching the backend. */
  data object Network : ApiFailure()

  /** Anything else (unexpected exception type). */
  data class Unexpected(val cause: Throwable) : ApiFailure()

  /** Error code for Http failures; "" for everything else. */
  val codeOrEmpty: String get() = (this as? Http)?.code.orEmpty()

  /** HTTP status for Http failures; null for everything else. */
  val httpStatus: Int? get() = (this as? Http)?.status

  /** Offending field for Http failures; null for everything else. */
  val refusedField: String? get() = (this as? Http)?.field

  /** Required minimum length for Http failures; null for everything else. */
  val namedMinLength: Int? get() = (this as? Http)?.minLength

  /** Lockout end (epoch ms); falls back to [nowMs] plus [DEFAULT_LOCKOUT_MS]. */
  fun lockedUntilMs(nowMs: Long = System.currentTimeMillis()): Long {
    val explicit = (this as? Http)?.lockoutUntilMs
    // A value from the body is used as-is, even if it is already in the past.
    return explicit ?: (nowMs + DEFAULT_LOCKOUT_MS)
  }

  companion object {
    /**
     * Fallback lockout of 15 minutes, i.e. 900,000 ms.
     */
    const val DEFAULT_LOCKOUT_MS: Long = 15L * 60L * 1000L

    private val lenientJson = Json { ignoreUnknownKeys = true; isLenient = true }

    fun from(throwable: Throwable): ApiFailure = when (throwable) {
      is HttpException -> fromHttp(throwable)
      is IOException -> Network
      else -> Unexpected(throwable)
    }

    private fun fromHttp(e: HttpException): Http {
      // Any failure while reading the body gives a null body, so the result still carries the HTTP
      // status with an empty code.
      val body: String? = try {
        // peek() reads ahead without consuming the error body.
        e.response()?.errorBody()?.source()?.peek()?.readUtf8()
      } catch (_: Exception) {
        null
      }
      return parse(e.code(), body)
    }

    fun parse(status: Int, body: String?): Http {
      val details = try {
        if (body.isNullOrBlank()) {
          null
        } else {
          // Unknown keys are ignored, so extra fields in the error body don't break decoding.
          lenientJson.decodeFromString(ErrorEnvelope.serializer(), body).error
        }
      } catch (_: Exception) {
        // A malformed body never throws; every field falls back to empty or null.
        null
      }
      return Http(
        status = status,
        code = details?.code.orEmpty(),
        message = details?.message,
        lockoutUntilMs = parseInstantMs(details?.lockoutUntil),
        methods = details?.methods.orEmpty(),
        field = details?.field,
        minLength = details?.minLength,
      )
    }

    fun parseInstantMs(value: String?): Long? {
      if (value.isNullOrBlank()) return null
      return try {
        Instant.parse(value).toEpochMilli()
      } catch (_: DateTimeParseException) {
        // Timestamps that Instant.parse rejects, such as those with a non-Z offset like "+01:00",
        // are retried as OffsetDateTime.
        try {
          OffsetDateTime.parse(value).toInstant().toEpochMilli()
        } catch (_: DateTimeParseException) {
          // An unparseable timestamp yields null, so lockedUntilMs falls back to now plus
          // DEFAULT_LOCKOUT_MS.
          null
        }
      }
    }

    @Serializable
    private data class ErrorEnvelope(val error: ApiError? = null)
  }
}
