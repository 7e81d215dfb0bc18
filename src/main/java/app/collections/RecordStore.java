/*
 * Stores records by id in insertion order and gives out copies on every read. A record whose id is
 * already present is ignored, so the first one added with that id stays.
 */
package app.collections;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import model.Record;

public class RecordStore {
	/**
	 * Insertion order is kept, so findByName returns the earliest record added with that url.
	 */
	public Map<Long, Record> records = new LinkedHashMap<>();

	public boolean contains(Record record) {
		return records.containsKey(record.id);
	}

	public List<Record> values() {
		List<Record> copy = new ArrayList<>(records.size());

		for (Map.Entry<Long, Record> entry: records.entrySet())
			copy.add(entry.getValue().copy());

		return copy;
	}

	/**
	 * Returns a copy, so callers cannot change the stored record through it.
	 */
	public Record findByName(String name) {
		for (Map.Entry<Long, Record> entry: records.entrySet()) {
			Record record = entry.getValue();
			if (record.url.equals(name))
				return record.copy();
		}

		return null;
	}

	public void add(Record newRecord) {
		if (!contains(newRecord))
			records.put(newRecord.id, newRecord.copy());
	}

}
