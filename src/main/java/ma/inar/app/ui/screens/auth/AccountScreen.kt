/*
 * Builds the account screen from the authentication state that AuthViewModel exposes as uiState,
 * showing either a member's identity card or a sign-in panel, then service tiles, activity rows,
 * preferences and, for members only, a sign-out button. One signedIn flag, derived from that
 * state, decides which tiles and rows carry a lock mark and which rows appear at all. The lock is
 * only visual: every tile and row still receives its click callback unchanged, whether or not it
 * is locked. Apart from logout, which goes straight to the view model, every action is a callback
 * handed in by the caller.
 */
package ma.inar.app.ui.screens.auth

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.KeyboardArrowRight
import androidx.compose.material.icons.rounded.AddAlert
import androidx.compose.material.icons.rounded.Bookmarks
import androidx.compose.material.icons.rounded.Diversity3
import androidx.compose.material.icons.rounded.History
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Lock
import androidx.compose.material.icons.rounded.NearMe
import androidx.compose.material.icons.rounded.Place
import androidx.compose.material.icons.rounded.Security
import androidx.compose.material.icons.rounded.TaskAlt
import androidx.compose.material.icons.rounded.Tune
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import ma.inar.app.R
import ma.inar.app.domain.model.CitizenUser
import ma.inar.app.ui.components.Eyebrow
import ma.inar.app.ui.components.IconBadge
import ma.inar.app.ui.components.InarCard
import ma.inar.app.ui.components.ListRow
import ma.inar.app.ui.components.RingsBackdrop
import ma.inar.app.ui.components.RowDivider
import ma.inar.app.ui.components.screenGutter
import ma.inar.app.ui.theme.inar
import ma.inar.app.ui.theme.Majorelle300

/**
 * The account space: the identity card (or a sign-in prompt for a guest),
 * followed by services, activity and preferences.
 *
 * A guest sees every destination; those that need an account are marked with
 * a lock.
 */
