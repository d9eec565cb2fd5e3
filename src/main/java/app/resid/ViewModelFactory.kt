package app.resid

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Each request scans all initializers, so later registrations for a class override earlier ones.
 */
@Suppress("OutdatedDocumentation")
class ViewModelFactory(
    private vararg val initializers: Initializer<*>,
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(
        modelClass: Class<T>,
        extras: CreationExtras,
    ): T {
        // the last initializer registered for the class wins
        var viewModel: ViewModel? = null
        initializers.forEach { initializer ->
            if (initializer.clazz == modelClass) {
                viewModel = initializer.initializer(extras) as? ViewModel
            }
        }
        // Throws when nothing matched or the last match produced a value that is not a ViewModel.
        return viewModel as T? ?: throw IllegalArgumentException("No initializer set for given class ${modelClass.name}")
    }

}
