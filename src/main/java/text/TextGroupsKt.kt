package text

/**
 * Returns a group with the specified [name].
 *
 * @throws UnsupportedOperationException if this collection does not support retrieving groups by name.
 */
@SinceKotlin(version = "1.2")
public operator fun MatchGroupCollection.get(name: String): MatchGroup? =
    ((this as? MatchNamedGroupCollection) ?: throw UnsupportedOperationException("Retrieving groups by name is not supported on this platform.")).get(name)
