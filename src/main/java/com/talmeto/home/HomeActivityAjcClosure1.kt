package com.talmeto.home

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class HomeActivityAjcClosure1(args: Array<Any?>) : AroundClosure(args) {

    override fun run(args: Array<out Any>): Any? {
        val state = getState()
        // State slot 0 holds the target activity and slot 1 the join point; the wrapped call
        // returns nothing, so null is returned.
        HomeActivity.onLocationFetched_aroundBody0(state[0] as HomeActivity, state[1] as JoinPoint)
        return null
    }
}
