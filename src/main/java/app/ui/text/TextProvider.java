package app.ui.text;

/**
 * The file operations' error messages, each a format with one %s: the name of the file.
 */
public interface TextProvider {

    String folderCreateErrorFormat();
    String copyErrorFormat();
    String moveErrorFormat();
    String deleteErrorFormat();
    String alreadyExistsFormat();
    String intoItselfFormat();
    String notFoundFormat();
    String replaceErrorFormat();

    String fileCreateErrorFormat();
}
