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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.SyncServer
import stubs.UpdateServer
import java.time.Duration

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

/** Runs the main looper, frames included, until cond holds. */
fun waitFor(timeoutMs: Long = 10_000, cond: () -> Boolean) {
    val end = System.nanoTime() + timeoutMs * 1_000_000
    while (true) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        if (cond()) return
        check(System.nanoTime() < end) { "timed out" }
        Thread.sleep(10)
    }
}

fun settle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)) }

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

fun Activity.nodes(): List<SemanticsNode> =
    window.decorView.composeRoot()!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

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
