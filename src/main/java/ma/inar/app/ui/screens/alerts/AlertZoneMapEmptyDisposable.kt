/*
 * Disposal result that does nothing, for effects with nothing to release.
 */
package ma.inar.app.ui.screens.alerts

import androidx.compose.runtime.DisposableEffectResult

class AlertZoneMapEmptyDisposable : DisposableEffectResult {
    override fun dispose() {
    }
}
