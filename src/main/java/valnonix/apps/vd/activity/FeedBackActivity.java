package valnonix.apps.vd.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import valnonix.apps.vd.R;

/**
 * Feedback for a low rating: the text goes to an e-mail app.
 */
public class FeedBackActivity extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		EditText text = findViewById(R.id.feedbackText);
		findViewById(R.id.feedbackSendButton).setOnClickListener(v -> {
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.feedbackEmail)));
			intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.feedbackSubject));
			intent.putExtra(Intent.EXTRA_TEXT, text.getText().toString());
			try {
				startActivity(intent);
				finish();
			} catch (ActivityNotFoundException e) {
				// No e-mail app: the text stays for another try.
			}
		});
	}
}
