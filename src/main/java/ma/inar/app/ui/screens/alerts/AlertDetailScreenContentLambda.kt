package ma.inar.app.ui.screens.alerts

import androidx.compose.runtime.Composer
import ma.inar.app.domain.model.Alert

// Forwards the captured arguments together with the composer to the screen's composable body.
class AlertDetailScreenContentLambda(
    val alert: Alert,
    val isLoading: Boolean,
    val isMarkingSafe: Boolean,
    val markedSafe: Boolean,
    val isAcknowledged: Boolean,
    val onMarkSafe: () -> Unit,
    val onAcknowledge: () -> Unit,
    val changed: Int
) : (Composer, Int) -> Unit {
    /**
     * The body receives two change masks, changed captured at construction and composerChanged
     * from this call; keep them in this order.
     */
    override fun invoke(composer: Composer, composerChanged: Int) {
        alertDetailContentLambda(
            alert, isLoading, isMarkingSafe, markedSafe, isAcknowledged, onMarkSafe, onAcknowledge, changed,
            composer, composerChanged
        )
    }
}
