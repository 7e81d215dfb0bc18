package app.ui.text;

/**
 * Supplies eight label strings, each through its own getter.
 */
public interface TextProvider {

    String getLabel1();
    String getLabel2();
    String getLabel3();
    String getLabel4();
    String getLabel5();
    String getLabel6();
    String getLabel7();
    String getLabel8();

    /** Format with one %s, the name of the file that could not be created. */
    String fileCreateErrorFormat();
}
