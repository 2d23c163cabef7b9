package ma.inar.app.data.remote.websocket

import android.os.SystemClock
import android.util.Log
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonPrimitive
import ma.inar.app.data.local.CitizenAuthPreferences
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.TimeUnit

private const val TAG = "AlertWebSocketClient"

/**
 * Client WebSocket du flux live des alertes.
 *
 * Les événements `alert.*` reçus sont relayés via [onEvent] ; l'état de connexion est exposé par
 * [isConnected].
 *
 * - L'URL de stream est dérivée de la base API (`http://` → `ws://`, `https://` → `wss://`) et le
 *   jeton d'accès, s'il existe, est passé en `Authorization: Bearer …`.
 * - Keepalive : ping WebSocket toutes les 30 s via le `pingInterval` d'un client OkHttp dédié, ou
 *   aucun ping client si demandé.
 * - Tant que le flux est voulu, une perte de connexion programme une reconnexion avec délai croissant.
 * - Ferme avec le code 1000 sur [disconnect].
 */
@Singleton
class AlertWebSocketClient
@Inject
constructor(
  okHttpClient: OkHttpClient,
  private val json: Json,
  @Named("api_base_url") private val baseUrl: String,
  private val authPrefs: CitizenAuthPreferences,
) {
  private val pingingClient by lazy {
    okHttpClient.newBuilder().pingInterval(PING_INTERVAL_SECONDS, TimeUnit.SECONDS).build()
  }
  private val quietClient by lazy {
    // An interval of 0 turns off OkHttp's client pings.
    okHttpClient.newBuilder().pingInterval(0, TimeUnit.SECONDS).build()
  }

  /** Appelé quand le flux live est établi. */
  @Volatile var onOpened: (() -> Unit)? = null

  /** Verrou de concurrence pour gérer les changements d'état et les reconnexions. */
  internal val lock = Any()

  /** Reçoit chaque événement d'alerte analysé. */
  @Volatile var onEvent: ((LiveAlertEvent) -> Unit)? = null

  @Volatile var onFrame: (() -> Unit)? = null

  @Volatile var onLost: (() -> Unit)? = null

  private val _isConnected = MutableStateFlow(false)
  val isConnected: StateFlow<Boolean> = _isConnected.asStateFlow()

  /** Horodatage (temps écoulé depuis le démarrage) de la dernière trame reçue. */
  @Volatile var lastFrameAtMs: Long = 0
    private set

  /** Paramètres de connexion demandés. */
  internal var wanted = false
  private var clientPing = true
  private var lat: Double? = null
  private var lon: Double? = null
  private var heartbeatSeconds: Int? = null

  private var socket: WebSocket? = null

  /** Scope des reconnexions, remplaçable. */
  internal var reconnectScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
  private var reconnectJob: Job? = null
  private var failures = 0

  /** Délai avant la n-ième tentative de reconnexion. */
  internal var reconnectDelayMs: (Int) -> Long = Companion::defaultReconnectDelayMs

  internal var elapsedRealtimeMs: () -> Long = { SystemClock.elapsedRealtime() }

  /** Génération courante ; les rappels des sockets précédentes sont ignorés. */
  private var generation = 0

  /** Démarre le flux live pour cette zone. */
  fun connect(
    lat: Double?,
    lon: Double?,
    heartbeatSeconds: Int? = null,
    clientPing: Boolean = true,
  ) {
    synchronized(lock) {
      wanted = true
      this.lat = lat
      this.lon = lon
      this.heartbeatSeconds = heartbeatSeconds
      this.clientPing = clientPing
      // A new connect starts the backoff over and drops any pending reconnect.
      failures = 0
      reconnectJob?.cancel()
      reconnectJob = null
      open()
    }
  }

  /** Arrête le flux live et annule toute reconnexion en attente. */
  fun disconnect() {
    synchronized(lock) {
      wanted = false
      reconnectJob?.cancel()
      reconnectJob = null
      // Bumping the generation before closing makes this socket's onClosing/onClosed callbacks
      // stale, so they neither schedule a reconnect nor fire onLost.
      generation++
      socket?.close(NORMAL_CLOSURE, null)
      socket = null
      _isConnected.value = false
    }
  }

  internal fun open() {
    // Cancelling before the generation bump leaves any late callbacks from the old socket stale.
    socket?.cancel()
    _isConnected.value = false
    generation++
    val gen = generation
    val listener = SocketListener(gen)
    Log.d(TAG, "Connecting to the live stream")
    Request.Builder().apply {
        url(streamUrl(lat, lon, heartbeatSeconds))
        authPrefs.getAccessToken()?.let { header("Authorization", "Bearer $it") }
      }
      .build()
      .let { socket = clientFor(clientPing).newWebSocket(it, listener) }
  }

  internal fun clientFor(clientPing: Boolean): OkHttpClient =
    if (clientPing) pingingClient else quietClient

  /** Dérive l'URL du flux live depuis la base API. */
  internal fun streamUrl(lat: Double?, lon: Double?, heartbeatSeconds: Int? = null): String {
    // The base is expected to end with "/", since "alerts/live" is appended directly after it.
    val wsBase = baseUrl.replace("https://", "wss://").replace("http://", "ws://")
    val query =
      buildList {
          // Coordinates are sent only as a pair; a lone lat or lon is dropped.
          if (lat != null && lon != null) {
            add("lat=$lat")
            add("lon=$lon")
          }
          if (heartbeatSeconds != null) add("heartbeat=$heartbeatSeconds")
        }
    return buildString {
      append(wsBase)
      append("alerts/live")
      if (query.isNotEmpty()) append(query.joinToString("&", prefix = "?"))
    }
  }

  /**
   * Construit un écouteur pour une nouvelle génération. Tout retour de SocketListener depuis une
   * socket non courante est ignoré.
   */
  internal fun createListener(): WebSocketListener {
    synchronized(lock) {
      // Bumping the generation makes the current socket's listener stale.
      generation++
      return SocketListener(generation)
    }
  }

  private inner class SocketListener(private val ownGeneration: Int) : WebSocketListener() {

    override fun onOpen(webSocket: WebSocket, response: Response) {
      synchronized(lock) {
        if (ownGeneration != generation) return
        failures = 0
        // Uses elapsedRealtime so the timestamp is unaffected by wall-clock changes.
        lastFrameAtMs = elapsedRealtimeMs()
        _isConnected.value = true
      }
      Log.d(TAG, "Live stream connected")
      onOpened?.invoke()
    }

    override fun onMessage(webSocket: WebSocket, text: String) {
      synchronized(lock) {
        if (ownGeneration != generation) return
        lastFrameAtMs = elapsedRealtimeMs()
      }
      onFrame?.invoke()
      handleMessage(text)
    }

    override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) {
      val current = synchronized(lock) { ownGeneration == generation }
      if (current) Log.w(TAG, "Live stream failure: ${t.message}")
      lost()
    }

    override fun onClosing(webSocket: WebSocket, code: Int, reason: String) {
      // Echoes the peer's close code to complete the closing handshake.
      webSocket.close(code, null)
      lost()
    }

    override fun onClosed(webSocket: WebSocket, code: Int, reason: String) {
      Log.d(TAG, "Live stream closed: $code")
      lost()
    }

    /**
     * Marque la socket courante comme perdue, programme une reconnexion si le flux est voulu et
     * prévient [onLost] si une connexion ouverte a été perdue.
     */
    private fun lost() {
      val wasOpen =
        synchronized(lock) {
          // Only the first loss per socket counts. The generation bump makes its later onClosing,
          // onClosed or onFailure callbacks stale.
          if (ownGeneration != generation) return
          generation++
          socket = null
          val wasConnected = _isConnected.value
          _isConnected.value = false
          if (wanted) scheduleReconnect()
          // onLost fires only when the stream is still wanted and this socket had actually opened.
          wanted && wasConnected
        }
      // Runs outside the lock so the callback can call connect or disconnect.
      if (wasOpen) onLost?.invoke()
    }
  }

  private fun scheduleReconnect() {
    // failures counts consecutive losses and is reset by connect and by a successful onOpen.
    failures++
    val delayMs = reconnectDelayMs(failures)
    reconnectJob?.cancel()
    reconnectJob = reconnectScope.launch {
      delay(delayMs)
      // wanted is rechecked under the lock because disconnect may run during the delay.
      synchronized(lock) { if (wanted) open() }
    }
  }

  /**
   * Analyse une trame entrante. Les messages non-`alert.*` sont ignorés. Relaie l'événement via
   * [onEvent].
   */
  internal fun handleMessage(text: String) {
    parseEvent(text)?.let { event ->
      Log.d(TAG, "Alert event: ${event.type}")
      onEvent?.invoke(event)
    }
  }

  internal fun parseEvent(text: String): LiveAlertEvent? =
    runCatching {
        // A return inside runCatching exits parseEvent with null. Malformed JSON is caught and
        // also gives null.
        val obj = json.parseToJsonElement(text) as? JsonObject ?: return null
        val type = (obj["type"] as? JsonPrimitive)?.content
        if (type == null || !type.startsWith("alert.")) return null // trames non alert.* ignorées
        val data = obj["data"] as? JsonObject
        val id =
          (data?.get("alert_id") ?: data?.get("id"))?.let {
            runCatching { it.jsonPrimitive.content }.getOrNull()
          }
        LiveAlertEvent(type = type, alertId = id?.takeIf { it.isNotBlank() })
      }
      .getOrNull()

  companion object {
    /** Fermeture normale. */
    private const val NORMAL_CLOSURE = 1000
    private const val PING_INTERVAL_SECONDS = 30L

    /** Délais de reconnexion : 3× à 2 s, puis toutes les 30 s, avec gigue. */
    private const val FAST_RETRIES = 3
    private const val FAST_RETRY_MS = 2_000L
    private const val SLOW_RETRY_MS = 30_000L

    internal fun defaultReconnectDelayMs(failures: Int): Long {
      val base = if (failures <= FAST_RETRIES) FAST_RETRY_MS else SLOW_RETRY_MS
      // nextLong's bound is exclusive, so jitter spans 0..base/2. Failures 1–3 wait 2000–3000 ms;
      // from the fourth on, 30–45 s.
      return base + Random.nextLong(base / 2 + 1)
    }
  }
}
