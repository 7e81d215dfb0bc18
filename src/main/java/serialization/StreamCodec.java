/*
 * Rebuilds a list from a binary stream. It reads an int count, then that many items, each decoded
 * by the caller's Reader in stream order.
 */
package serialization;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Reads what serial.StreamWriter.writeList writes: the count, then each item through a Reader.
 */
public class StreamCodec {

    public interface Reader {
        Storable read(DataInputStream in) throws IOException;
    }

    @SuppressWarnings("unchecked")
    public static <T> ArrayList<T> readList(DataInputStream in, Reader reader) throws IOException {
        int count = in.readInt();
        // A negative count makes this constructor throw IllegalArgumentException.
        ArrayList<T> items = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            items.add((T) reader.read(in));
        }
        return items;
    }
}
