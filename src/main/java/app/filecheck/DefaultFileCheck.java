/*
 * Partial FileCheck base that returns 1 from both the read and the write check, leaving check to
 * subclasses.
 */
package app.filecheck;

import java.io.File;

public abstract class DefaultFileCheck implements FileCheck {

    public DefaultFileCheck() {
    }

    @Override
    public int checkRead(File file) {
        return 1;
    }

    @Override
    public int checkWrite(File file) {
        return 1;
    }
}
