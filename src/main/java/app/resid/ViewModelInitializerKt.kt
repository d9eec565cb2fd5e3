/*
 * Kotlin DSL helpers: viewModelFactory runs the block on a fresh ViewModelFactoryBuilder and
 * returns its build result, and initializer registers a lambda under the reified class.
 */
package app.resid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("OutdatedDocumentation")
inline fun <reified VM : ViewModel> ViewModelFactoryBuilder.initializer(
    noinline initializer: (extras: CreationExtras) -> VM
) = addInitializer(VM::class, initializer)

@Suppress("OutdatedDocumentation")
fun viewModelFactory(builder: ViewModelFactoryBuilder.() -> Unit): ViewModelProvider.Factory {
    val factoryBuilder = ViewModelFactoryBuilder()
    factoryBuilder.builder()
    return factoryBuilder.build()
}
