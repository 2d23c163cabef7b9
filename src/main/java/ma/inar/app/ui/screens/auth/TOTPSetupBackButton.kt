package ma.inar.app.ui.screens.auth

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
private fun TOTPSetupBackButton(
    onBackupStep: Boolean,
    onBack: () -> Unit,
    showLeaveWarning: MutableState<Boolean>,
) {
    // While onBackupStep is true, a tap only raises the leave warning; onBack is not called from
    // this button.
    IconButton(
        onClick = {
            if (onBackupStep) showLeaveWarning.value = true else onBack()
        },
    ) { Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back") }
}