@Composable
fun AccountScreen(
    onSignInClick: () -> Unit = {},
    onProfileClick: () -> Unit = {},
    onSecurityClick: () -> Unit = {},
    onFamilyClick: () -> Unit = {},
    onReportClick: () -> Unit = {},
    onMyReportsClick: () -> Unit = {},
    onNearbyReportsClick: () -> Unit = {},
    onBookmarksClick: () -> Unit = {},
    onAlertHistoryClick: () -> Unit = {},
    onSettingsClick: () -> Unit = {},
    onRegionsClick: () -> Unit = {},
    onAboutClick: () -> Unit = {},
    viewModel: AuthViewModel = hiltViewModel()
) {
    // Collecting the flow ties this composable to uiState, so each new emission recomposes the
    // screen and switches between the member and guest layouts.
    val state by viewModel.uiState.collectAsState()
    // Any state other than AuthUiState.Authenticated yields a null user, so every such state gets
    // the guest layout.
    val user = (state as? AuthUiState.Authenticated)?.user
    // This one flag drives every lock mark and every member-only element below, and it is true
    // exactly when an authenticated user is present.
    val signedIn = user != null

    // Padding comes after verticalScroll in the chain, so it belongs to the scrolled content and
    // moves with it, rather than staying fixed as an inset around the viewport.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = screenGutter,
                top = 14.dp,
                end = screenGutter,
                bottom = 28.dp
            )
    ) {
        // The heading semantics let screen-reader users jump straight to this title.
        Text(
            text = stringResource(R.string.space_title),
            style = MaterialTheme.typography.headlineLarge,
            color = MaterialTheme.inar.ink,
            modifier = Modifier.semantics { heading() }
        )

        Spacer(Modifier.height(16.dp))

        // Testing user rather than signedIn lets Kotlin smart-cast it to a non-null CitizenUser
        // for IdentityCard.
        if (user != null) {
            IdentityCard(user = user, onClick = onProfileClick)
        } else {
            SignInPanel(onSignInClick = onSignInClick)
        }

        Eyebrow(
            text = stringResource(R.string.home_section_services),
            modifier = Modifier.padding(top = 24.dp, bottom = 10.dp)
        )

        // The four services are laid out as two rows of two tiles. With weight(1f) on each tile,
        // the width left after the 12dp gap is split evenly, so 360dp of width gives two tiles of
        // 174dp.
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ServiceCard(
                icon = Icons.Rounded.AddAlert,
                title = stringResource(R.string.service_report),
                description = stringResource(R.string.service_report_desc),
                locked = !signedIn,
                onClick = onReportClick,
                modifier = Modifier.weight(1f)
            )
            // Nearby reports is the only service given locked = false, so guests see it with no
            // lock mark.
            ServiceCard(
                icon = Icons.Rounded.NearMe,
                title = stringResource(R.string.service_nearby),
                description = stringResource(R.string.service_nearby_desc),
                locked = false,
                onClick = onNearbyReportsClick,
                modifier = Modifier.weight(1f)
            )
        }
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            ServiceCard(
                icon = Icons.Rounded.Diversity3,
                title = stringResource(R.string.service_family),
                description = stringResource(R.string.service_family_desc),
                locked = !signedIn,
                onClick = onFamilyClick,
                modifier = Modifier.weight(1f)
            )
            ServiceCard(
                icon = Icons.Rounded.Bookmarks,
                title = stringResource(R.string.service_places),
                description = stringResource(R.string.service_places_desc),
                locked = !signedIn,
                onClick = onBookmarksClick,
                modifier = Modifier.weight(1f)
            )
        }

        Eyebrow(
            text = stringResource(R.string.space_section_activity),
            modifier = Modifier.padding(top = 24.dp, bottom = 10.dp)
        )
        // The activity rows are always listed, locked for guests, so a guest can see what an
        // account unlocks.
        InarCard(modifier = Modifier.fillMaxWidth()) {
            AccountRow(
                icon = Icons.Rounded.TaskAlt,
                title = stringResource(R.string.space_my_reports),
                locked = !signedIn,
                onClick = onMyReportsClick
            )
            RowDivider()
            AccountRow(
                icon = Icons.Rounded.History,
                title = stringResource(R.string.alert_history),
                locked = !signedIn,
                onClick = onAlertHistoryClick
            )
            // The security row exists only for members, and it draws its own divider first, so a
            // guest's card ends at alert history with no trailing divider.
            if (signedIn) {
                RowDivider()
                AccountRow(
                    icon = Icons.Rounded.Security,
                    title = stringResource(R.string.auth_security),
                    locked = false,
                    onClick = onSecurityClick
                )
            }
        }

        Eyebrow(
            text = stringResource(R.string.space_section_preferences),
            modifier = Modifier.padding(top = 24.dp, bottom = 10.dp)
        )
        // Preferences go through ListRow directly and have no lock parameter, so they look the
        // same for guests and members.
        InarCard(modifier = Modifier.fillMaxWidth()) {
            ListRow(
                title = stringResource(R.string.settings_title),
                leadingIcon = Icons.Rounded.Tune,
                supportingText = stringResource(R.string.space_settings_desc),
                onClick = onSettingsClick
            )
            RowDivider()
            ListRow(
                title = stringResource(R.string.settings_regions_of_interest),
                leadingIcon = Icons.Rounded.Place,
                supportingText = stringResource(R.string.space_regions_desc),
                onClick = onRegionsClick
            )
            RowDivider()
            // About is the only preference without supporting text.
            ListRow(
                title = stringResource(R.string.about_title),
                leadingIcon = Icons.Rounded.Info,
                onClick = onAboutClick
            )
        }

        // Sign-out appears only for members and calls viewModel.logout directly, not a callback
        // parameter, so any change of screen after it depends on how uiState reacts.
        if (signedIn) {
            Spacer(Modifier.height(20.dp))
            TextButton(
                onClick = viewModel::logout,
                modifier = Modifier.align(Alignment.CenterHorizontally)
            ) { Text(stringResource(R.string.sign_out)) }
        }
    }
}

// ---------------------------------------------------------------------------
// Identity
// ---------------------------------------------------------------------------

/**
 * A member's identity strip: an avatar, who they are, and the way into their
 * profile.
 */
@Composable
private fun IdentityCard(user: CitizenUser, onClick: () -> Unit) {
    // The contact is the phone number when it is not blank, otherwise the email, otherwise an
    // empty string. For example, a phone of "  " with a null email gives "".
    val contact = user.phone?.takeIf { it.isNotBlank() } ?: user.email.orEmpty()
    // A blank name counts as no name, so the contact is used in its place in the lines below.
    val name = user.name?.takeIf { it.isNotBlank() }
    // The first letter or digit of the name (or of the contact when there is no name) is
    // uppercased; punctuation is skipped. The contact "+12 34" gives "1", "ali@x" gives "A", and
    // an empty contact gives the bullet fallback.
    val initial = (name ?: contact).trim().firstOrNull { it.isLetterOrDigit() }
        ?.uppercase() ?: "•"

    InarCard(modifier = Modifier.fillMaxWidth(), onClick = onClick) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The avatar is a 52dp circle filled with the primary colour, with the initial centred
            // in it.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .background(MaterialTheme.colorScheme.primary, CircleShape),
                contentAlignment = Alignment.Center
            ) {
                Text(
                    text = initial,
                    style = MaterialTheme.typography.titleLarge,
                    color = MaterialTheme.colorScheme.onPrimary
                )
            }
            Column(
                Modifier
                    .weight(1f)
                    .padding(start = 14.dp)
            ) {
                // The title is the name when present, otherwise the contact, which can be an empty
                // string when neither exists.
                Text(
                    text = name ?: contact,
                    style = MaterialTheme.typography.titleMedium,
                    color = MaterialTheme.inar.ink,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                // The contact appears as a subtitle only under a real name, so it is never shown
                // twice. Otherwise a generic profile label fills the line.
                Text(
                    text = if (name != null && contact.isNotBlank()) contact
                    else stringResource(R.string.profile),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.inar.muted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.padding(top = 2.dp)
                )
            }
            // The chevron carries the profile label as its description, so the card announces
            // where tapping leads.
            Icon(
                Icons.AutoMirrored.Rounded.KeyboardArrowRight,
                contentDescription = stringResource(R.string.profile),
                tint = MaterialTheme.inar.muted
            )
        }
    }
}

