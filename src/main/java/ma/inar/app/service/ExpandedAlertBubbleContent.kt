/*
 * Connects the expanded bubble panel to the service by reading the service's current alert list
 * and wrapping service calls into remembered callbacks for BubbleExpandedContent. Opening an
 * alert's detail or minimizing collapses the panel and brings the bubble back, while opening the
 * app only collapses it.
 */
package ma.inar.app.service

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun ExpandedAlertBubbleContent(service: AlertBubbleService) {
    val alerts = service.currentAlerts
    val onAlertDetail = remember(service) {
        { alertId: String -> service.collapseAndShowBubble(); service.openAlertDetail(alertId) }
    }
    val onOpenApp = remember(service) {
        { service.collapse(); service.openApp() }
    }
    val onMinimize = remember(service) {
        { service.collapseAndShowBubble() }
    }
    BubbleExpandedContent(
        alerts = alerts,
        onAlertDetail = onAlertDetail,
        onOpenApp = onOpenApp,
        onMinimize = onMinimize,
    )
}
