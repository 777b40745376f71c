/*
 * Drives the slider's press feedback. Each call starts three independent spring animations on
 * Animatables that the caller owns. Each animation reads pressed to choose either its pressed or
 * its resting target, so the same call serves both press and release.
 */
package com.elrino.quickcapture

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.spring
import androidx.compose.runtime.MutableState
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * 按压动画：滑块的放大、拉高与折射增强动画，三者并行启动。
 */
internal fun CoroutineScope.animatePressEffects(
    pressScale: Animatable<Float, AnimationVector1D>,
    pressed: MutableState<Boolean>,
    heightScale: Animatable<Float, AnimationVector1D>,
    barHeight: Float,
    sliderHeight: Float,
    refractionBoost: Animatable<Float, AnimationVector1D>,
) {
    // Scale grows to 1.2 when pressed, and pressing uses a stiffer spring than release.
    launch {
        pressScale.animateTo(
            targetValue = if (pressed.value) 1.2f else 1f,
            animationSpec = spring(
                dampingRatio = 0.5f,
                stiffness = if (pressed.value) 480f else 400f
            )
        )
    }
    launch {
        // Example: barHeight 60 and sliderHeight 40 give (60 − 10) / 40 × 1.2 = 1.5.
        val target = if (pressed.value) {
            (barHeight - 10.dp.value) / sliderHeight * 1.2f
        } else 1f
        heightScale.animateTo(
            targetValue = target,
            animationSpec = spring(
                dampingRatio = 0.5f,
                stiffness = if (pressed.value) 480f else 400f
            )
        )
    }
    launch {
        // Refraction moves between 0 and 1 on its own softer spring.
        refractionBoost.animateTo(
            targetValue = if (pressed.value) 1f else 0f,
            animationSpec = spring(
                dampingRatio = 0.55f,
                stiffness = 300f
            )
        )
    }
}
