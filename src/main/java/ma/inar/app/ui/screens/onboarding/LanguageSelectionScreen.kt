/*
 * Shows the first onboarding step, where the user picks one of four languages, and hands the
 * chosen language's code to onLanguageSelected. The file-level languages list drives the rows:
 * each entry gives a code, a label, a hint, a label font and a direction flag. Each row is built
 * under its own layout direction, so the Arabic row lays out right to left while the other rows
 * run left to right. The content column scrolls vertically, so all rows stay reachable on short
 * screens.
 */
package ma.inar.app.ui.screens.onboarding

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.systemBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import ma.inar.app.ui.components.InarMark
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.theme.PlexSansArabicFamily
import ma.inar.app.ui.theme.ReadexProFamily
import ma.inar.app.ui.theme.TifinaghFontFamily

/**
 * Entries are positional: code, label, hint, label font. Only the Arabic entry sets rtl = true;
 * the others use LanguageOption's default. List order is the on-screen order of the rows.
 */
private val languages = listOf(
    LanguageOption("ar",  "العربية",   "المتابعة بالعربية",  PlexSansArabicFamily, rtl = true),
    LanguageOption("amz", "ⵜⴰⵎⴰⵣⵉⵖⵜ",  "Tamazight",          TifinaghFontFamily),
    LanguageOption("fr",  "Français",   "Continuer en français", ReadexProFamily),
    LanguageOption("en",  "English",    "Continue in English",   ReadexProFamily),
)

/** First onboarding step. */
@Composable
fun LanguageSelectionScreen(
    onLanguageSelected: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    // Theme colours from the inar extension, used for text, hints and row borders.
    val colors = MaterialTheme.inar

    OnboardingGround(modifier) {
        // Modifier order matters: systemBarsPadding comes before verticalScroll to keep content
        // clear of the system bars. Padding after verticalScroll sits inside the scrolled content,
        // so it scrolls with the rows.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .systemBarsPadding()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 24.dp, vertical = 20.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // step = 0 marks this as the first step. Centring applies to this child only and
            // overrides the column's Start alignment.
            StepDots(step = 0, modifier = Modifier.align(Alignment.CenterHorizontally).padding(top = 4.dp))

            Spacer(Modifier.height(40.dp))

            InarMark(size = 52.dp)

            Spacer(Modifier.height(24.dp))
            // The heading semantics lets screen readers jump straight to this title.
            Text(
                "Choisissez votre langue",
                modifier = Modifier.semantics { heading() },
                style = MaterialTheme.typography.headlineLarge,
                color = colors.onPanel,
                fontFamily = ReadexProFamily,
            )
            Text(
                text = "اختر لغتك  ·  Choose your language",
                modifier = Modifier.padding(top = 6.dp),
                style = MaterialTheme.typography.bodyLarge,
                color = colors.onPanelMuted,
                fontFamily = ReadexProFamily,
            )

            Spacer(Modifier.height(32.dp))

            // Each row is laid out in its own language's reading direction.
            languages.forEach { lang ->
                CompositionLocalProvider(
                    LocalLayoutDirection provides if (lang.rtl) LayoutDirection.Rtl else LayoutDirection.Ltr
                ) {
                    // A tap passes the row's code, so the Tamazight row sends "amz". The bottom
                    // padding spaces the rows apart.
                    Surface(
                        onClick = { onLanguageSelected(lang.code) },
                        shape = MaterialTheme.shapes.large,
                        color = Color.White.copy(alpha = 0.07f),
                        border = BorderStroke(1.dp, colors.panelLine),
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(bottom = 12.dp),
                    ) {
                        // Arrangement.Start follows the provided layout direction, so in the
                        // Arabic row content starts at the right edge.
                        Row(
                            modifier = Modifier.padding(horizontal = 20.dp, vertical = 16.dp),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start,
                        ) {
                            // weight(1f) gives the text all leftover width and pushes the arrow to
                            // the row's end edge.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    lang.label,
                                    style = MaterialTheme.typography.titleLarge,
                                    color = colors.onPanel,
                                    fontFamily = lang.family,
                                )
                                // Arabic rows set the hint in PlexSansArabic. Every other row uses
                                // the default font, including the Tamazight row, whose hint is
                                // Latin text.
                                Text(
                                    lang.hint,
                                    modifier = Modifier.padding(top = 2.dp),
                                    style = MaterialTheme.typography.bodySmall,
                                    color = colors.onPanelMuted,
                                    fontFamily = if (lang.rtl) PlexSansArabicFamily else FontFamily.Default,
                                )
                            }
                            // The auto-mirrored arrow flips in right-to-left rows, so it points
                            // toward the end edge in every row. It has no content description
                            // because the row's text already describes the clickable Surface.
                            Icon(
                                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                                contentDescription = null,
                                tint = colors.onPanelMuted,
                            )
                        }
                    }
                }
            }
        }
    }
}
