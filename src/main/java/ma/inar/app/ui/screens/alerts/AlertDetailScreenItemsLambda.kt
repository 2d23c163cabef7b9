package ma.inar.app.ui.screens.alerts

import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier

// Forwards the captured arguments together with the composer to the screen's composable body.
class AlertDetailScreenItemsLambda(
    val items: List<Any?>,
    val color: Long,
    val modifier: Modifier,
    val index: Int,
    val flags: Int
) : (Composer, Int) -> Unit {
    /**
     * Only composer and changed vary per call; the captured items, color, modifier, index and
     * flags are passed through as built.
     */
    override fun invoke(composer: Composer, changed: Int) {
        alertDetailItemsLambda(items, color, modifier, index, flags, composer, changed)
    }
}
