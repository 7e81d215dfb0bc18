package text;

public class FileExtensions {
    /**
     * Index of the extension dot: the last '.' after the last path separator, or -1.
     */
    public static int indexOfExtension(String fileName) {
        int dot = fileName.lastIndexOf('.');
        int separator = Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\'));
        return dot > separator ? dot : -1;
    }
}
