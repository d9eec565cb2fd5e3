/*
 * Declares a SQLite database contract: compiling statements, running queries that return a Cursor,
 * insert, update and delete, raw SQL, transactions, write-ahead logging, and settings for version,
 * page size and size. Implementations supply most members. Two members have defaults: execPlainSql
 * throws UnsupportedOperationException and isWriteAheadLoggingEnabled reports false, so an
 * implementation must override them for them to do real work.
 */
package sqlite

import android.annotation.SuppressLint
import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.database.sqlite.SQLiteTransactionListener
import android.os.CancellationSignal
import android.util.Pair
import androidx.annotation.RequiresApi
import java.io.Closeable
import java.util.Locale

/**
 * Interface to a SQLite database.
 */
interface SupportSQLiteDatabase : Closeable {
    fun compileStatement(sql: String): SupportSQLiteStatement

    fun query(query: SupportSQLiteQuery): Cursor

    @Throws(SQLException::class)
    fun insert(
        table: String,
        conflictAlgorithm: Int,
        values: ContentValues,
    ): Long

    /**
     * whereClause and whereArgs may both be null.
     */
    fun delete(
        table: String,
        whereClause: String?,
        whereArgs: Array<Any?>?,
    ): Int

    fun update(
        table: String,
        conflictAlgorithm: Int,
        values: ContentValues,
        whereClause: String?,
        whereArgs: Array<Any?>?,
    ): Int

    @Throws(SQLException::class)
    fun execSQL(sql: String)

    /**
     * Unlike execPlainSql, this one takes a non-null argument array.
     */
    @Throws(SQLException::class)
    fun execSQLWithArgs(
        sql: String,
        bindArgs: Array<Any?>,
    )

    /**
     * The default throws UnsupportedOperationException; only an overriding implementation runs the
     * SQL.
     */
    fun execPlainSql(
        sql: String,
        @SuppressLint("ArrayReturn") bindArgs: Array<Any?>?,
    ) {
        throw UnsupportedOperationException()
    }

    fun rawQuery(
        query: String,
        bindArgs: Array<Any?>,
    ): Cursor

    fun rawQueryPlain(sql: String): Cursor

    /**
     * This stays false unless overridden, even after enableWriteAheadLogging returns true.
     */
    val isWriteAheadLoggingEnabled: Boolean
        get() = false

    fun beginTransaction()

    fun beginTransactionNonExclusive()

    fun beginTransactionWithListener(transactionListener: SQLiteTransactionListener)

    fun beginTransactionWithListenerNonExclusive(transactionListener: SQLiteTransactionListener)

    fun endTransaction()

    @RequiresApi(api = 16)
    fun enableWriteAheadLogging(): Boolean

    @RequiresApi(api = 16)
    fun disableWriteAheadLogging()

    fun setTransactionSuccessful()

    fun inTransaction(): Boolean

    fun isDbLockedByCurrentThread(): Boolean

    fun yieldIfContendedSafely(): Boolean

    fun yieldIfContendedSafely(sleepAfterYieldDelay: Long): Boolean

    fun setVersion(version: Int)

    fun getVersion(): Int

    fun setMaxSqlCacheSize(cacheSize: Int)

    @RequiresApi(api = 16)
    fun setForeignKeyConstraintsEnabled(enable: Boolean)

    /**
     * This returns a Long, so an implementation can report the page size it actually set.
     */
    fun setPageSize(numBytes: Long): Long

    fun getPageSize(): Long

    fun setMaxDbSize(numBytes: Long)

    val maximumSize: Long

    fun getPath(): String?

    fun setLocale(locale: Locale)

    fun needUpgrade(version: Int): Boolean

    fun getAttachedDbs(): List<Pair<String, String>>?

    fun isDbCorrupt(): Boolean

    val isDbLocked: Boolean

    /**
     * The cancellation signal may be null, in which case the query runs with nothing to cancel it.
     */
    @RequiresApi(api = 16)
    fun queryWithSignal(
        query: SupportSQLiteQuery,
        cancellationSignal: CancellationSignal?,
    ): Cursor

    val isReadOnly: Boolean

    val isOpen: Boolean
}
