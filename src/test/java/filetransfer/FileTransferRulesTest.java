/*
 * Plain JUnit tests of pasting through FileBatchProcessor and of the refusals raised by CopyTask
 * and TransferTask. In these tests, entries in the processor's files list are copied and entries
 * in its directories list are moved. A name already taken in the target gets a "_1" suffix before
 * the extension. TEXTS makes each message start with the word for the rule that refused, and
 * expect compares the exact message. Recorder logs copy and move events in the order they are
 * reported.
 */
package filetransfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.ui.text.TextProvider;
import fileops.CopyTask;
import fileops.FileOperationException;
import fileops.TransferTask;
import progress.ProgressMonitor;

public class FileTransferRulesTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // Each label names itself, so a message shows which rule refused.
    static final TextProvider TEXTS = new TextProvider() {
        public String folderCreateErrorFormat() { return "mkdir %s"; }
        public String copyErrorFormat() { return "copy %s"; }
        public String moveErrorFormat() { return "move %s"; }
        public String deleteErrorFormat() { return "delete %s"; }
        public String alreadyExistsFormat() { return "exists %s"; }
        public String intoItselfFormat() { return "itself %s"; }
        public String notFoundFormat() { return "missing %s"; }
        public String replaceErrorFormat() { return "replace %s"; }
        public String fileCreateErrorFormat() { return "create %s"; }
    };

    /**
     * Records one line per copied or moved item, so tests can check both the order and the names
     * of the events.
     */
    static class Recorder extends ProgressMonitor {
        List<String> events = new ArrayList<>();

        Recorder() {
            super(2);
        }

        @Override
        public void onFileCopied(File source, File destination) {
            events.add("copied " + source.getName() + ">" + destination.getName());
        }

        @Override
        public void onFileMoved(File source, File destination) {
            events.add("moved " + source.getName() + ">" + destination.getName());
        }
    }

    /**
     * Creates missing parent folders before writing, so nested names such as "tree/sub/b.txt"
     * work.
     */
    File file(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()));
    }

    @Test
    public void pasteCopiesIntoOwnFolderUnderNewNameAndCutThereDoesNothing() throws IOException {
        File dir = tmp.newFolder("d");
        File a = file(dir, "a.txt", "A");
        FileBatchProcessor clipboard = new FileBatchProcessor(TEXTS);
        Recorder recorder = new Recorder();

        // A copy into the folder that already holds the file gets a new name, a_1.txt, and the
        // original stays unchanged.
        clipboard.files.add(a);
        clipboard.execute(dir, recorder);
        assertEquals("A", read(new File(dir, "a_1.txt")));
        assertEquals("A", read(a));
        // The list is emptied once execute has run.
        assertTrue(clipboard.files.isEmpty());

        // A cut of a.txt into its own folder does nothing: no file appears and no event is added.
        clipboard.directories.add(a);
        clipboard.execute(dir, recorder);
        assertArrayEquals(new String[]{"a.txt", "a_1.txt"}, sorted(dir.list()));
        assertEquals("[copied a.txt>a_1.txt]", recorder.events.toString());
    }

    @Test
    public void pasteMovesCutFilesAndCopiesFolderTrees() throws IOException {
        File src = tmp.newFolder("src");
        File dst = tmp.newFolder("dst");
        File a = file(src, "a.txt", "A");
        file(src, "tree/sub/b.txt", "B");
        file(dst, "a.txt", "old");
        FileBatchProcessor clipboard = new FileBatchProcessor(TEXTS);
        Recorder recorder = new Recorder();

        // The cut a.txt meets an existing a.txt in dst, so it lands as a_1.txt and the old file is
        // kept.
        clipboard.directories.add(a);
        clipboard.files.add(new File(src, "tree"));
        clipboard.execute(dst, recorder);

        // a name taken in the target gets a unique one; the source of a cut is gone
        assertEquals("A", read(new File(dst, "a_1.txt")));
        assertEquals("old", read(new File(dst, "a.txt")));
        assertFalse(a.exists());
        assertEquals("B", read(new File(dst, "tree/sub/b.txt")));
        assertTrue(new File(src, "tree/sub/b.txt").exists());
        // The folder copy is reported once, as tree>tree, with no event for the files inside it.
        // It comes before the move, even though the move was added first.
        assertEquals("[copied tree>tree, moved a.txt>a_1.txt]", recorder.events.toString());
    }

    @Test
    public void copyAndMoveRefuseWhatTheyCannotDo() throws IOException {
        File dir = tmp.newFolder("e");
        File tree = new File(dir, "tree");
        file(tree, "x.txt", "X");
        File b = file(dir, "b.txt", "B");
        File c = file(dir, "c.txt", "C");
        Recorder recorder = new Recorder();

        // Copying or moving a folder to a path inside itself is refused, and the message names the
        // source folder.
        expect("itself tree", () -> new CopyTask(tree, new File(tree, "tree"), false, recorder, TEXTS).execute());
        expect("itself tree", () -> new TransferTask(tree, new File(tree, "in"), false, recorder, TEXTS).execute());
        // A missing source is refused even when the flag is true.
        expect("missing nope", () -> new CopyTask(new File(dir, "nope"), c, true, recorder, TEXTS).execute());
        // With the flag false, an existing target is refused for both copy and move, and c keeps
        // its content.
        expect("exists c.txt", () -> new CopyTask(b, c, false, recorder, TEXTS).execute());
        expect("exists c.txt", () -> new TransferTask(b, c, false, recorder, TEXTS).execute());
        assertEquals("C", read(c));

        // With the flag true, the move replaces c's content and removes b.
        new TransferTask(b, c, true, recorder, TEXTS).execute();
        assertEquals("B", read(c));
        assertFalse(b.exists());
        assertEquals("[moved b.txt>c.txt]", recorder.events.toString());
    }

    /**
     * Only FileOperationException is caught. The AssertionError from fail, and any other
     * exception, passes through and fails the test.
     */
    static void expect(String message, Runnable run) {
        try {
            run.run();
            fail("no error, expected " + message);
        } catch (FileOperationException e) {
            assertEquals(message, e.getMessage());
        }
    }

    static String[] sorted(String[] names) {
        java.util.Arrays.sort(names);
        return names;
    }
}
