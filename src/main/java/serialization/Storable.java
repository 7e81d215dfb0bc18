package serialization;

import java.io.DataOutputStream;
import java.io.IOException;

/**
 * An object that writes itself to a binary stream; StreamCodec's readers rebuild it.
 */
public interface Storable {
	void writeTo(DataOutputStream out) throws IOException;
}
