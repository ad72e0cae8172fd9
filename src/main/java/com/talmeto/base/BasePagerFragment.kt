package com.talmeto.base

/**
 * Base Fragment used in case of Pager Adapter
 */
abstract class BasePagerFragment: WagonFragment() {
    /**
     * Each pager page supplies the reveal animation it plays.
     */
    abstract fun initRevealAnimation()
}
