/*
 * Builds the splash screen's layout as a lambda on BoxScope that a caller places inside a Box. A
 * full-screen column stacks pulsing rings behind the brand mark, then the title, a localized
 * subtitle and a localized bottom label. Two equal-weight spacers share the free height, so the
 * central block stays centered between the top edge and the bottom label.
 */
package ma.inar.app.ui.screens.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.UiComposable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp

import ma.inar.app.R
import ma.inar.app.ui.components.BroadcastRings
import ma.inar.app.ui.components.InarMark
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.theme.Majorelle300
import ma.inar.app.ui.theme.ReadexProFamily

/**
 * The content is a stored lambda value rather than a composable function, so callers can pass it
 * where a BoxScope content slot is expected.
 */
internal object SplashScreenContent {
  // Splash content: pulsing brand mark, title, subtitle and country label
  val content: @Composable @UiComposable (BoxScope.() -> Unit) = @Composable @UiComposable
  {
    // systemBarsPadding keeps the column clear of the status and navigation bars.
    Column(
      Modifier.fillMaxSize().systemBarsPadding(),
      horizontalAlignment = Alignment.CenterHorizontally,
      verticalArrangement = Arrangement.Top,
    ) {
      // This spacer and the one below the subtitle have equal weight, so each takes half of the
      // leftover height.
      Spacer(Modifier.weight(1f))
      // Box draws its children in order, so the mark is drawn over the rings.
      Box(contentAlignment = Alignment.Center) {
        BroadcastRings(
          Majorelle300,
          Modifier.size(300.dp),
          periodMillis = 2600,
          coreRadius = 40.dp,
        )
        InarMark(size = 84.dp)
      }
      Spacer(Modifier.height(8.dp))
      // The title is a literal rather than a string resource, so it reads the same in every
      // locale.
      Text(
        "INAR",
        color = Color.White,
        fontSize = 40.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = ReadexProFamily,
        letterSpacing = 0.14.em,
      )
      Spacer(Modifier.height(10.dp))
      Text(
        stringResource(R.string.about_subtitle),
        color = MaterialTheme.inar.onPanelMuted,
        style = MaterialTheme.typography.bodyMedium,
        textAlign = TextAlign.Center,
        modifier = Modifier.padding(horizontal = 40.dp),
      )
      Spacer(Modifier.weight(1f))
      // This label follows the second weighted spacer, so it sits at the bottom, raised 24.dp.
      Text(
        stringResource(R.string.about_country),
        color = MaterialTheme.inar.onPanelMuted,
        style = MaterialTheme.typography.labelMedium,
        modifier = Modifier.padding(bottom = 24.dp),
      )
    }
  }
}
