/*
 * Lays out the shared look of the onboarding pages. OnboardingGround fills the screen with a
 * vertical gradient between the theme's two panel colours and asks for light status-bar icons.
 * StepDots draws the progress row. OnboardingStep puts both on one page, together with an icon, a
 * heading, an explanation and two full-width buttons. OnboardingStep holds no state and does no
 * work itself: the caller passes the step number, all texts and both click handlers, so each
 * permission screen decides what its buttons do. The step number counts from 0 against a fixed row
 * of four dots.
 */
package ma.inar.app.ui.screens.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import ma.inar.app.ui.components.StatusBarIcons
import ma.inar.app.ui.theme.inar

/** Number of onboarding steps shown by [StepDots]: language, location, notifications, overlay. */
private const val STEP_COUNT = 4

/**
 * The dark panel every onboarding page sits on, with light status-bar icons over it.
 */
@Composable
fun OnboardingGround(
    modifier: Modifier = Modifier,
    content: @Composable BoxScope.() -> Unit,
) {
    val colors = MaterialTheme.inar
    // Light icons are asked for because the gradient behind the status bar is dark.
    StatusBarIcons(dark = false)
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(Brush.verticalGradient(listOf(colors.panelTop, colors.panelBottom))),
        content = content,
    )
}

/** The onboarding progress: one dot per step, the current [step] (from 0) drawn wider. */
@Composable
fun StepDots(step: Int, modifier: Modifier = Modifier) {
    val colors = MaterialTheme.inar
    Row(modifier, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // With step = 1, dot 0 is 6dp wide in onPanel (done), dot 1 is 20dp wide in onPanel
        // (current), and dots 2 and 3 are 6dp wide in panelLine. A step below 0 fills and widens
        // no dot. A step of 4 or more fills all four and widens none. RoundedCornerShape(50)
        // rounds by half the height, so each dot is a circle, or a pill when it is 20dp wide.
        repeat(STEP_COUNT) { index ->
            Box(
                Modifier
                    .height(6.dp)
                    .width(if (index == step) 20.dp else 6.dp)
                    .background(
                        if (index <= step) colors.onPanel else colors.panelLine,
                        RoundedCornerShape(50),
                    ),
            )
        }
    }
}

/**
 * One permission step of onboarding: the progress dots, an icon, a title and its explanation, and
 * a primary and a secondary action at the bottom.
 */
@Composable
fun OnboardingStep(
    stepNumber: Int,
    icon: ImageVector,
    title: String,
    explanation: String,
    primaryButtonText: String,
    onPrimaryAction: () -> Unit,
    secondaryButtonText: String,
    onSecondaryAction: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = MaterialTheme.inar
    OnboardingGround(modifier) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .padding(horizontal = 24.dp, vertical = 20.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            // The column aligns its children to the start, so the dots are centred on their own.
            StepDots(step = stepNumber, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 4.dp))
            // This spacer and the one above the buttons share the leftover height equally. That
            // keeps the icon, title and explanation in the vertical middle and pushes the buttons
            // to the bottom.
            Spacer(Modifier.weight(1f))
            Box(
                Modifier
                    .size(72.dp)
                    .background(Color.White.copy(alpha = 0.10f), CircleShape),
                contentAlignment = Alignment.Center,
            ) {
                // With a null contentDescription, screen readers skip the icon and reach the step
                // through the title below.
                Icon(icon, contentDescription = null, tint = colors.onPanel, modifier = Modifier.size(36.dp))
            }
            Spacer(Modifier.height(28.dp))
            // Marking the title as a heading lets accessibility services jump straight to it.
            Text(
                title,
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineMedium,
                color = colors.onPanel,
            )
            Text(
                explanation,
                modifier = Modifier.padding(top = 10.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = colors.onPanelMuted,
            )
            Spacer(Modifier.weight(1f))
            // The primary button has fixed white fill and fixed dark text rather than theme
            // colours, so it stands out on the dark panel.
            Button(
                onClick = onPrimaryAction,
                modifier = Modifier.fillMaxWidth().height(52.dp),
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color(0xFF1D1847),
                ),
            ) {
                Text(primaryButtonText, style = MaterialTheme.typography.labelLarge)
            }
            // The secondary action is a plain text button in the muted colour, which ranks it
            // below the primary one.
            TextButton(
                onClick = onSecondaryAction,
                modifier = Modifier.fillMaxWidth().padding(top = 8.dp),
            ) {
                Text(secondaryButtonText, color = colors.onPanelMuted)
            }
        }
    }
}
