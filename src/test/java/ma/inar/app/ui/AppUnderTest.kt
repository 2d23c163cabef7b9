package ma.inar.app.ui

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.performScrollToIndex
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.work.impl.WorkManagerImpl
import java.io.Closeable
import java.security.MessageDigest
import java.time.Duration
import kotlinx.coroutines.runBlocking
import ma.inar.app.INARApplication
import ma.inar.app.data.local.CitizenAuthPreferences
import ma.inar.app.stubs.AlertService
import ma.inar.app.stubs.AndroidKeyStoreProvider
import ma.inar.app.stubs.Citizens
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf

/**
 * The real app as a user meets it after onboarding: the application and its component against the
 * stand-in service, the device registered, and MainActivity on screen. [start] runs before the
 * application exists (the component reads the base URL once); [open] after it.
 */
class AppUnderTest(private val compose: ComposeTestRule) : Closeable {
    val app get() = RuntimeEnvironment.getApplication() as INARApplication
    lateinit var activity: ActivityController<MainActivity>

    /** Registers the device, marks onboarding done and shows MainActivity (with [intent]'s link, if any). */
    fun open(intent: Intent? = null): AppUnderTest {
        runBlocking { app.deviceRepository.register("android", "en") }
        app.devicePrefs.onboardingCompleted = true
        return launch(intent)
    }

    /** Shows MainActivity as the device has it: a first launch when nothing was done before. */
    fun launch(intent: Intent? = null): AppUnderTest {
        activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        compose.waitForIdle()
        return this
    }

