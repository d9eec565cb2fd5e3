package app.stream;

import org.jetbrains.annotations.Nullable;

import java.io.IOException;

/**
 * Only writeBytes and writeText declare IOException; the other writes declare no checked
 * exception.
 */
public interface ByteSink {
    void writeBuffer(@Nullable byte[] data);

    void writeBytes(@Nullable byte[] data) throws IOException;

    void writeEntry(int id, @Nullable String value);

    void writeRaw(@Nullable byte[] data);

    void writeText(@Nullable String text) throws IOException;
}
