/*
 * Tests the view-model base and the composition effects on the JVM, with Main replaced by a test
 * dispatcher so viewModelScope work runs on virtual time. Effect tests compose into a no-op
 * applier driven by a recomposer on the test's context. They move fake lifecycle owners between
 * states to check when actions and lifecycle states reach their callbacks.
 */
package eu.welvavio.viewmodel

import androidx.compose.runtime.*
import androidx.compose.ui.platform.LocalLifecycleOwner
import androidx.lifecycle.Lifecycle.State.*
import androidx.lifecycle.*
import eu.welvavio.viewmodel.effects.*
import eu.welvavio.viewmodel.samples.*
import eu.welvavio.viewmodel.samples.State
import eu.welvavio.viewmodel.samples.Actions.*
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.test.*
import org.junit.*
import org.junit.Assert.assertEquals
import kotlin.time.Duration.Companion.seconds

class ActionsViewModel : StateActionsViewModel<State, Actions>(State()) {
    fun send(action: Actions) = sendAction(action)
}

class Owner : LifecycleOwner {
    /**
     * createUnsafe skips the main-thread checks, so the test can change states from the test
     * thread.
     */
    override val lifecycle = LifecycleRegistry.createUnsafe(this)
}

/**
 * Discards every tree change, so effects can be composed without any UI nodes.
 */
class UnitApplier : AbstractApplier<Unit>(Unit) {
    override fun insertTopDown(index: Int, instance: Unit) {}
    override fun insertBottomUp(index: Int, instance: Unit) {}
    override fun remove(index: Int, count: Int) {}
    override fun move(from: Int, to: Int, count: Int) {}
    override fun onClear() {}
}

class ViewModelTest {
    /**
     * viewModelScope launches on Dispatchers.Main, so this puts view-model coroutines on a test
     * dispatcher under virtual time.
     */
    @Before fun setUp() = Dispatchers.setMain(StandardTestDispatcher())
    @After fun tearDown() = Dispatchers.resetMain()

    @Test
    fun someComputationIncrementsAfterFiveSecondsUnlessCancelled() = runTest {
        val sample = ViewModelSample()
        sample.someComputation()
        // Only this second call's job is cancelled, after four virtual seconds, when neither
        // increment has happened yet. The first call still adds one by idle time.
        val cancelled = sample.someComputation()
        advanceTimeBy(4.seconds)
        cancelled.cancel()
        assertEquals(0, sample.state.value.someInt)
        advanceUntilIdle()
        assertEquals(1, sample.state.value.someInt)
    }

    @Test
    fun actionsReachTheCollectorOnceInOrder() = runTest {
        val viewModel = ActionsViewModel()
        // Sent before any collector exists; the channel buffers it, so it is still delivered
        // first.
        viewModel.send(NavigateBack)
        val received = async { viewModel.actions.take(3).toList() }
        viewModel.send(NavigateToSettings)
        viewModel.send(NavigateBack)
        assertEquals(listOf(NavigateBack, NavigateToSettings, NavigateBack), received.await())
        // Each action is received once, so a new collector finds nothing and times out.
        assertEquals(null, withTimeoutOrNull(1.seconds) { viewModel.actions.first() })
    }

    private fun effectTest(block: suspend TestScope.(Composition) -> Unit) = runTest {
        // Sharing the test's context puts effect coroutines on the test scheduler, so runCurrent
        // drives them.
        val recomposer = Recomposer(coroutineContext)
        block(Composition(UnitApplier(), recomposer))
        recomposer.cancel()
    }

    @Test
    fun actionsEffectHandlesActionsWhileStarted() = effectTest { composition ->
        val viewModel = ActionsViewModel()
        val owner = Owner()
        val handled = mutableListOf<Any>()
        fun show(name: String) = composition.setContent {
            CompositionLocalProvider(LocalLifecycleOwner provides owner) {
                ActionsEffect(viewModel) { handled += name to it }
            }
        }
        show("first")
        owner.lifecycle.currentState = STARTED
        viewModel.send(NavigateBack)
        runCurrent()
        owner.lifecycle.currentState = CREATED
        // Sent while the owner is only CREATED: it is held, and it reaches the handler once the
        // owner is STARTED again, still under the first content.
        viewModel.send(NavigateToSettings)
        runCurrent()
        assertEquals(listOf("first" to NavigateBack), handled)
        owner.lifecycle.currentState = STARTED
        runCurrent()
        show("second")
        viewModel.send(NavigateBack)
        runCurrent()
        // After disposal the effect no longer collects, so the last action is never handled.
        composition.dispose()
        viewModel.send(NavigateBack)
        runCurrent()
        assertEquals(listOf("first" to NavigateBack, "first" to NavigateToSettings, "second" to NavigateBack), handled)
    }

    @Test
    fun lifecycleEffectFollowsTheOwnersStates() = effectTest { composition ->
        val states = mutableListOf<Any>()
        fun show(owner: Owner) = composition.setContent {
            CompositionLocalProvider(LocalLifecycleOwner provides owner) {
                LifecycleEffect { states += it }
            }
        }
        val first = Owner()
        val second = Owner()
        show(first)
        runCurrent()
        first.lifecycle.currentState = STARTED
        runCurrent()
        second.lifecycle.currentState = RESUMED
        // Switching owners records the new owner's current state, RESUMED, and none of the first
        // owner's later states.
        show(second)
        runCurrent()
        composition.dispose()
        // This happens after disposal, so DESTROYED is never recorded.
        second.lifecycle.currentState = DESTROYED
        runCurrent()
        assertEquals(listOf(INITIALIZED, STARTED, RESUMED), states)
    }
}
