package filewalk;

import java.io.File;

import app.filecheck.FileCheck;

/**
 * Depth-first walk from a file or a directory. check(file): 1 goes on, 3 stops the whole walk;
 * checkWrite(dir): 2 skips the directory's subtree; checkRead(dir) comes after its children.
 */
public class FileWalker {
	public File root;
	public FileCheck check;
	public boolean stopped;

	public FileWalker(File root, FileCheck check) {
		this.root = root;
		this.check = check;
	}

	public void walk() {
		stopped = false;
		visit(root);
	}

	public void visit(File file) {
		if (!file.isDirectory()) {
			if (check.check(file) == 3)
				stopped = true;
			return;
		}
		if (check.checkWrite(file) == 2)
			return;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				visit(child);
				if (stopped)
					return;
			}
		}
		check.checkRead(file);
	}
}
