/*
 * Defines the four tabs of the main container; each entry pairs a route prefixed main_ with an
 * outlined icon, a rounded icon used when selected, and a label string resource. Declaration order
 * is entry order, so HOME has ordinal 0.
 */
package ma.inar.app.ui.navigation

import androidx.annotation.StringRes
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Campaign
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Map
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.rounded.Campaign as RoundedCampaign
import androidx.compose.material.icons.rounded.Home as RoundedHome
import androidx.compose.material.icons.rounded.Map as RoundedMap
import androidx.compose.material.icons.rounded.Person as RoundedPerson
import androidx.compose.ui.graphics.vector.ImageVector
import ma.inar.app.R

/**
 * Les onglets du conteneur principal. Les routes d'onglet sont préfixées `main_`.
 */
internal enum class Tab(
    val route: String,
    val icon: ImageVector,
    /** Icône affichée quand l'onglet est sélectionné. */
    val selectedIcon: ImageVector,
    @param:StringRes val labelRes: Int,
) {
    /**
     * Icons go outlined then rounded, matching the icon and selectedIcon parameters.
     */
    HOME("main_home", Icons.Outlined.Home, Icons.Rounded.RoundedHome, R.string.tab_home),
    FEED("main_feed", Icons.Outlined.Campaign, Icons.Rounded.RoundedCampaign, R.string.tab_feed),
    MAP("main_map", Icons.Outlined.Map, Icons.Rounded.RoundedMap, R.string.tab_map),
    /**
     * Last entry: ordinal 3, after HOME, FEED and MAP.
     */
    SPACE("main_space", Icons.Outlined.Person, Icons.Rounded.RoundedPerson, R.string.tab_space),
}
