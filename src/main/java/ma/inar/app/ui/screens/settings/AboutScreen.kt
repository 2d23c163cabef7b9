/*
 * Renders a scrolling about screen: a top bar with a title and back arrow, then a centered column
 * with the brand mark, the name, a subtitle, a description, a card of fixed features, a country
 * label and, when it can be read, the installed version. AboutScreen looks up the version from the
 * package manager on each composition and lays out the page. The feature card walks the private
 * FEATURES list and draws each entry with FeatureRow, putting dividers between rows. The title and
 * back button are small composables, and the back button only forwards the caller's onBack
 * callback. The scroll position is the only state held.
 */
package ma.inar.app.ui.screens.settings

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.filled.GppGood
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.MyLocation
import androidx.compose.material.icons.filled.Notifications
import androidx.compose.material.icons.filled.SettingsInputAntenna
import androidx.compose.material.icons.filled.WifiOff
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import ma.inar.app.R
import ma.inar.app.ui.components.IconBadge
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.InarMark
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.theme.ReadexProFamily

/**
 * "À propos" — a static, offline screen about the app. Purely informational.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(onBack: () -> Unit = {}) {
    // The composition's Context supplies both the package manager and this app's own package name
    // for the version lookup.
    val context = LocalContext.current
    // Installed version name, or empty when it can't be read.
    val version =
        try {
            // Flags 0 requests only basic package info. A null versionName and any thrown
            // exception both end up as an empty string. The value is not remembered, so the lookup
            // runs again on every recomposition.
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    // The Column modifiers apply verticalScroll before the Scaffold padding, so those insets and
    // the gutter sit inside the scrolled content and scroll away with it.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { AboutScreenTopBarTitle() },
                navigationIcon = { AboutScreenBackButton(onBack) },
            )
        },
    ) { padding ->
        Column(
            modifier =
                Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(padding)
                    .padding(horizontal = screenGutter, vertical = 8.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Spacer(Modifier.height(8.dp))
            InarMark(size = 72.dp)
            Spacer(Modifier.height(14.dp))
            // The brand name is a literal rather than a string resource, so it reads the same in
            // every locale.
            Text(
                "INAR",
                style = MaterialTheme.typography.displaySmall,
                fontFamily = ReadexProFamily,
                fontWeight = FontWeight.Bold,
                letterSpacing = 0.1.em,
                color = MaterialTheme.inar.ink,
            )
            Text(
                stringResource(R.string.about_subtitle),
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.inar.accent,
                textAlign = TextAlign.Center,
                modifier = Modifier.padding(top = 4.dp),
            )
            Spacer(Modifier.height(16.dp))
            Text(
                stringResource(R.string.about_description),
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                modifier = Modifier.padding(horizontal = 8.dp),
            )
            Spacer(Modifier.height(24.dp))
            InarCard(modifier = Modifier.fillMaxWidth()) {
                // A divider is drawn after every row except the one at lastIndex. With six
                // features that gives five dividers, and none below the last row.
                FEATURES.forEachIndexed { index, feature ->
                    FeatureRow(feature)
                    if (index != FEATURES.lastIndex) HorizontalDivider()
                }
            }
            Spacer(Modifier.height(24.dp))
            Text(
                stringResource(R.string.about_country),
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
            )
            // The Spacer and the version Text sit inside one condition, so an unreadable version
            // leaves no empty gap above the bottom spacer.
            if (version.isNotBlank()) {
                Spacer(Modifier.height(8.dp))
                // The version string is passed as a format argument to the about_version resource.
                Text(
                    stringResource(R.string.about_version, version),
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.outline,
                )
            }
            Spacer(Modifier.height(32.dp))
        }
    }
}

/**
 * Each entry pairs an icon with a title and description string resource, which FeatureRow reads as
 * icon, titleRes and descRes. List order is display order in the card. The list holds only
 * resource ids, so the text is resolved in the current locale when it is drawn.
 */
private val FEATURES =
    listOf(
        Feature(
            Icons.Filled.Notifications,
            R.string.about_feature_realtime,
            R.string.about_feature_realtime_desc,
        ),
        Feature(
            Icons.Filled.Language,
            R.string.about_feature_multilingual,
            R.string.about_feature_multilingual_desc,
        ),
        Feature(
            Icons.Filled.WifiOff,
            R.string.about_feature_offline,
            R.string.about_feature_offline_desc,
        ),
        Feature(
            Icons.Filled.GppGood,
            R.string.about_feature_no_auth,
            R.string.about_feature_no_auth_desc,
        ),
        Feature(
            Icons.Filled.MyLocation,
            R.string.about_feature_geo,
            R.string.about_feature_geo_desc,
        ),
        Feature(
            Icons.Filled.SettingsInputAntenna,
            R.string.about_feature_multichannel,
            R.string.about_feature_multichannel_desc,
        ),
    )

/**
 * Draws one feature as a 40 dp icon badge beside a title over a description, with 16 dp padding on
 * all sides. Top alignment keeps the badge level with the title when the description wraps onto
 * several lines.
 */
@Composable
private fun FeatureRow(feature: Feature) {
    Row(modifier = Modifier.fillMaxWidth().padding(16.dp), verticalAlignment = Alignment.Top) {
        IconBadge(feature.icon, size = 40.dp)
        Spacer(Modifier.width(14.dp))
        Column {
            Text(stringResource(feature.titleRes), style = MaterialTheme.typography.titleSmall, color = MaterialTheme.inar.ink)
            Text(
                stringResource(feature.descRes),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
                modifier = Modifier.padding(top = 2.dp),
            )
        }
    }
}

/**
 * Shows the localized screen title in the TopAppBar.
 */
@Composable
private fun AboutScreenTopBarTitle() {
    Text(stringResource(R.string.about_title))
}

/**
 * Calls onBack when tapped, which defaults to doing nothing. The auto-mirrored arrow flips
 * direction in right-to-left layouts, and the content description gives screen readers a label for
 * the button.
 */
@Composable
private fun AboutScreenBackButton(onBack: () -> Unit) {
    IconButton(onClick = onBack) {
        Icon(Icons.AutoMirrored.Rounded.ArrowBack, contentDescription = stringResource(R.string.detail_back))
    }
}
