/*
 * Sealed set of two singleton navigation actions, used as the sample view model's action type.
 */
package eu.welvavio.viewmodel.samples

sealed class Actions {
    object NavigateToSettings : Actions()
    object NavigateBack : Actions()
}
