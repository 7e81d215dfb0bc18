package app.collections;

import app.download.model.DownloadPartInfo;

public class SongList extends ArtifactList<DownloadPartInfo> {

	public SongList() {
		super(new ArtifactList.ArtifactConverter<DownloadPartInfo>() {

			@Override
			public long getKey(DownloadPartInfo obj) {
				// Lookups by key match on the part id.
				return obj.id;
			}

			@Override
			public DownloadPartInfo copy(DownloadPartInfo obj) {
				// The queue id, byte range, progress counts and completed flag all carry into the
				// copy.
				return new DownloadPartInfo(obj.id, obj.queueId, obj.startByte,
						obj.endByte, obj.downloadedBytes, obj.totalBytes,
						obj.completed);
			}

		});
	}

}
