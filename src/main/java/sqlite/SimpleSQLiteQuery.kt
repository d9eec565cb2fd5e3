/*
 * Holds a SQL string and optional bind arguments for a SupportSQLiteProgram. argCount gives the
 * number of arguments, and bindTo passes them to the companion bind. bind walks the array and lets
 * bindArgument choose the typed bind call for each value.
 */
package sqlite

import android.annotation.SuppressLint

/**
 * An easy to use wrapper for [SupportSQLiteQuery] that takes the query and bind arguments.
 *
 * @param query The query string
 * @param bindArgs The bind arguments or `null` if there aren't any
 */
class SimpleSQLiteQuery(
    private val query: String,
    private val bindArgs: Array<Any?>?,
) : SupportSQLiteQuery {
    constructor(query: String) : this(query, null)

    override val sql: String
        get() = query

    /**
     * This is 0 both when there are no arguments (null) and when the array is empty.
     */
    override val argCount: Int
        get() = bindArgs?.size ?: 0

    override fun bindTo(statement: SupportSQLiteProgram) = bind(statement, bindArgs)

    companion object {
        private fun bindArgument(
            statement: SupportSQLiteProgram,
            index: Int,
            value: Any?,
        ) {
            // Float is widened to double; Int, Short and Byte are widened to long; Boolean is
            // stored as 1 or 0. Any other type, such as Char or a List, throws
            // IllegalArgumentException.
            when (value) {
                null -> statement.bindNull(index)
                is ByteArray -> statement.bindBlob(index, value)
                is Float -> statement.bindDouble(index, value.toDouble())
                is Double -> statement.bindDouble(index, value)
                is Long -> statement.bindLong(index, value)
                is Int -> statement.bindLong(index, value.toLong())
                is Short -> statement.bindLong(index, value.toLong())
                is Byte -> statement.bindLong(index, value.toLong())
                is String -> statement.bindString(index, value)
                is Boolean -> statement.bindLong(index, if (value) 1 else 0)
                else ->
                    throw IllegalArgumentException(
                        "Cannot bind $value at index $index" +
                            " Supported types: Null, ByteArray, Float, Double, Long, Int, Short, Byte, String",
                    )
            }
        }

        // Binds the arguments in order, starting at index 1
        @JvmStatic
        @SuppressLint("SyntheticAccessor")
        fun bind(
            statement: SupportSQLiteProgram,
            bindArgs: Array<Any?>?,
        ) {
            // With a null array nothing is bound; an empty array also binds nothing.
            if (bindArgs == null) return
            for (i in bindArgs.indices) {
                val p = bindArgs[i]
                // SQLite parameters are numbered from 1. For example, arrayOf("a", 5) binds "a" at
                // 1 and 5L at 2.
                bindArgument(statement, i + 1, p)
            }
        }
    }
}
