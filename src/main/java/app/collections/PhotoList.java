package app.collections;

import app.download.model.TaskRecord;

public class PhotoList extends ArtifactList<TaskRecord> {

	public PhotoList() {
		super(new ArtifactList.ArtifactConverter<TaskRecord>() {

			@Override
			public long getKey(TaskRecord obj) {
				// Lookups by key match on the task record's id.
				return obj.id;
			}

			@Override
			public TaskRecord copy(TaskRecord obj) {
				// Builds a new TaskRecord from every field, including bandwidth and mediaUrl.
				return new TaskRecord(obj.id, obj.contentType, obj.codecs,
						obj.width, obj.height, obj.frameRate,
						obj.bandwidth, obj.mediaUrl);
			}

		});
	}

}
