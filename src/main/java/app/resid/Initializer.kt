/*
 * Pairs a ViewModel class with the function that builds it from CreationExtras.
 */
package app.resid

import androidx.lifecycle.ViewModel

@Suppress("OutdatedDocumentation")
class Initializer<T : ViewModel>(
    val clazz: Class<T>,
    val initializer: (CreationExtras) -> T
)
