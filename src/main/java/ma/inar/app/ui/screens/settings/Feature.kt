package ma.inar.app.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon with title and description string resources. Holds resource ids rather than text, so each
 * row of the About screen is resolved through stringResource and follows the current locale.
 */
internal data class Feature(
    val icon: ImageVector,
    @param:StringRes val titleRes: Int,
    @param:StringRes val descRes: Int,
)
