/*
 * Template for fragments built on BaseFragment2. A subclass names its layout, binds views in
 * initViews and fetches data in loadData, and view creation calls these in that order. It also
 * offers showLoading and dismissLoading, which post the LoadingHelper call to the UI thread and
 * log any failure instead of rethrowing it.
 */
package com.gs.account

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

abstract class BaseFragment : BaseFragment2() {

    // 布局资源ID
    abstract fun getLayoutId(): Int

    // 初始化视图
    abstract fun initViews(view: View)

    // 加载数据
    abstract fun loadData()

    fun dismissLoading() {
        requireActivity().runOnUiThread {
            try {
                LoadingHelper.dismissLoading(requireActivity())
            } catch (e: Throwable) {
                Log.e("BaseFragmentV2", "dismissLoading ${e.message}")
            }
        }
    }

    fun showLoading(msg: String? = null) {
        // The isLoading check runs on the calling thread before posting, so a second call while a
        // dialog is up does nothing.
        if (LoadingHelper.isLoading(requireActivity())) {
            return
        }
        requireActivity().runOnUiThread {
            try {
                LoadingHelper.showLoading(requireActivity(), msg)
            } catch (e: Throwable) {
                Log.e("BaseFragmentV2", "showLoading ${e.message}")
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v = inflater.inflate(getLayoutId(), container, false)
        initViews(v)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // loadData runs only after onCreateView has returned, so initViews has already bound the
        // views it may fill.
        loadData()
    }

}
