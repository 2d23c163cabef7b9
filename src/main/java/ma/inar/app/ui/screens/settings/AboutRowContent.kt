/*
 * Renders a single clickable About row inside a settings column, forwarding taps to the callback
 * supplied at construction.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Info
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import ma.inar.app.R
import ma.inar.app.ui.components.ListRow

/**
 * Implementing the composable ColumnScope function type lets an instance be passed and invoked
 * wherever such a content lambda is expected.
 */
class AboutRowContent(
    private val onAboutClick: () -> Unit,
) : @Composable (ColumnScope) -> Unit {
    @Composable
    override fun invoke(settingsGroup: ColumnScope) {
        ListRow(
            title = stringResource(R.string.about_title),
            leadingIcon = Icons.Rounded.Info,
            onClick = onAboutClick,
        )
    }
}
