// Stand-in for kotlinx.coroutines.experimental (0.x, built for Kotlin 1.2 and not loadable with
// Kotlin 2): its CoroutineScope is the served kotlinx.coroutines 1.x one.
package kotlinx.coroutines.experimental

typealias CoroutineScope = kotlinx.coroutines.CoroutineScope
