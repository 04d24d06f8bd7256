/*
 * Runs the Google Play in-app review flow. requestReview asks a ReviewManager for a ReviewInfo,
 * and when that request task completes, a successful result launches the review flow on the same
 * activity. The listener's onFinish is called exactly once, either when the request fails or after
 * the launched flow completes, so callers get one finish signal on both paths.
 */
package com.gs.account

import android.app.Activity
import android.util.Log
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import com.torrora.android.sdk.listener.CallBackListener

object GooglePlayReviewHelper {
    private fun onReviewFlowRequested(
        manager: ReviewManager,
        activity: Activity,
        listener: CallBackListener?,
        task: Task<ReviewInfo>
    ) {
        if (task.isSuccessful) {
            val reviewInfo = task.result
            // The manager that produced reviewInfo is the one that launches it, so it is passed
            // through from requestReview.
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { onReviewFlowComplete(listener, it) }
        } else {
            Log.d("GooglePlayReview", "task not success")
            listener?.onFinish()
        }
    }

    private fun onReviewFlowComplete(listener: CallBackListener?, task: Task<Void?>) {
        Log.d("GooglePlayReview", "OnComplete")
        listener?.onFinish()
    }

    fun requestReview(activity: Activity, listener: CallBackListener?) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()
        request.addOnCompleteListener { onReviewFlowRequested(manager, activity, listener, it) }
    }
}
