/*
 * Declares the flow of one-off actions a screen reads, which StateActionsViewModel supplies.
 */
package eu.welvavio.viewmodel

import kotlinx.coroutines.flow.Flow

/**
 * Source of a screen's one-off actions, collected by ActionsEffect.
 */
interface ActionsHandler<UiAction> {
    val actions: Flow<UiAction>
}
