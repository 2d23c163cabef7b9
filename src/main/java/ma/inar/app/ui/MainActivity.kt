package ma.inar.app.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import ma.inar.app.auth.AuthSession
import ma.inar.app.auth.BiometricAuthManager
import ma.inar.app.auth.JwtClaims
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.data.local.DevicePreferences
import ma.inar.app.service.INARFirebaseService
import ma.inar.app.service.sync.PositionRefresher
import ma.inar.app.ui.navigation.DeepLink
import ma.inar.app.ui.navigation.IncomingLinks
import ma.inar.app.ui.screens.auth.AuthViewModel
import ma.inar.app.ui.screens.family.PendingFamilyInvitation
import ma.inar.app.ui.theme.INARTheme

/**
 * Single-activity entry point.
 */
@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {

    /**
     * The id of the alert whose push card should be shown.
     */
    internal var pendingAlertId by mutableStateOf<String?>(null)

    /** Latest intent-borne deep link not yet consumed by the NavController. */
    internal var pendingDeepLink by mutableStateOf<DeepLink?>(null)

    /**
     * The raw intent URI behind [pendingDeepLink], saved in the instance
     * state so the link can be restored after recreation.
     */
    internal var pendingDeepLinkRaw: String? = null

    /** Activity-scoped auth ViewModel. */
    internal val authViewModel: AuthViewModel by viewModels()

    @Inject
    lateinit var incomingLinks: IncomingLinks

    @Inject
    lateinit var pendingFamilyInvitation: PendingFamilyInvitation

    @Inject
    lateinit var positionRefresher: PositionRefresher

    @Inject
    lateinit var devicePrefs: DevicePreferences

    /** Time-triggered sync loop, bound to the foreground lifecycle. */
    private var positionJob: Job? = null

    /** Biometric gate. */
    @Inject
    lateinit var authPrefs: CitizenAuthPreferences

    @Inject
    lateinit var authSession: AuthSession

    @Inject
    lateinit var biometricAuthManager: BiometricAuthManager

    /** Whether the current foreground session's biometric check already ran. */
    private var biometricCheckDone = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cold-start push: the alert id arrives as an intent extra.
        // Later pushes arrive through onNewIntent. After recreation the saved id is used instead, so
        // a card already handled is not shown again.
        pendingAlertId = if (savedInstanceState == null) intent?.getStringExtra(INARFirebaseService.EXTRA_ALERT_ID) else savedInstanceState.getString(STATE_PENDING_ALERT)
        // After recreation the activity still holds its original intent, so reading it again could
        // replay a handled link; the saved raw form is used instead.
        if (savedInstanceState == null) {
            takeDeepLink(intent)
        } else {
            // After recreation the link is restored from its saved raw form.
            incomingLinks.restore(savedInstanceState.getString(STATE_PENDING_LINK))
                ?.let { incoming ->
                    pendingDeepLink = incoming.link
                    pendingDeepLinkRaw = incoming.raw
                }
        }
        enableEdgeToEdge()
        setContent {
            INARTheme(themeMode = devicePrefs.themeMode) {
                MainContent(this)
            }
        }
    }

    /**
     * Time-triggered GPS sync: pings the server immediately on
     * foregrounding, then every two minutes, while the activity is
     * in the foreground.
     */
    override fun onResume() {
        super.onResume()
        // Cancel any loop still running, so two onResume calls without an onPause never leave two
        // loops pinging.
        positionJob?.cancel()
        positionJob = lifecycleScope.launch {
            while (true) {
                positionRefresher.refresh()
                // Refresh runs before the first wait, so the first ping happens at once.
                delay(PositionRefresher.FOREGROUND_INTERVAL_MS)
            }
        }
        // At most one check until resetBiometricCheck is called; none when biometrics are off or
        // the session needs no unlocking (the stored access token is present and not expired).
        if (biometricCheckDone || !biometricAuthManager.isEnabled || JwtClaims.parse(authPrefs.accessToken)?.expiresWithin(0L) == false) return
        // Set before the prompt opens, so a resume while it is showing cannot open a second one.
        biometricCheckDone = true
        // Nothing happens when attempts run out, and the flag stays set.
        biometricAuthManager.authenticate(
            activity = this,
            onSuccess = { authViewModel.biometricRefresh() },
            onFailure = {},
        )
    }

    override fun onPause() {
        positionJob?.cancel()
        positionJob = null
        super.onPause()
    }

    /** Lets the biometric check run again on the next resume. */
    fun resetBiometricCheck() {
        biometricCheckDone = false
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        // An intent without the extra clears the earlier alert id to null.
        pendingAlertId = intent.getStringExtra(INARFirebaseService.EXTRA_ALERT_ID)
        takeDeepLink(intent)
    }

    /**
     * The history flag lets IncomingLinks tell a relaunch from recents, which redelivers the old
     * intent, from a new link.
     */
    private fun takeDeepLink(intent: Intent?) {
        // Hands the intent's URI to IncomingLinks, noting whether the
        // activity was relaunched from history.
        val incoming = incomingLinks.take(
            rawLink = intent?.data?.toString(),
            launchedFromHistory = intent != null &&
                (intent.flags and Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0,
        ) ?: return
        // When take returns null, an earlier pending link stays in place.
        pendingDeepLink = incoming.link
        pendingDeepLinkRaw = incoming.raw
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Nothing is written once handleDeepLink has cleared the raw form.
        pendingDeepLinkRaw?.let { outState.putString(STATE_PENDING_LINK, it) }
        pendingAlertId?.let { outState.putString(STATE_PENDING_ALERT, it) }
    }

    private companion object {
        const val STATE_PENDING_LINK = "pending_deep_link"
        const val STATE_PENDING_ALERT = "pending_alert_id"
    }
}
