/*
 * Holds file items keyed by id; a copy is a new FileItem built from id, minBufferTime and
 * profiles.
 */
package app.collections;

import app.download.model.FileItem;

public class FileList extends ArtifactList<FileItem> {

	public FileList() {
		super(new ArtifactList.ArtifactConverter<FileItem>() {

			@Override
			public long getKey(FileItem obj) {
				return obj.id;
			}

			@Override
			public FileItem copy(FileItem obj) {
				return new FileItem(obj.id, obj.minBufferTime, obj.profiles);
			}

		});
	}

}
