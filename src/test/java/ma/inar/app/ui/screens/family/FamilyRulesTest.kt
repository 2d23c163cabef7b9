/*
 * Checks the pure helpers behind the family screens, with no UI or service: reading invitation
 * tokens, building the roster from links and an optional dashboard, and mapping API failures to
 * FamilyError. Inputs are built in place from the DTOs and ApiFailure, and each assertion reads a
 * helper's return value directly.
 */
package ma.inar.app.ui.screens.family

import ma.inar.app.data.remote.ApiFailure
import ma.inar.app.data.remote.dto.FamilyDashboardDto
import ma.inar.app.data.remote.dto.FamilyDashboardMemberDto
import ma.inar.app.data.remote.dto.FamilyLinkDto
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** The rules the family screens rest on: invitation codes, the roster and its refusals. */
class FamilyRulesTest {

    @Test
    fun invitationCodesAreReadFromLinksOrBareTokens() {
        // The token is the token query parameter, taken from https and custom-scheme links alike;
        // other parameters around it are ignored.
        assertEquals("Ab-c_9", PendingFamilyInvitation.tokenIn("https://inar.ma/family/accept?lang=fr&token=Ab-c_9&x=1"))
        assertEquals("Ab-c_9", PendingFamilyInvitation.tokenIn("inar://family/accept?token=Ab-c_9"))
        // Spaces and newlines around a bare token are trimmed.
        assertEquals("abcdefghijklmnop", PendingFamilyInvitation.tokenIn("  abcdefghijklmnop \n"))
        // Too short, or with anything a token cannot hold, is not an invitation.
        assertNull(PendingFamilyInvitation.tokenIn("abc123"))
        assertNull(PendingFamilyInvitation.tokenIn("abcdefghijkl mnop"))
        // A link with no token parameter yields null rather than a part of its path.
        assertNull(PendingFamilyInvitation.tokenIn("https://inar.ma/family/accept"))
    }

    @Test
    fun rosterJoinsSafetyAndSplitsInvitations() {
        val links = listOf(
            FamilyLinkDto("1", "+212611111111", invitedName = "Maman"),
            FamilyLinkDto("2", "+212622222222", displayName = "Youssef"),
            FamilyLinkDto("3", "+212633333333", invitedName = " ", isPending = true),
        )
        val dashboard = FamilyDashboardDto(
            members = listOf(
                FamilyDashboardMemberDto("2", "+212622222222", safetyStatus = "safe", lastMarkedAt = "2026-01-01T10:00:00Z"),
                FamilyDashboardMemberDto("9", "+212699999999", safetyStatus = "in_affected_zone"),
            ),
        )
        // The dashboard entry for 9 matches no link and does not appear, while link 1 has no entry
        // and keeps a null status.
        val state = FamilyUiState(members = FamilyViewModel.membersOf(links, dashboard))
        // Labels come from invitedName or displayName; the pending link 3 is kept out of the
        // accepted list.
        assertEquals(listOf("Maman", "Youssef"), state.acceptedMembers.map { it.label })
        assertEquals(listOf(null, "safe"), state.acceptedMembers.map { it.safetyStatus })
        assertEquals("2026-01-01T10:00:00Z", state.acceptedMembers[1].lastMarkedAt)
        // A blank invite name falls back to the phone.
        assertEquals(listOf("+212633333333"), state.pendingInvitations.map { it.label })
        // Without the dashboard the roster still shows, with no statuses.
        assertEquals(listOf(null, null, null), FamilyViewModel.membersOf(links, null).map { it.safetyStatus })
    }

    @Test
    fun refusalsMapPerOperation() {
        val notFound = ApiFailure.Http(404, "NOT_FOUND")
        // The same 404 maps according to the code table passed: an invalid invitation when
        // accepting, a missing contact for contact calls, and UNEXPECTED with no table.
        assertEquals(FamilyError.INVITATION_NOT_VALID, FamilyError.from(notFound, FamilyError.ACCEPT_CODES))
        assertEquals(FamilyError.CONTACT_NOT_FOUND, FamilyError.from(notFound, FamilyError.CONTACT_CODES))
        assertEquals(FamilyError.UNEXPECTED, FamilyError.from(notFound))
        assertEquals(FamilyError.GROUP_FULL, FamilyError.from(ApiFailure.Http(409, "LIMIT_EXCEEDED"), FamilyError.CONTACT_CODES))
        // A 429 maps to RATE_LIMITED with no table and an empty code.
        assertEquals(FamilyError.RATE_LIMITED, FamilyError.from(ApiFailure.Http(429, "")))
        // A thrown IOException, rather than an HTTP answer, maps to NETWORK.
        assertEquals(FamilyError.NETWORK, FamilyError.from(java.io.IOException("offline")))
    }
}
