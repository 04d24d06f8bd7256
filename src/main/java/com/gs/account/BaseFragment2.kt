package com.gs.account

import androidx.fragment.app.Fragment
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * Base of the account fragments: while started, a fragment with @Subscribe methods receives
 * EventBus events; the host asks shouldInterceptBack() before handling a back press itself.
 */
open class BaseFragment2 : Fragment() {

    open fun shouldInterceptBack(): Boolean = false

    private fun subscribes() = javaClass.methods.any { it.isAnnotationPresent(Subscribe::class.java) }

    override fun onStart() {
        super.onStart()
        if (subscribes() && !EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this)
    }

    override fun onStop() {
        if (EventBus.getDefault().isRegistered(this)) EventBus.getDefault().unregister(this)
        super.onStop()
    }
}
