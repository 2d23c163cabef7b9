package ma.inar.app.ui.screens.onboarding

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import kotlinx.coroutines.delay

/** How long the splash stays up on a first launch. */
private const val SPLASH_MILLIS = 2_000L

/**
 * The brand splash of a first launch; after [SPLASH_MILLIS] it hands on to the welcome
 * (language) step.
 */
@Composable
fun SplashScreen(
    onNavigateToWelcome: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val next = rememberUpdatedState(onNavigateToWelcome)
    LaunchedEffect(Unit) {
        delay(SPLASH_MILLIS)
        next.value()
    }
    OnboardingGround(modifier, content = SplashScreenContent.content)
}
