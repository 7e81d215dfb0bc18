/*
 * Holds queue items keyed by id; copy also copies the request through its own copy method and
 * passes the other fields as they are.
 */
package app.collections;

import app.download.model.QueueItem;

public class TaskList extends ArtifactList<QueueItem> {

	public TaskList() {
		super(new ArtifactList.ArtifactConverter<QueueItem>() {

			@Override
			public long getKey(QueueItem obj) {
				return obj.id;
			}

			@Override
			public QueueItem copy(QueueItem obj) {
				return new QueueItem(obj.id, obj.fileId, obj.request.copy(),
						obj.path, obj.downloaded, obj.size, obj.resumeAllowed,
						obj.downloadFinished);
			}

		});
	}

}
