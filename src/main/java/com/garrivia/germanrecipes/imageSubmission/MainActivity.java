package com.garrivia.germanrecipes.imageSubmission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Asks the camera (action "camera") or the gallery for a picture and hands it to
 * ImageUploadActivity with the extras it was started with (shortCode, userID, type).
 */
public class MainActivity extends Activity {
	static final int CAMERA_REQUEST = 1, GALLERY_REQUEST = 2;
	String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// Recreated while the camera or gallery was open: only its result is awaited.
			filePath = savedInstanceState.getString("filePath");
			return;
		}
		try {
			if ("camera".equals(getIntent().getStringExtra("action"))) {
				// The timestamped name gives each capture its own file in app-specific storage.
				File file = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
				filePath = file.getAbsolutePath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// With EXTRA_OUTPUT the camera writes the image to this file and may return no
				// data. filePath is then the only handle to it, which is why onSaveInstanceState
				// keeps it.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				startActivityForResult(intent, CAMERA_REQUEST);
			} else {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType("image/*");
				startActivityForResult(intent, GALLERY_REQUEST);
			}
		} catch (Exception e) {
			// For example, when no app handles the intent. Finishing avoids leaving an empty
			// activity on screen.
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("filePath", filePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			try {
				// Every extra of the starting intent is carried over to the upload screen.
				Intent intent = new Intent(this, ImageUploadActivity.class).putExtras(getIntent());
				if (requestCode == CAMERA_REQUEST) {
					intent.putExtra("state_one", 1);
					intent.putExtra("filePath", filePath);
				} else {
					// ImageUploadActivity decodes a file path, so the picked image is copied to one.
					intent.putExtra("state_two", 2);
					intent.putExtra("key", copyToFile(data.getData()));
				}
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Finishes on success, cancel and error alike, since this activity only brokers the pick.
		finish();
	}

	private String copyToFile(Uri uri) throws IOException {
		// The copy lives in the cache dir, which the system may clear later.
		File file = new File(getCacheDir(), "upload_" + System.currentTimeMillis() + ".jpg");
		InputStream in = getContentResolver().openInputStream(uri);
		OutputStream out = new FileOutputStream(file);
		byte[] buffer = new byte[8192];
		int count;
		// Loops until read returns -1 at end of stream. With an 8192-byte buffer, read never
		// returns 0.
		while ((count = in.read(buffer)) > 0) {
			out.write(buffer, 0, count);
		}
		in.close();
		out.close();
		return file.getAbsolutePath();
	}
}
