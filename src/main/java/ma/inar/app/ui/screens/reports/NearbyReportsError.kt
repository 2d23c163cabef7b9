/*
 * Lets the nearby reports state tell a network failure apart from other load failures.
 */
package ma.inar.app.ui.screens.reports

enum class NearbyReportsError {
    NETWORK,
    LOAD_FAILED,
}
