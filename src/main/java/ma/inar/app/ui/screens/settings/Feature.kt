package ma.inar.app.ui.screens.settings

import androidx.annotation.StringRes
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Icon with title and description string resources, visible only in this file.
 */
private data class Feature(
    val icon: ImageVector,
    @param:StringRes val titleRes: Int,
    @param:StringRes val descRes: Int,
)
