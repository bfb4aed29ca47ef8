package com.dradetia.mjf.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dradetia.mjf.R;

/**
 * Stand-in for the camera's code scanner, a device that isn't rebuilt here: the code printed under
 * the item's barcode is typed in, and OK answers as a scanner does, RESULT_OK with SCAN_RESULT.
 */
public class ScanCodeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_code);
		findViewById(R.id.scan_code_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = ((EditText) findViewById(R.id.scan_code_text)).getText().toString().trim();
				setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
				finish();
			}
		});
	}
}
