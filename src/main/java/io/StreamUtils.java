package io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class StreamUtils {
    /**
     * @param expectedSize The expected number of bytes.
     * @param inputStream Input stream to read from.
     * @return An array containing the bytes read from the stream.
     * @throws IOException If an I/O error occurs when reading from the stream.
     */
    public static byte[] readBytes(InputStream inputStream, int expectedSize) throws IOException {
        return readBytesLimited(inputStream, expectedSize, Integer.MAX_VALUE);
    }

    /**
     * expectedSize only sets the initial capacity, and a negative value makes
     * ByteArrayOutputStream throw. At most limit bytes are read. A limit of 0 or less returns an
     * empty array without reading.
     */
    public static byte[] readBytesLimited(InputStream inputStream, int expectedSize, int limit)
            throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream(expectedSize);
        byte[] buffer = new byte[8192];
        while (outputStream.size() < limit) {
            // Never asks for more than the bytes still allowed, so the result cannot exceed limit.
            int read = inputStream.read(buffer, 0, Math.min(limit - outputStream.size(), buffer.length));
            // A read of 0 bytes loops again. Only end of stream stops early.
            if (read == -1) break;

            outputStream.write(buffer, 0, read);
        }

        return outputStream.toByteArray();
    }

    public static String readString(InputStream inputStream, int expectedSize) throws IOException {
        // Decodes with the platform default charset.
        return new String(readBytes(inputStream, expectedSize));
    }
}
