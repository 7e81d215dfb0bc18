package app.collections;

import app.download.model.DownloadPartInfo;

public class SongList extends ArtifactList<DownloadPartInfo> {

	public SongList() {
		super(new ArtifactList.ArtifactConverter<DownloadPartInfo>() {

			@Override
			public long getKey(DownloadPartInfo obj) {
				// Lookups by key match on the download id.
				return obj.downloadId;
			}

			@Override
			public DownloadPartInfo copy(DownloadPartInfo obj) {
				// Every column carries into the copy.
				return new DownloadPartInfo(obj.downloadId, obj.partNumber, obj.chunkStart,
						obj.position, obj.chunkLength, obj.chunkStride,
						obj.downloadedBytes);
			}

		});
	}

}
