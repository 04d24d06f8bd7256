/*
 * Runs a two-step email change flow in the single container qg_main_content, swapping between the
 * step-one and step-two fragments. Each step fragment is created lazily once and reused, so every
 * switch to a step shows the same instance. switchStep is the public entry: it picks the fragment,
 * hands step two the email and code through its arguments, and calls showFragment. showFragment
 * replaces the container content and adds the step to the back stack once something is already
 * shown there.
 */
package com.torrora.android.sdk.user.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentTransaction

import com.gs.account.EmailChangeStepOneFragment
import com.gs.account.EmailChangeStepTwoFragment
import com.torrora.android.sdk.R
import com.torrora.android.sdk.base.BaseActivity

class EmailBindChangeActivity : BaseActivity() {

    /**
     * The lazy delegates let the getters below create each fragment on first use and return that
     * same object afterwards.
     */
    private val firstFragmentLazy = lazy { EmailChangeStepOneFragment() }

    private val secondFragmentLazy = lazy { EmailChangeStepTwoFragment() }

    /**
     * Set on every showFragment call to the fragment just shown.
     */
    private var currentFragment: Fragment? = null

    private val codeFragment:EmailChangeStepTwoFragment
    get() = secondFragmentLazy.value

    private val inputFragment:EmailChangeStepOneFragment
    get() = firstFragmentLazy.value

    companion object Launcher {


        fun start(activity: Activity) {
            // 508：更换绑定邮箱页面的请求码
            Intent(activity, EmailBindChangeActivity::class.java).let {
                activity.startActivityForResult(it, 508)
            }
        }
    }

    private fun showFragment(fragment: Fragment) {
        Log.d("QGEmailChangeBindAct",fragment.javaClass.simpleName)
        currentFragment = fragment
        supportFragmentManager.beginTransaction().apply {
            // Adding to the back stack lets Back return to the previous step; the first fragment
            // shown is not added, so Back there closes the screen.
            replace(R.id.qg_main_content, fragment)
            setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            if (supportFragmentManager.findFragmentById(R.id.qg_main_content) != null) addToBackStack(null)
        }.let {
            try {
                // commitAllowingStateLoss lets the switch go through even after the state was
                // saved. Any other exception from the commit is logged, and the displayed step
                // stays as it was.
                it.commitAllowingStateLoss()
            } catch(ex:Exception) {
                Log.e("QGEmailChangeBindAct", "commit fragment ex ${ex.message}")
            }
        }
    }

    /**
     * 切换步骤，1：第一步 2：第二步（携带邮箱和验证码），其他值忽略
     */
    fun switchStep(step:Int, email: String?, code: String?,) {
        // The when yields the chosen fragment, and any step other than 1 or 2 returns before
        // anything is shown. Example: switchStep(2, email, code) puts both strings in a new Bundle
        // that replaces step two's arguments, then shows it. switchStep(1, ...) ignores email and
        // code.
        when (step) {
            1 -> {
                inputFragment
            }
            2 -> {
                codeFragment
            }
            else -> {
                return
            }
        }.also {
            if (step == 2) {
                Bundle().apply {
                    putString("email", email)
                    putString("code", code)
                }.also {
                    codeFragment.arguments = it
                }
            }
            showFragment(it)
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.qg_activity_main)
        // A new screen starts at step one; a recreated one keeps the step it restored.
        if (savedInstanceState == null) showFragment(inputFragment)
    }


}
