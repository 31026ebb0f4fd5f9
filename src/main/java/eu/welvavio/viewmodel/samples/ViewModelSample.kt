/*
 * Sample view model that starts from a default State and, when asked, waits five seconds before
 * incrementing its counter.
 */
package eu.welvavio.viewmodel.samples

import eu.welvavio.viewmodel.StateActionsViewModel
import eu.welvavio.viewmodel.launch
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

class ViewModelSample : StateActionsViewModel<State, Actions>(
    initialState = State()
) {
    fun someComputation(): Job = launch {
        delay(5.seconds)

        // The receiver is the current State; copy leaves it unchanged, so 0 becomes a new State
        // holding 1.
        updateState { copy(someInt = someInt + 1) }
    }
}
