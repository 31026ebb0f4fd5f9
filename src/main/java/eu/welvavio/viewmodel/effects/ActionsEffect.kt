package eu.welvavio.viewmodel.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import eu.welvavio.viewmodel.ActionsHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * A composable function that collects actions from an [ActionsHandler] and
 * invokes a provided handler when actions are received.
 *
 * This function launches a coroutine to collect actions from the [ActionsHandler]
 * while the lifecycle is at least in the STARTED state. The collection is automatically
 * cancelled when the composable is disposed.
 *
 * @param UiAction The type of action elements.
 * @param actionsHandler The [ActionsHandler] instance that manages the action flow.
 * @param coroutineScope The coroutine scope in which the action collection job is launched.
 *                       Defaults to the current composition's coroutine scope.
 * @param handler A suspending function that processes each action emitted by [actionsHandler].
 *
 * @see ActionsHandler
 */
@Composable
fun <UiAction> ActionsEffect(
    actionsHandler: ActionsHandler<UiAction>,
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    handler: suspend (UiAction) -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentHandler = rememberUpdatedState(handler)
    // Restarts on a new actions handler, scope or lifecycle owner, and calls the latest handler.
    DisposableEffect(actionsHandler, coroutineScope, lifecycleOwner) {
        val job = coroutineScope.launch {
            // Collection stops whenever the lifecycle drops below STARTED and restarts with a
            // fresh collect each time it returns.
            lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.STARTED) {
                actionsHandler.actions.collect { currentHandler.value(it) }
            }
        }

        // A passed-in scope can outlive this composable, so the job is cancelled explicitly.
        onDispose {
            job.cancel()
        }
    }
}
