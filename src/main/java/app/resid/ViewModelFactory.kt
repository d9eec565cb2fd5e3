package app.resid

import androidx.lifecycle.k0_2
import androidx.lifecycle.n0_2

/**
 * Each request scans all initializers, so later registrations for a class override earlier ones.
 */
@Suppress("OutdatedDocumentation")
class ViewModelFactory(
    private vararg val initializers: Initializer<*>,
) : n0_2.b_2 {

    @Suppress("UNCHECKED_CAST")
    override fun <T : k0_2> c(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // the last initializer registered for the class wins
        var viewModel: k0_2? = null
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras) as? k0_2
            }
        }
        // Throws when nothing matched or the last match produced a value that is not a k0_2.
        return viewModel as T? ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
