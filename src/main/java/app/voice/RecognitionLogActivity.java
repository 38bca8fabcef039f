package app.voice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class RecognitionLogActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView logView = new TextView(this);
        logView.setText(getIntent().getStringExtra("LOG_TEXT"));
        logView.setOnClickListener(v -> finish());
        setContentView(logView);
        Intent result = new Intent();
        result.putExtra("COMMAND", getIntent().getIntExtra("COMMAND", 0));
        result.putExtra("PARAMETER", getIntent().getStringExtra("PARAMETER"));
        setResult(RESULT_OK, result);
    }
}
