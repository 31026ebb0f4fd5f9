/*
 * Immutable screen state with a single counter that starts at zero.
 */
package eu.welvavio.viewmodel.samples

data class State(val someInt: Int = 0)
