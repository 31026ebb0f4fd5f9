package eu.welvavio.viewmodel.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Convenient utility to consume lifecycle without boilerplate code
 *
 * Will execute [handler] anytime [Lifecycle.State] changes
 */
@Composable
fun LifecycleEffect(
    coroutineScope: CoroutineScope = rememberCoroutineScope(),
    handler: suspend (Lifecycle.State) -> Unit
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    val currentHandler = rememberUpdatedState(handler)

    // Restarts on a new scope or lifecycle owner, and calls the latest handler.
    DisposableEffect(coroutineScope, lifecycleOwner) {
        val job = coroutineScope.launch {
            // A StateFlow replays its current state, so handler runs immediately on start.
            lifecycleOwner.lifecycle.currentStateFlow.collect {
                currentHandler.value(it)
            }
        }

        onDispose { job.cancel() }
    }
}
