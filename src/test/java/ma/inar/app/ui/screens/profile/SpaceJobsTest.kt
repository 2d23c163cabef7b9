/*
 * Runs the account-tab flows from end to end: profile editing and deletion, family invitations and
 * emergency contacts, bookmarks, paged alert history and incident reports. Each test signs in
 * through signedIn, which seeds a user in the shared service and leaves the app on the account
 * tab. It then works the screens through AppUnderTest and checks the result in the service's
 * records, on the returned user or in citizens. As in the sign-in tests, the service starts once
 * per class and each test's AppUnderTest is closed after it.
 */
package ma.inar.app.ui.screens.profile

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import ma.inar.app.stubs.Citizens
import ma.inar.app.stubs.FamilyLink
import ma.inar.app.stubs.ShadowLocationServices
import ma.inar.app.stubs.num
import ma.inar.app.stubs.obj
import ma.inar.app.stubs.str
import ma.inar.app.ui.AppUnderTest
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * Jobs 17-21 as a user runs them from the account tab: MainActivity of the real application,
 * against the stand-in service.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowLocationServices::class])
class SpaceJobsTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startService() = AppUnderTest.start()

        @AfterClass
        @JvmStatic
        fun stopService() = AppUnderTest.stop()
    }

    @get:Rule
    val compose = createEmptyComposeRule()
    private val run = AppUnderTest(compose)
    private val citizens get() = AppUnderTest.service.citizens

    @After
    fun close() = run.close()

    /** A verified email account on the stand-in, signed in through the app, on the account tab. */
    private fun signedIn(email: String, phone: String? = null): Citizens.User {
        // Every account here shares one password; a null phone leaves the account without one.
        val user = AppUnderTest.account(email, "Pass-word-1").apply { this.phone = phone }
        run.open()
        run.openSignIn()
        run.signIn(email, "Pass-word-1")
        run.waitFor("Home")
        run.clickFirst("My space")
        return user
    }

    @Test
    fun job17ProfileSavedThenAccountDeleted() {
        val user = signedIn("salma@example.org")
        // The account row is labelled with the email; clicking it opens profile editing.
        run.click("salma@example.org")
        run.waitFor("Edit profile")
        run.replaceText("Name", "Salma Bennani")
        run.click("Français")
        run.click("Save")
        run.sawMessage("Profile updated")
        assertEquals("Salma Bennani", user.name)
        // Choosing Français stores the language as fr.
        assertEquals("fr", user.language)

        run.click("Delete account")
        run.waitFor("Delete your account? This cannot be undone.")
        // The dialog repeats the Delete account label, so clickLast is used to confirm.
        run.clickLast("Delete account")
        // Signed out, back on the main screen.
        run.waitUntil("signed out") { !run.authPrefs.isAuthenticated }
        run.waitFor("Home")
        // The user is removed from the service, not only signed out.
        assertFalse(citizens.users.containsKey(user.id))
    }

    @Test
    fun job19FamilyInviteCancelAcceptAndEmergencyContacts() {
        val user = signedIn("fatima@example.org", phone = "+212611110000")
        run.click("Family")
        run.waitFor("No family members yet")

        // An invitation sent, then cancelled.
        run.clickDescribed("Add member")
        run.replaceText("Name", "Maman")
        run.replaceText("Phone number", "0622220000")
        run.click("Invite")
        run.sawMessage("Invitation sent")
        run.waitFor("Pending invitations")
        // The typed 0622220000 is stored as +212622220000, and the invitation went to that number.
        assertEquals("family_invite", citizens.outbox.last { it.to == "+212622220000" }.kind)
        // rowIcon finds the cancel icon on the row labelled Maman.
        run.click(run.rowIcon("Maman", "Cancel invitation"))
        run.clickLast("Cancel invitation")
        run.sawMessage("Invitation cancelled")
        // Cancelling removes the link entirely: this user owns no family entry any more.
        assertTrue(citizens.family.none { it.ownerId == user.id })

        // Another member's invitation, accepted through its link.
        val brother = Citizens.User("u-brother", AppUnderTest.service.iso()).apply { name = "Karim"; phone = "+212633330000" }
        citizens.users[brother.id] = brother
        citizens.family += FamilyLink("f-1", brother.id, "+212611110000", "Fatima", "invitation-token-0001")
        // The custom-scheme link opens the invitation screen with that token.
        run.followLink("inar://family/accept?token=invitation-token-0001")
        run.waitFor("Family invitation")
        run.click("Accept invitation")
        run.waitFor("Invitation accepted. You are now in the family group.")
        // Accepting makes this user the member of the link.
        assertEquals(user.id, citizens.family.single { it.id == "f-1" }.memberId)

        // Emergency contacts edited and saved, from the family screen under the invitation.
        run.back()
        run.clickDescribed("Emergency contacts")
        // The screen's load of the saved contacts replaces its list: a row added before it lands is
        // gone, so add again until a row stays.
        run.waitUntil("a new contact row") {
            "Name (optional)" in run.screenText() || run.click("Add contact").let { false }
        }
        run.replaceText("Name (optional)", "Voisin")
        run.replaceText("Phone number", "+212644440000")
        run.click("Save contacts")
        run.sawMessage("Contacts saved")
        // str reads a field from the stored contact object.
        assertEquals("+212644440000", user.contacts.single().str("phone"))
    }

    @Test
    fun job20BookmarksAddedEditedDeletedWithANameRequired() {
        val user = signedIn("bookmarks@example.org")
        // The device location gives a new bookmark its default coordinates, shown with five
        // decimals.
        run.app.devicePrefs.setLocation(33.57, -7.59)
        run.click("My places")
        run.waitFor("No bookmarks yet")

        // At the current position; without a name nothing is saved.
        run.clickDescribed("Add bookmark")
        run.waitFor("33.57000, -7.59000")
        // Save stays disabled while the name is empty.
        run.node("Save").assertIsNotEnabled()
        run.replaceText("Name", "Maison")
        run.click("Save")
        run.waitFor("Maison")

        // At given coordinates.
        run.clickDescribed("Add bookmark")
        run.click("Adjust location")
        run.replaceText("Latitude", "34.02")
        run.replaceText("Longitude", "-6.84")
        run.replaceText("Name", "Travail")
        run.click("Save")
        run.waitFor("Travail")
        val work = user.bookmarks.values.single { it.str("name") == "Travail" }
        // Compared as a double, with a tolerance of 1e-9.
        assertEquals(34.02, work.num("latitude"), 1e-9)

        // Edited, then deleted.
        run.click("Maison")
        run.waitFor("Edit bookmark")
        run.replaceText("Name", "Maison familiale")
        run.click("Save")
        run.waitFor("Maison familiale")
        run.click(run.rowIcon("Travail", "Delete bookmark"))
        run.clickLast("Delete bookmark")
        run.sawMessage("Bookmark deleted")
        // Only the edited bookmark is left, under its new name.
        assertEquals(listOf("Maison familiale"), user.bookmarks.values.map { it.str("name") })
    }

    @Test
    fun job18AlertHistoryPaged() {
        val user = signedIn("history@example.org")
        // 25 alerts this device received, the oldest first: two pages.
        val device = AppUnderTest.service.devices.getValue(run.app.devicePrefs.deviceId!!)
        repeat(25) { n ->
            val id = AppUnderTest.service.publishAlert(
                obj("severity" to 2, "citizen_severity" to 2, "category" to "fire", "agency_name" to "DGPC",
                    "title" to obj("fr" to "Alerte ${n + 1}")),
            )
            // Each receipt time is a fixed base plus n minutes, so alert n+1 comes a minute after
            // alert n; alert 25 is the newest, 24 minutes after the first.
            device.received[id] = AppUnderTest.service.iso(1_767_225_600_000L + n * 60_000L)
        }
        // Tying the device to the user lets the history include what the device received.
        user.devices += device.id
        run.click("history@example.org")
        run.click("Alert history")
        // Newest first, so alert 25 heads the list.
        run.waitFor("Alerte 25")
        // The end of the first page brings the second.
        run.scrollListTo(20)
        // Scrolling to index 24 throws while only the first page is listed; runCatching turns that
        // into a retry until the second page arrives.
        run.waitUntil("the second page") { runCatching { run.scrollListTo(24) }.isSuccess }
        // Alert 1, the oldest, is on the second page.
        run.waitFor("Alerte 1")
    }

    @Test
    fun job21ReportSentWithAPhotoThenListedOwnAndNearby() {
        signedIn("reporter@example.org")
        run.app.devicePrefs.setLocation(33.57, -7.59)
        run.click("Report")
        run.waitFor("Report an incident")
        run.click("Fire")
        run.replaceText("Description", "Feu de broussailles près de la route côtière.")
        // A photo picked from the gallery.
        val photo = java.io.File(run.app.cacheDir, "photo.jpg").apply { writeBytes(byteArrayOf(-1, -40, -1, -32, 0, 16)) }
        run.click("Choose from gallery")
        // pickContent hands this file's Uri back as the gallery's result.
        run.pickContent(android.net.Uri.fromFile(photo))
        // A 1 appears once the photo is attached.
        run.waitFor("1")
        run.click("Submit report")
        run.waitFor("Report submitted. Thank you.")
        // single means exactly one report reached the service.
        val sent = citizens.reports.single()
        assertEquals("fire", sent.category)
        assertEquals(1, sent.photos.size)
        run.click("Done")

        // Listed among the citizen's own reports, and nearby within the chosen radius.
        run.click("My reports")
        run.waitFor("Feu de broussailles près de la route côtière.")
        run.back()
        run.click("Nearby")
        run.waitFor("Feu de broussailles près de la route côtière.")
        // After the radius changes, the nearby report is still listed.
        run.click("5 km")
        run.waitFor("Feu de broussailles près de la route côtière.")
        run.click("Flood")
        // Filtering by another category empties the list.
        run.waitFor("No reports in this category nearby.")
    }
}
