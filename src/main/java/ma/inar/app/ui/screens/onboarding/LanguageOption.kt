/*
 * Bundles one selectable language's code, display texts, font family and right-to-left flag.
 */
package ma.inar.app.ui.screens.onboarding

import androidx.compose.ui.text.font.FontFamily

internal data class LanguageOption(
  val code: String,
  val label: String,
  val hint: String,
  val family: FontFamily,
  val rtl: Boolean = false,
)
