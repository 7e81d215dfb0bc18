/*
 * Holds a code, a message, four int counters and a cursor string, all set once by the constructor
 * and left as public fields; Serializable lets it go through Java serialization.
 */
package app.download.model;

import java.io.Serializable;

public class ResultInfo implements Serializable {

    public String message;
    public String cursor;

    public int code;
    public int total;
    public int offset;

    public int limit;
    public int count;

    public ResultInfo(int code, String message, int total, int offset, int limit, int count, String cursor) {
        this.code = code;
        this.message = message;

        this.total = total;
        this.offset = offset;

        this.limit = limit;
        this.count = count;
        this.cursor = cursor;
    }

}
