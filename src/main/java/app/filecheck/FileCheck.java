/*
 * Declares three int-returning checks on a File: a general one, a read one and a write one.
 */
package app.filecheck;

import java.io.File;

public interface FileCheck {

    int check(File file);

    int checkRead(File file);

    int checkWrite(File file);
}
