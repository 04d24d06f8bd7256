/*
 * Contract for building the show and hide Animator of a view placed through a WindowManager. Both
 * methods receive the same view, layout params, window manager and SidePattern.
 */
package com.gs.account

import android.animation.Animator
import android.view.View
import android.view.WindowManager

interface SideAnimatorFactory {
    fun createShowAnimator(
        view: View,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SidePattern
    ): Animator

    fun createHideAnimator(
        view: View,
        params: WindowManager.LayoutParams,
        windowManager: WindowManager,
        sidePattern: SidePattern
    ): Animator
}
