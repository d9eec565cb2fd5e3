package app.stream;

import R3.m_2;

import java.io.IOException;

/**
 * Only writeBytes and writeText declare IOException; the other writes declare no checked
 * exception.
 */
public interface ByteSink {
    void writeBuffer(@m_2 byte[] data);

    void writeBytes(@m_2 byte[] data) throws IOException;

    void writeEntry(int id, @m_2 String value);

    void writeRaw(@m_2 byte[] data);

    void writeText(@m_2 String text) throws IOException;
}
