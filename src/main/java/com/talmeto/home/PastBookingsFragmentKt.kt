package com.talmeto.home

/**
 * Private properties
 */

private val ARG_PARAM1 = "param1"
/**
 * File-private argument keys, visible only inside this file.
 */
private val ARG_PARAM2 = "param2"
