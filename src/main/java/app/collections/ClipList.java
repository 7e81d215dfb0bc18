/*
 * Holds keyed track formats keyed by id, copying each by building a new TrackFormat from all its
 * fields, so a stored entry never shares its format with the caller.
 */
package app.collections;

import app.download.model.KeyedValue;
import app.media.net.TrackFormat;

public class ClipList extends ArtifactList<KeyedValue> {

	public ClipList() {
		super(new ArtifactList.ArtifactConverter<KeyedValue>() {

			@Override
			public long getKey(KeyedValue obj) {
				return obj.id;
			}

			@Override
			public KeyedValue copy(KeyedValue obj) {
				TrackFormat format = obj.value;
				format = new TrackFormat(format.trackType, format.label,
						format.sampleMime, format.language, format.roleFlags,
						format.width, format.height, format.selectionFlags,
						format.bitrate);
				return new KeyedValue(obj.id, format);
			}

		});
	}

}
