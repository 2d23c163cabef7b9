package ma.inar.app.ui.screens.alerts

/**
 * Display text for where an alert strikes, with a flag telling whether that place is local.
 */
data class AlertPlace(val text: String, val isLocal: Boolean)
