package app.download.ui;

/**
 * What a confirm dialog's positive button does.
 */
public interface ConfirmAction {
    void onConfirm();
}