    /** Delivers a link the way the system does to the running activity. */
    fun followLink(link: String) {
        activity.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName))
        compose.waitForIdle()
    }

    /**
     * Waits (in real time: the stand-in answers on its own thread) until [text] shows, letting the
     * main looper and the compose clock run meanwhile.
     */
    fun waitFor(text: String, substring: Boolean = false) = waitUntil("\"$text\" shown") {
        compose.onAllNodes(hasText(text, substring = substring)).fetchSemanticsNodes().isNotEmpty()
    }

    /** Waits until [text] has left the screen (a snackbar that times out). */
    fun waitGone(text: String) = waitUntil("\"$text\" gone") {
        compose.onAllNodes(hasText(text)).fetchSemanticsNodes().isEmpty()
    }

    /** A snackbar message shown, then gone, so that it covers nothing next. */
    fun sawMessage(text: String) {
        waitFor(text)
        waitGone(text)
    }

    fun waitUntil(what: String, done: () -> Boolean) {
        val until = System.currentTimeMillis() + 15_000
        while (true) {
            // The looper's and the compose clocks move on as real time does, so delays (a
            // snackbar's) run out too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            compose.mainClock.advanceTimeBy(100)
            compose.waitForIdle()
            if (done()) return
            if (System.currentTimeMillis() > until) throw AssertionError("$what: not so; the screen shows: ${screenText()}")
            Thread.sleep(50)
        }
    }

    /** The last field labelled [label] (a sheet's, over the screen's own), its text replaced. */
    fun replaceLastText(label: String, value: String) {
        val field = compose.onAllNodes(hasSetTextAction() and hasText(label)).onLast()
        field.performTextClearance()
        field.performTextInput(value)
        compose.waitForIdle()
    }

    /** The keyboard action of the field labelled [label]. */
    fun imeAction(label: String) {
        compose.onNode(hasSetTextAction() and hasText(label)).performImeAction()
        compose.waitForIdle()
    }

    /** Every text on screen, in order. */
    fun screenText(): List<String> =
        compose.onAllNodes(isRoot(), useUnmergedTree = true).fetchSemanticsNodes().flatMap { root ->
            fun walk(node: SemanticsNode): List<String> =
                (node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
                    listOfNotNull(node.config.getOrNull(SemanticsProperties.EditableText)?.text) +
                    node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty().map { "($it)" }) +
                    node.children.flatMap(::walk)
            walk(root)
        }

    /** From the main screen to the sign-in screen, through the account tab. */
    fun openSignIn() {
        clickFirst("My space")
        click("Sign in")
        waitFor("Sign in to use all services.")
    }

    /** Signs in on the sign-in screen with [email] and [password]. */
    fun signIn(email: String, password: String) {
        replaceText("Email", email)
        replaceText("Password", password)
        click("Sign in")
    }

    /** The citizen's stored session, as the app keeps it. */
    val authPrefs get() = CitizenAuthPreferences(app)

    fun click(text: String) = click(hasText(text) and hasClickAction())

    /** Waits for the one node [matcher] finds, then clicks it. */
    fun click(matcher: SemanticsMatcher) {
        waitUntil("a node $matcher") { compose.onAllNodes(matcher).fetchSemanticsNodes().isNotEmpty() }
        click(compose.onNode(matcher))
    }

    /** Scrolls [node] into view, when it sits in a scrolled list, and clicks it. */
    fun click(node: SemanticsNodeInteraction) {
        scrollTo(node).performClick()
        compose.waitForIdle()
    }

    private fun scrollTo(node: SemanticsNodeInteraction): SemanticsNodeInteraction = node.apply {
        val scrollers = generateSequence(fetchSemanticsNode().parent) { it.parent }.filter { SemanticsActions.ScrollBy in it.config }.toList()
        // performScrollTo moves the closest scroller only: a row scrolled sideways inside the
        // scrolled screen is brought into view first.
        scrollers.dropLast(1).reversed().forEach { inner -> compose.onNode(SemanticsMatcher("node ${inner.id}") { it.id == inner.id }).performScrollTo() }
        if (scrollers.isNotEmpty()) performScrollTo()
    }

    /** The clickable node showing [text]. */
    fun node(text: String): SemanticsNodeInteraction = compose.onNode(hasText(text) and hasClickAction())

    /** Clicks the last clickable node showing [text] (a dialog's, over the screen's own). */
    fun clickLast(text: String) = click(compose.onAllNodes(hasText(text) and hasClickAction()).onLast())

    /** The clickable [action] of the list row that shows [row] (a row merges its texts). */
    fun rowAction(row: String, action: String): SemanticsMatcher =
        hasText(action) and hasClickAction() and hasAnyAncestor(hasText(row))

    /** Clicks the node described as [description] (an icon button). */
    fun clickDescribed(description: String) = click(hasContentDescription(description) and hasClickAction())

    /** The icon button described as [description] in the list row that shows [row]. */
    fun rowIcon(row: String, description: String): SemanticsMatcher =
        hasContentDescription(description) and hasClickAction() and hasAnyAncestor(hasText(row))

    /** Scrolls the screen's list to its item [index]. */
    fun scrollListTo(index: Int) {
        compose.onNode(hasScrollToIndexAction()).performScrollToIndex(index)
        compose.waitForIdle()
    }

    /** Answers the content picker the screen opened with [uri], as the system's picker would. */
    fun pickContent(uri: Uri) {
        val shadow = shadowOf(activity.get())
        val request = shadow.nextStartedActivityForResult
        shadow.receiveResult(request.intent, android.app.Activity.RESULT_OK, Intent().setData(uri))
        compose.waitForIdle()
    }

    /** The system back gesture. */
    fun back() {
        activity.get().onBackPressedDispatcher.onBackPressed()
        compose.waitForIdle()
    }

    /** Clicks the first clickable node showing [text] (a tab and its screen's title may share it). */
    fun clickFirst(text: String) {
        waitFor(text)
        click(compose.onAllNodes(hasText(text) and hasClickAction()).onFirst())
    }

    /** Replaces the text of the field labelled [label]. */
    fun replaceText(label: String, value: String) {
        waitUntil("a field \"$label\"") { compose.onAllNodes(hasSetTextAction() and hasText(label)).fetchSemanticsNodes().isNotEmpty() }
        val field = scrollTo(compose.onNode(hasSetTextAction() and hasText(label)))
        field.performTextClearance()
        field.performTextInput(value)
        compose.waitForIdle()
    }

    override fun close() {
        if (::activity.isInitialized) activity.pause().stop().destroy()
    }

    companion object {
        lateinit var service: AlertService

        /** Before the application exists: the stand-in service and the keystore. */
        fun start() {
            AndroidKeyStoreProvider.install()
            forgetWorkManager()
            service = AlertService().start()
            System.setProperty("inar.api.base_url", service.baseUrl)
        }

        fun stop() {
            service.close()
            System.clearProperty("inar.api.base_url")
        }

        /**
         * WorkManager keeps the first instance made in the JVM, with the first test's application
         * in it. Forgotten, each test's application makes its own, as a new process would.
         */
        fun forgetWorkManager() =
            WorkManagerImpl::class.java.getDeclaredField("sDefaultInstance").run {
                isAccessible = true
                set(null, null)
            }

        /** An email account as the stand-in keeps it. */
        fun account(email: String, password: String, verified: Boolean = true): Citizens.User =
            Citizens.User("u-" + email.substringBefore('@'), service.iso()).apply {
                this.email = email
                this.emailVerified = verified
                this.password = MessageDigest.getInstance("SHA-256").digest(password.toByteArray())
                    .joinToString("") { "%02x".format(it) }
                service.citizens.users[id] = this
            }

        /** ProcessLifecycleOwner lives as long as the JVM: an earlier test's activity may have left the app in front. */
        fun toBackground() {
            val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            if (process.currentState.isAtLeast(Lifecycle.State.STARTED)) process.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
        }

        /** After a test: [app] stops its live feed, so that its link does not outlive it, and goes to the background. */
        fun finish(app: INARApplication) {
            app.liveAlertFeed.setWatching(false)
            app.liveAlertFeed.setForeground(false)
            toBackground()
            // Lets the stopped feed's coroutines end before Robolectric resets the application.
            Thread.sleep(300)
            forgetWorkManager()
        }

        /**
         * Allows [activity]'s permission prompt, the system screen it opened last (Robolectric
         * shows none), as the user would: every permission asked granted. From Android 13 on, the
         * app's notifications are on once it may post them.
         */
        fun allowPermissions(activity: Activity) {
            val shadow = shadowOf(activity)
            val prompt = shadow.nextStartedActivityForResult.intent
            check(prompt.action == PackageManager.ACTION_REQUEST_PERMISSIONS) { "no permission prompt: $prompt" }
            val asked = shadow.lastRequestedPermission.requestedPermissions
            shadowOf(activity.application).grantPermissions(*asked)
            if (Manifest.permission.POST_NOTIFICATIONS in asked) {
                shadowOf(activity.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(true)
            }
            shadow.receiveResult(prompt, Activity.RESULT_OK, Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) { PackageManager.PERMISSION_GRANTED }))
        }
    }
}
