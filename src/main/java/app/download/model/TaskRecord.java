package app.download.model;

import java.util.Arrays;

import base.Objects2;

public class TaskRecord {
    public long id;
    public int contentType;
    public String codecs;
    public int width;
    public int height;
    public int frameRate;
    public int bandwidth;
    public String mediaUrl;

    public TaskRecord(long id, int contentType, String codecs, int width, int height, int frameRate, int bandwidth, String mediaUrl) {
        this.id = id;
        this.contentType = contentType;
        this.codecs = codecs;
        this.width = width;
        this.height = height;
        this.frameRate = frameRate;
        this.bandwidth = bandwidth;
        this.mediaUrl = mediaUrl;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        TaskRecord record = (TaskRecord) obj;

        // Equality also needs the same mediaUrl, while hashCode uses id alone. This stays consistent
        // because equal records always share an id. Other fields are ignored.
        return (Objects2.equal(id, record.id) && Objects2.equal(mediaUrl, record.mediaUrl));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id});
    }
}
