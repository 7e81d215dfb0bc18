package filetransfer;

/**
 * The pending clipboard operation (files to copy or cut) that a paste carries out.
 */
public interface FileOperation {
}
