/*
 * Defines four fixed values: REPORT, NEARBY_REPORTS, FAMILY and PLACES.
 */
package ma.inar.app.ui.screens.home

enum class HomeService { REPORT, NEARBY_REPORTS, FAMILY, PLACES }
