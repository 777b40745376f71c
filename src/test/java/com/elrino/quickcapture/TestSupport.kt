package com.elrino.quickcapture

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.compose.ui.platform.ViewRootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.SyncServer
import stubs.UpdateServer
import java.time.Duration

/** Points the app at the stand-in servers before each test, and lets the last frames run after it. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    protected val repo by lazy { NoteRepository(app) }

    @Before fun pointAtStandIns() {
        Servers.point()
        // FileProvider keeps the first test's data folder, and AppCompat the screens of earlier
        // tests, which a night mode change would recreate; each test starts without them.
        (androidx.core.content.FileProvider::class.java.getDeclaredField("sCache")
            .apply { isAccessible = true }.get(null) as HashMap<*, *>).clear()
        (androidx.appcompat.app.AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates")
            .apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
    }

    // A frame left pending when the test ends would stall Compose's frames in the next test.
    @After fun finishFrames() = settle()
}

/** The stand-in servers, started once, and the app's settings pointed at them. */
object Servers {
    val sync by lazy { SyncServer() }
    val update by lazy { UpdateServer() }

    fun point() {
        ApiClient.BASE_URL = sync.baseUrl
        UpdateChecker.CHECK_URL = update.checkUrl
        UpdateChecker.UPDATE_LOG_URL = update.logUrl
        UpdateChecker.DOWNLOAD_URL = update.apkUrl
        update.latest = null; update.log = null; update.apk = null
    }
}

/** One frame: state written outside composition is announced, as Compose's own test rule does. */
private fun frame() {
    androidx.compose.runtime.snapshots.Snapshot.sendApplyNotifications()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
}

/** Runs the main looper, frames included, until cond holds. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (true) {
        frame()
        if (cond()) return
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun settle() = repeat(10) { frame() }

fun toast(): String? = ShadowToast.getTextOfLatestToast()?.toString()

fun dialog(): AlertDialog = ShadowDialog.getLatestDialog() as AlertDialog

/** Presses a button of the latest dialog, or picks one of its items. */
fun dialogButton(which: Int) { dialog().getButton(which).performClick(); settle() }

fun dialogItem(label: String) {
    val list = dialog().listView
    val index = (0 until list.adapter.count).first { list.adapter.getItem(it).toString() == label }
    list.performItemClick(list.adapter.getView(index, null, list), index, index.toLong())
    settle()
}

// ── Compose: find a node by its text and run its semantics action, as a tap would ──

private fun View.composeRoot(): ViewRootForTest? = when {
    this is ViewRootForTest -> this
    this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).composeRoot() }
    else -> null
}

fun Activity.nodes(): List<SemanticsNode> {
    val root = window.decorView.composeRoot()!!
    root.measureAndLayoutForTest()
    return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)
}

fun SemanticsNode.text(): String =
    config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") { it.text }.orEmpty()

fun Activity.hasText(text: String) = nodes().any { text in it.text() }

fun Activity.node(text: String): SemanticsNode =
    nodes().filter { text in it.text() }.minByOrNull { it.text().length } ?: error("no node with $text")

fun Activity.click(text: String) {
    node(text).config[SemanticsActions.OnClick].action!!.invoke(); settle()
}

fun Activity.longClick(text: String) {
    node(text).config[SemanticsActions.OnLongClick].action!!.invoke(); settle()
}

fun Activity.typeSearch(query: String) {
    nodes().first { SemanticsActions.SetText in it.config }
        .config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(query))
    settle()
}

val app: android.app.Application get() = org.robolectric.RuntimeEnvironment.getApplication()

/** Registers a new account on the stand-in sync server and saves its login, as LoginActivity does. */
fun loginNewAccount(): String {
    Servers.point()
    ApiClient.init(app)
    val name = "user" + System.nanoTime()
    var token: String? = null
    ApiClient.register(name, "pw", name) { token = it.token }
    waitFor { token != null }
    ApiClient.saveLogin(token!!, name)
    return name
}

fun cloudNotes(): List<Note> {
    var notes: List<Note>? = null
    ApiClient.downloadNotes { notes = it.notes }
    waitFor { notes != null }
    return notes!!
}

private fun View.editTexts(): List<android.widget.EditText> = when (this) {
    is android.widget.EditText -> listOf(this)
    is ViewGroup -> (0 until childCount).flatMap { getChildAt(it).editTexts() }
    else -> emptyList()
}

/** The text field that the latest dialog shows. */
fun dialogInput(): android.widget.EditText = dialog().window!!.decorView.editTexts().first()
