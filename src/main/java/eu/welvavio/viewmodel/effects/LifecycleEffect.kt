package eu.welvavio.viewmodel.effects

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.rememberCoroutineScope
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

    // Keyed on Unit, so collection starts once and keeps the first lifecycleOwner and handler,
    // even if they later change.
    DisposableEffect(key1 = Unit) {
        val job = coroutineScope.launch {
            // A StateFlow replays its current state, so handler runs immediately on start.
            lifecycleOwner.lifecycle.currentStateFlow.collect {
                handler(it)
            }
        }

        onDispose { job.cancel() }
    }
}
