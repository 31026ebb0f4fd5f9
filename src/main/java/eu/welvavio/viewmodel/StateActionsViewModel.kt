/*
 * Holds screen state in a MutableStateFlow exposed read-only, and queues one-off actions in an
 * unlimited channel exposed as a flow. Subclasses change state only through updateState and emit
 * actions only through sendAction.
 */
package eu.welvavio.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * A [ViewModel] holding a screen's [state] and sending it one-off [actions], each delivered once.
 */
abstract class StateActionsViewModel<State, Action>(
    initialState: State
) : ViewModel(), ActionsHandler<Action> {
    private val mutableState = MutableStateFlow(initialState)
    val state: StateFlow<State> = mutableState.asStateFlow()

    /**
     * UNLIMITED capacity keeps actions sent while nothing collects, and it means trySend never
     * fails for lack of room.
     */
    private val actionsChannel = Channel<Action>(Channel.UNLIMITED)
    override val actions: Flow<Action> = actionsChannel.receiveAsFlow()

    /**
     * update retries transform if another update lands first, so transform should have no side
     * effects.
     */
    protected fun updateState(transform: State.() -> State) = mutableState.update(transform)

    protected fun sendAction(action: Action) {
        actionsChannel.trySend(action)
    }
}

/**
 * Starts [block] in [viewModelScope], so it is cancelled when the ViewModel is cleared.
 */
fun ViewModel.launch(block: suspend CoroutineScope.() -> Unit): Job = viewModelScope.launch(block = block)
