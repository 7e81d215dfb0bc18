package app.download.model;

import java.util.Arrays;

import base.Objects2;

public class TaskRecord {
    public long id;
    public int type;
    public String name;
    public int progress;
    public int maxProgress;
    public int retryCount;
    public int state;
    public String path;

    public TaskRecord(long id, int type, String name, int progress, int maxProgress, int retry, int state, String path) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.progress = progress;
        this.maxProgress = maxProgress;
        this.retryCount = retry;
        this.state = state;
        this.path = path;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null || getClass() != obj.getClass()) return false;

        TaskRecord record = (TaskRecord) obj;

        // Equality also needs the same path, while hashCode uses id alone. This stays consistent
        // because equal records always share an id. Other fields are ignored.
        return (Objects2.equal(id, record.id) && Objects2.equal(path, record.path));
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[]{id});
    }
}
