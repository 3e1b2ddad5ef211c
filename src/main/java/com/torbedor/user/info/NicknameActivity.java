/*
 * Shows the current nickname, taken from the "nickname" intent extra, in an editable field. Back
 * closes without touching the user; done trims the text into the shared UserHelper.user and
 * closes.
 */
package com.torbedor.user.info;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.torbedor.shejianmall.R;
import com.torbedor.user.UserHelper;

/**
 * Edits the nickname. The new name is written to UserHelper.user with its change flag on "done";
 * UserInfoActivity shows it on resume and sends it when saving.
 */
public class NicknameActivity extends Activity implements View.OnClickListener {

	private EditText edit_nickname;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nickname);
		edit_nickname = (EditText) findViewById(R.id.edit_nickname);
		// A missing extra gives null, which leaves the field empty.
		edit_nickname.setText(getIntent().getStringExtra("nickname"));
		findViewById(R.id.nickname_back).setOnClickListener(this);
		findViewById(R.id.nickname_done).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nickname_back:
			finish();
			// The toast uses the application context, so it still shows after finish() has closed
			// this activity.
			Toast.makeText(getApplicationContext(), "您取消了修改", Toast.LENGTH_SHORT).show();
			break;
		case R.id.nickname_done:
			UserHelper.user.setNameChaged(true);
			// Trimmed, so surrounding spaces are dropped; a blank field is stored as an empty
			// name.
			UserHelper.user.setName(edit_nickname.getText().toString().trim());
			Toast.makeText(getApplicationContext(), "修改已提交", Toast.LENGTH_SHORT).show();
			finish();
			break;
		}
	}
}