/**
 * Shown in the identity card's place when no one is signed in: a prompt with
 * a button that leads to sign-in.
 */
@Composable
private fun SignInPanel(onSignInClick: () -> Unit) {
    // The theme's inar palette is read once and reused for the gradient and both text colours.
    val inar = MaterialTheme.inar
    // Clipping comes before the background, so both the gradient and the rings drawn inside keep
    // the extraLarge corner shape.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.extraLarge)
            .background(Brush.linearGradient(listOf(inar.panelTop, inar.panelBottom)))
    ) {
        // The backdrop is drawn first and sized to the panel with matchParentSize, so it sits
        // behind the text at 20% opacity without affecting the panel's size.
        RingsBackdrop(
            color = Majorelle300,
            modifier = Modifier.matchParentSize().alpha(0.20f)
        )
        Column(Modifier.padding(20.dp)) {
            Text(
                text = stringResource(R.string.space_signed_out_title),
                style = MaterialTheme.typography.headlineSmall,
                color = inar.onPanel
            )
            // The 48dp end padding keeps the body text short of the panel's right edge.
            Text(
                text = stringResource(R.string.space_signed_out_body),
                style = MaterialTheme.typography.bodyMedium,
                color = inar.onPanelMuted,
                modifier = Modifier.padding(top = 6.dp, end = 48.dp)
            )
            Spacer(Modifier.height(16.dp))
            // The button uses fixed white and dark colours rather than the colour scheme, so it
            // looks the same on the panel in every theme.
            Button(
                onClick = onSignInClick,
                colors = ButtonDefaults.buttonColors(
                    containerColor = Color.White,
                    contentColor = Color(0xFF1D1847)
                )
            ) {
                Text(
                    text = stringResource(R.string.sign_in),
                    style = MaterialTheme.typography.labelLarge
                )
            }
        }
    }
}

// ---------------------------------------------------------------------------
// Cards and rows
// ---------------------------------------------------------------------------

/**
 * A tile for a service, with a lock mark when it needs an account.
 */
@Composable
private fun ServiceCard(
    icon: ImageVector,
    title: String,
    description: String,
    locked: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The whole tile is clickable, and locked only adds the mark; it never disables onClick.
    InarCard(modifier = modifier, onClick = onClick) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Row(verticalAlignment = Alignment.Top) {
                IconBadge(icon = icon, size = 40.dp)
                // The weighted spacer pushes the lock mark to the top-right corner, opposite the
                // icon badge.
                Spacer(Modifier.weight(1f))
                if (locked) LockMark()
            }
            Text(
                text = title,
                style = MaterialTheme.typography.titleSmall,
                color = MaterialTheme.inar.ink,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 12.dp)
            )
            // Setting minLines and maxLines both to 2 gives every description the same two-line
            // height, so the tiles in a row line up even when one text is short.
            Text(
                text = description,
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.inar.muted,
                maxLines = 2,
                minLines = 2,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.padding(top = 2.dp)
            )
        }
    }
}

/**
 * Wraps ListRow for the activity rows, passing a trailing lock mark only when locked and null
 * otherwise, so unlocked rows have nothing in the trailing slot.
 */
@Composable
private fun AccountRow(
    icon: ImageVector,
    title: String,
    locked: Boolean,
    onClick: () -> Unit
) {
    // The lambda is wrapped in parentheses so the if-else reads as an expression that yields a
    // composable function or null.
    ListRow(
        title = title,
        leadingIcon = icon,
        onClick = onClick,
        trailing = if (locked) ({ LockMark() }) else null
    )
}

/** Marks a destination that needs an account. */
@Composable
private fun LockMark() {
    // The content description makes screen readers announce that the destination needs an account,
    // since the 16dp icon alone conveys this only visually.
    Icon(
        Icons.Rounded.Lock,
        contentDescription = stringResource(R.string.space_requires_account),
        tint = MaterialTheme.inar.muted,
        modifier = Modifier.size(16.dp)
    )
}
