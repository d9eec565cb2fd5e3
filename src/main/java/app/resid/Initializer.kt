package app.resid

import androidx.lifecycle.k0_2

/**
 * Pairs a class with the lambda that builds its instance from CreationExtras.
 */
@Suppress("OutdatedDocumentation")
class Initializer<T : k0_2>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
