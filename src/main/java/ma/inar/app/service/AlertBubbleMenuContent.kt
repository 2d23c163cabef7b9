package ma.inar.app.service

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import ma.inar.app.R

/**
 * The bubble's long-press menu, drawn at [menuX], [menuY] (pixels) in a window over the whole
 * screen: Hide removes the bubble until the next alert, Close until the app is opened again. A tap
 * elsewhere closes the menu.
 */
@Composable
fun AlertBubbleMenuContent(menuX: Int, menuY: Int, service: AlertBubbleService) {
    Box(modifier = Modifier.fillMaxSize()) {
        // Under the menu, so only taps elsewhere reach it.
        Box(Modifier.matchParentSize().clickable { service.dismissMenu() })
        Surface(
            modifier = Modifier.offset { IntOffset(menuX, menuY) }.width(216.dp),
            shape = RoundedCornerShape(12.dp),
            shadowElevation = 6.dp,
        ) {
            Column {
                MenuItem(R.string.bubble_menu_hide, R.string.bubble_menu_hide_hint) {
                    service.dismissMenu()
                    service.removeBubble()
                }
                MenuItem(R.string.bubble_menu_close, R.string.bubble_menu_close_hint) {
                    service.setClosedUntilAppOpened(true)
                    service.dismissMenu()
                    service.removeBubble()
                }
            }
        }
    }
}

@Composable
private fun MenuItem(label: Int, hint: Int, onClick: () -> Unit) {
    Column(modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 16.dp, vertical = 12.dp)) {
        Text(stringResource(label), style = MaterialTheme.typography.bodyLarge)
        Text(stringResource(hint), style = MaterialTheme.typography.bodySmall)
    }
}
