/*
 * Turns one pointer gesture into slider movement. The drag loop moves dragX and stretchRaw while
 * the caller reads them. On release or cancel, it sets settleTarget and increments settleTick, so
 * observers can run the settle animation again even when the target repeats.
 */
package com.elrino.quickcapture

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.input.pointer.positionChanged
import java.util.concurrent.CancellationException
import kotlin.math.abs

/** 手指拖拽滑块：跟随手指 + 按速度拉伸，松手后吸附到最近标签，取消后回到当前选中标签。 */
internal suspend fun AwaitPointerEventScope.awaitSliderDrag(
    sliderX: Float,
    sliderWidthPx: Float,
    maxSliderX: Float,
    selectedTab: Int,
    pressed: MutableState<Boolean>,
    dragX: MutableFloatState,
    isDragging: MutableState<Boolean>,
    stretchRaw: MutableFloatState,
    tabWidthPx: Float,
    settleTarget: MutableFloatState,
    settleTick: MutableIntState,
    onSelectTab: (Int) -> Unit,
) {
    val down = awaitFirstDown(requireUnconsumed = false)
    // Only a down inside the slider counts as a press, but the drag still follows a down anywhere.
    val insideSlider = down.position.x in sliderX..(sliderX + sliderWidthPx)
    pressed.value = insideSlider
    dragX.value = sliderX
    isDragging.value = true
    var dragged = false
    var cancelled = false

    try {
        while (true) {
            val event = awaitPointerEvent()
            // The loop ends when the first pointer is missing from the event or lifts.
            val change = event.changes.find { it.id == down.id } ?: break
            if (!change.pressed) break

            if (change.positionChanged()) {
                val dx = change.positionChange().x
                // The clamp keeps the slider within 0..maxSliderX.
                dragX.value = (dragX.value + dx).coerceIn(0f, maxSliderX)
                val speed = abs(dx) / sliderWidthPx
                // Blends speed into a decaying value; for example, prior 0.1, dx 12 and width 60
                // give 0.06 + 0.24 = 0.3, capped at 0.4.
                stretchRaw.value = (stretchRaw.value * 0.6f + speed * 1.2f).coerceIn(0f, 0.4f)
                dragged = true
                change.consume()
            }
        }
    } catch (_: CancellationException) {
        cancelled = true
    }

    // This runs on every exit path; a tap without movement settles nothing.
    isDragging.value = false
    pressed.value = false

    if (cancelled) {
        // 手势被取消时回到当前选中标签的位置
        settleTarget.floatValue = targetOf(tabWidthPx, sliderWidthPx, selectedTab)
        settleTick.intValue++
    } else if (dragged) {
        // Only tabs 0 and 1 are reachable, and the midpoint of the track decides between them.
        val targetPos = if (dragX.value >= maxSliderX / 2f) 1 else 0
        selectTab(onSelectTab, tabWidthPx, sliderWidthPx, settleTarget, settleTick, targetPos)
    }
}

/** 滑块停在某个标签时的 x：在该标签的格子里居中。 */
internal fun targetOf(tabWidthPx: Float, sliderWidthPx: Float, tab: Int): Float =
    tab * tabWidthPx + (tabWidthPx - sliderWidthPx) / 2f

/** 选中标签：通知调用方，并让滑块吸附到该标签。 */
internal fun selectTab(
    onSelectTab: (Int) -> Unit,
    tabWidthPx: Float,
    sliderWidthPx: Float,
    settleTarget: MutableFloatState,
    settleTick: MutableIntState,
    tab: Int,
) {
    onSelectTab(tab)
    // Example: tab width 100, slider width 60 and tab 1 give 100 + 20 = 120.
    settleTarget.floatValue = targetOf(tabWidthPx, sliderWidthPx, tab)
    settleTick.intValue++
}
