/*
 * File storage with the ".adb_ser" suffix and a 6291456-byte (6 MiB) read limit. readVersion
 * decodes the first eight bytes of "serialized_version" as a big-endian long, the ByteBuffer
 * default.
 */
package app.storage.file;

import appcontext.AdBlockPrefsHolder;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class VersionedFileStorage extends FileStorage {
    public VersionedFileStorage() {
        super(AdBlockPrefsHolder.context, ".adb_ser", 6291456, "b");
    }

    public long readVersion() {
        ByteBuffer readVersion = ByteBuffer.allocate(8);

        byte[] version = readBytes("serialized_version");
        // Missing, empty or short files give -1, because readBytes returns an empty array when it
        // fails.
        if (version == null || version.length < 8) {
            return -1;
        }

        readVersion.put(version);
        ((Buffer) readVersion).flip();

        return readVersion.getLong();
    }
}
