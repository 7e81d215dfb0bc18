/*
 * On an Enter key-down, hands the EditText's current text to each registered TextListener in list
 * order, then hides the keyboard and consumes the event. Any other key or action returns false, so
 * the view handles it as usual.
 */
package input;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class EnterKeyListener implements View.OnKeyListener {
    public List<TextListener> listeners = new ArrayList<>();

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
                (keyCode == KeyEvent.KEYCODE_ENTER)) {
            // The cast fails for any view other than an EditText.
            EditText edit = (EditText) v;
            String text = edit.getText().toString();
            for (TextListener listener : listeners) {
                listener.onTextEntered(text);
            }
            KeyboardUtils.hideKeyboard(v);
            return true;
        }
        return false;
    }
}
