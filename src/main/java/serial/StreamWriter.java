package serial;

import java.io.DataOutputStream;
import java.io.IOException;
import java.util.List;

import serialization.Storable;

/**
 * Writes lists the way serialization.StreamCodec.readList reads them: the count, then each item.
 */
public class StreamWriter {

	public static void writeList(DataOutputStream out, List<? extends Storable> items) throws IOException {
		out.writeInt(items.size());
		for (Storable item : items) {
			item.writeTo(out);
		}
	}
}
