package com.talmeto.shipment.fragments

import org.aspectj.lang.JoinPoint
import org.aspectj.runtime.internal.AroundClosure

class ItemsInformationFragmentAjcClosure1(args: Array<Any?>) : AroundClosure(args) {
    /**
     * Runs the advised getValueImage body with the fragment in state[0] and the join point in
     * state[1]. It returns null whatever the body does.
     */
    public override fun run(args: Array<Any?>): Any? {
        val state = this.state
        ItemsInformationFragment.getValueImage_aroundBody0(state[0] as ItemsInformationFragment, state[1] as JoinPoint)
        return null
    }
}
