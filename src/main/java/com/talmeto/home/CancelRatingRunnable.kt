/*
 * Finishes the rating listener's activity when run after a cancelled rating.
 */
package com.talmeto.home

class CancelRatingRunnable internal constructor(private val listener: RatingListener) : Runnable {
    override fun run() {
        listener.activity.finish()
    }
}
