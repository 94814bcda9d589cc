/*
 * Performs the haptic feedback constant of a FeedbackName on the view and returns whether it was
 * performed.
 */
package com.obvizo.v2.core.common.feedback

import android.view.View
import com.obvizo.v2.core.common.feedback.data.FeedbackConstants

object ImmersiveFeedbackManager {
    fun performFeedback(name: FeedbackConstants.FeedbackName, view: View) = view.performHapticFeedback(name.hapticFeedback)
}
