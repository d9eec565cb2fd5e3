package app.resid

import androidx.lifecycle.k0_2
import androidx.lifecycle.n0_2

/**
 * VM is reified, so VM::class is the class key under which the lambda is registered.
 */
@Suppress("OutdatedDocumentation")
inline fun <reified VM : k0_2> ViewModelFactoryBuilder.initializer(
    noinline initializer: (extras: CreationExtras) -> VM
) = addInitializer(VM::class, initializer)

@Suppress("OutdatedDocumentation")
fun viewModelFactory(builder: ViewModelFactoryBuilder.() -> Unit): n0_2.b_2 {
    val factoryBuilder = ViewModelFactoryBuilder()
    factoryBuilder.builder()
    // The builder block runs once, fully, before build is called.
    return factoryBuilder.build()
}
