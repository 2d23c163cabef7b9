/*
 * Models a photo's loading result: still loading, missing, or ready with an ImageBitmap to draw.
 */
package ma.inar.app.ui.components

import androidx.compose.ui.graphics.ImageBitmap

sealed interface PhotoState {
    data object Loading : PhotoState
    data object Missing : PhotoState
    data class Ready(val bitmap: ImageBitmap) : PhotoState
}
