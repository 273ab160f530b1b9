/*
 * Shows one image from a file path, turned upright using its EXIF orientation, and uploads it as a
 * multipart POST with user id, recipe code, type and flag fields while a progress dialog tracks
 * the bytes sent. onCreate reads the intent extras, decodes and rotates the bitmap, then wires up
 * the upload button. A click checks connectivity and runs UploadTask, which compresses
 * rotatedBitmap to JPEG and posts it on a background thread. The task then passes the outcome to
 * showUploadResult on the UI thread. The static isActive flag is set in onCreate and cleared in
 * onStop, and it stops result dialogs from appearing once the activity has stopped.
 */
package com.garrivia.germanrecipes.imageSubmission;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.garrivia.germanrecipes.R;
import com.garrivia.germanrecipes.settings.AppSettings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class ImageUploadActivity extends Activity {
	/**
	 * Static, so every instance of the activity shares it; showUploadResult checks it before
	 * opening any dialog.
	 */
	static boolean isActive = false;
	private Button uploadButton;
	ImageView imageView;
	public int sourceState = 0;
	String userId;
	String shortCode;
	String filePath = null;
	int mode = 1;
	/**
	 * Kept so the cancel button on the progress dialog can cancel the running task.
	 */
	AsyncTask uploadTask = null;
	private ProgressDialog progressDialog;
	/**
	 * Total size of the multipart body, set just before the request is sent; the progress callback
	 * divides by it.
	 */
	long contentLength = 0;
	/**
	 * Kept as a field so the cancel button can abort the request while it is in flight.
	 */
	HttpPost uploadRequest;
	Boolean hasConnection = false;
	HttpClient httpClient = new DefaultHttpClient();
	HttpContext httpContext = new BasicHttpContext();
	/**
	 * Null until a failure; any non-null text makes showUploadResult show the error instead of a
	 * success dialog.
	 */
	String uploadError;
	/**
	 * Defaults to "imgupload"; "recipesub" changes the file part name, the endpoint and the final
	 * dialog.
	 */
	String uploadType = "imgupload";
	/**
	 * Upright copy of sourceBitmap made by rotateImage; this copy, not sourceBitmap, is what gets
	 * uploaded.
	 */
	Bitmap rotatedBitmap;

	private Bitmap sourceBitmap = null;

	private int pendingRotation = 0;

	/**
	 * Converts the EXIF orientation tag to clockwise degrees for Matrix.postRotate. Only the three
	 * plain rotations give a non-zero angle. Mirrored orientations, a missing tag and unreadable
	 * files all give 0, so those images are shown as stored.
	 */
	public static int getExifRotation(String imgPath) {
		try {
			File f = new File(imgPath);
			ExifInterface exif = new ExifInterface(f.getAbsolutePath());
			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90: // 90
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180: // 180
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270: // 270
				return 270;
			case ExifInterface.ORIENTATION_UNDEFINED: // 0
				return 0;
			case ExifInterface.ORIENTATION_NORMAL: // 0
				return 0;
			default:
				return 0;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}

	}

	/**
	 * A click starts an upload only when there is a connection and a bitmap was decoded. Without a
	 * connection it shows an alert, and without a bitmap it does nothing.
	 */
	private void setupUploadButton() {
		uploadButton = (Button) findViewById(R.id.upload);
		uploadButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				hasConnection = AppSettings
						.checkConnection(getApplicationContext(), true);
				if (!hasConnection) {
					showAlert(ImageUploadActivity.this,
							"No Internet Connection",
							"You don't have internet connection.", false);
				} else {
					if (sourceBitmap != null) {
						uploadTask = new UploadTask().execute();
						// Disabled once the task starts, so a second tap can't start a parallel
						// upload.
						uploadButton.setEnabled(false);

						try {
							// Records that an image was uploaded: ads are switched off for the
							// running app and a flag is saved in preferences.
							AppSettings.adsDisabled = true;
							AppSettings.prefs.edit().putBoolean("imageuploaded", true).apply();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		});
	}

	/**
	 * Runs on the UI thread after the task ends. An error takes priority over any result. With no
	 * error, a non-null result opens the submitted dialog for "recipesub" and the approval dialog
	 * for other types. Nothing is shown once the activity is inactive.
	 */
	private void showUploadResult(String result) {
		if (uploadError != null && isActive) {
			showAlert(ImageUploadActivity.this, "Upload failed", uploadError, false);
		} else if (result != null && isActive) {
			if (uploadType != null && uploadType.equals("recipesub")) {
				showSubmittedDialog(ImageUploadActivity.this);
			} else {
				showUploadCompleteDialog(ImageUploadActivity.this);
			}
		}
	}

	/**
	 * Non-cancelable dialog whose OK button finishes the given activity, so the user can leave
	 * only through it. The analytics event is tracked in its own try block, so it still fires if
	 * the dialog fails.
	 */
	public void showUploadCompleteDialog(final Activity activity) {
		try {
			String message, title;
			title = getString(R.string.upload_complete);
			message = getString(R.string.after_approval);

			final AlertDialog dialog = new AlertDialog.Builder(
					ImageUploadActivity.this,
					R.style.Theme_AppCompat_Light_Dialog_Alert).create();
			dialog.setTitle(title);
			dialog.setCancelable(false);
			dialog.setMessage(message);

			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.ok_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {
							dialog.cancel();

							activity.finish();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppSettings
					.trackEvent("image upload", "new image upload complete",
							AppSettings.simCountry, false);
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * success only picks the icon; the OK listener is empty, so the button just closes the dialog.
	 */
	public void showAlert(Context context, String title, String message,
			Boolean success) {
		AlertDialog alertDialog = new AlertDialog.Builder(context).create();
		// Setting Dialog Title
		alertDialog.setTitle(title);

		// Setting Dialog Message
		alertDialog.setMessage(message);

		// Setting Icon to Dialog
		alertDialog.setIcon(success ? R.drawable.success : R.drawable.fail);
		// Setting OK Button
		alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		// Showing Alert Message
		alertDialog.show();
	}

	public void showImage(Bitmap bitmap) {
		try {
			imageView = (ImageView) findViewById(R.id.imgView);
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like showUploadCompleteDialog but shows the submissions message instead of the
	 * approval message, and tracks the same analytics event.
	 */
	public void showSubmittedDialog(final Activity activity) {
		try {
			String message, title;
			title = getString(R.string.upload_complete);
			message = getString(R.string.view_submissions_msg);

			final AlertDialog dialog = new AlertDialog.Builder(
					ImageUploadActivity.this,
					R.style.Theme_AppCompat_Light_Dialog_Alert).create();
			dialog.setTitle(title);
			dialog.setCancelable(false);
			dialog.setMessage(message);

			dialog.setButton(AlertDialog.BUTTON_POSITIVE,
					getString(R.string.ok_button),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int which) {
							dialog.cancel();

							activity.finish();
						}
					});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			AppSettings
					.trackEvent("image upload", "new image upload complete",
							AppSettings.simCountry, false);
		} catch (Exception e) {

			e.printStackTrace();

		}
	}

	/**
	 * The angle comes from the filePath field, not from the argument. If decoding failed,
	 * sourceBitmap is null and getWidth throws; onCreate's catch absorbs this and rotatedBitmap
	 * stays unset.
	 */
	public void rotateImage(String imgPath) {
		Bitmap bitmap = sourceBitmap;
		Matrix matrix = new Matrix();
		matrix.postRotate(getExifRotation(filePath));
		// With filtering on, the rotated copy is smoothed; a 90 degree turn of a 400x300 image
		// yields a 300x400 bitmap.
		rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
				bitmap.getHeight(), matrix, true);
		showImage(rotatedBitmap);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The shared client is handed to AppSettings before any request is built with it.
		AppSettings.routeToServer(httpClient);
		setContentView(R.layout.activity_image_upload);
		isActive = true;

		try {

			// Image loader setup: memory and disk caching, an 800 ms fade-in, and a placeholder
			// tile while loading, for empty URIs and on failure.
			DisplayImageOptions fallbacOptions = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.displayer(
							new FadeInBitmapDisplayer(800, true, false, false))
					.resetViewBeforeLoading(true)
					.showImageForEmptyUri(R.drawable.tile_default)
					.showImageOnFail(R.drawable.tile_default)
					.showImageOnLoading(R.drawable.tile_default).build();
			File cacheDir = StorageUtils
					.getCacheDirectory(getApplicationContext());
			// Three loader threads, a 5 second connect timeout and a 20 second read timeout, and a
			// disk cache capped at 90,000,000 bytes in the app cache directory. If LruDiskCache
			// throws IOException, init is skipped.
			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
					getApplicationContext())
					.defaultDisplayImageOptions(fallbacOptions)
					.threadPoolSize(3)
					.imageDownloader(
							new BaseImageDownloader(getApplicationContext(),
									5 * 1000, 20 * 1000)).diskCache(
							new LruDiskCache(cacheDir,
									new HashCodeFileNameGenerator(), 90000000))
					.build();
			ImageLoader.getInstance().init(config);
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			userId = getIntent().getStringExtra("userID");
			shortCode = getIntent().getStringExtra("shortCode");
		} catch (Exception e) {

			e.printStackTrace();
		}
		try {
			// A missing "type" extra falls back to "imgupload", which also gives the progress
			// dialog its cancel button.
			uploadType = getIntent().getStringExtra("type");
			if (uploadType == null) uploadType = "imgupload";
		} catch (Exception e) {
			uploadType = "imgupload";
			e.printStackTrace();
		}
		try {
			Intent intent = getIntent();
			// Two sources are supported: if state_two is 2, the path comes from "key"; otherwise,
			// if state_one is 1, it comes from "filePath". Missing extras throw inside the try and
			// leave no image loaded.
			sourceState = intent.getExtras().getInt("state_two");

			if (sourceState == 2) {
				filePath = intent.getExtras().getString("key");

				sourceBitmap = BitmapFactory.decodeFile(filePath);
				rotateImage(filePath);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}

		try {
			// state_one is read only when the first block set no path. For example, when state_two
			// is 2, filePath is set and sourceState stays 2, so the check for 1 is skipped and the
			// image isn't loaded twice.
			if (filePath == null) {
				sourceState = getIntent().getExtras().getInt("state_one");
			}
			if (sourceState == 1) {
				filePath = getIntent().getExtras().getString("filePath");

				sourceBitmap = BitmapFactory.decodeFile(filePath);
				rotateImage(filePath);

			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Wired up last, so the click handler sees the bitmap decoded above.
		setupUploadButton();

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	public void onPause() {
		super.onPause();
	}

	public void onResume() {
		super.onResume();
	}

	private class UploadTask extends AsyncTask<Void, Integer, String> {

		private String upload() {

			String result = "";

			try {
				ProgressRequestBody entity = new ProgressRequestBody(
						new ProgressRequestBody.ProgressListener() {

							@Override
							public void onProgress(long processedBytes) {

								// Percent of the body sent: 250,000 of 500,000 bytes gives 0.5
								// times 100, which is 50.
								publishProgress((int) ((processedBytes / (float) contentLength) * 100));

							}

						});

				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// The server always receives a JPEG at quality 50, whatever format the source file
				// had.
				rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 50, bos);
				byte[] data = bos.toByteArray();
				File baseselection = new File(filePath);

				ByteArrayBody imageBody = new ByteArrayBody(data, "pic.jpg");
				StringBody textBody = new StringBody(userId);
				entity.addPart("userid", textBody);
				// The server field name for the image depends on the type: "fileToUpload" for
				// "recipesub", "uploaded_file" otherwise.
				if(uploadType != null && uploadType.equals("recipesub")){
					entity.addPart("fileToUpload", imageBody);	
				}
				else{
					entity.addPart("uploaded_file", imageBody);
				}
				textBody = new StringBody(shortCode);
				entity.addPart("recipeid", textBody);
				textBody = new StringBody(uploadType);
				entity.addPart("type", textBody);
				textBody = new StringBody("store");
				entity.addPart("flag", textBody);
				
				// Read only after every part has been added, because the progress percentage
				// divides by the full body size.
				contentLength = entity.getContentLength();
				if(uploadType != null && uploadType.equals("recipesub")){
					// The endpoint address is stored Base64-encoded and decoded at run time;
					// "recipesub" posts to one address and every other type to another.
					String uploadUrl = new String(
							Base64.decode("aHR0cDovLzU0LjE2NC4xMzUuODkvdGVzdGluZy9yZWNpcGVfaW1hZ2UvcmVjaXBlX2ltYWdlLnBocA==",
									Base64.DEFAULT));
					uploadRequest = new HttpPost(uploadUrl);
				}
				else{
					String uploadUrl = new String(
							Base64.decode("aHR0cHM6Ly9jb29rYm9vay5yaWFmeS5pbi90ZXN0aW5nL2ltYWdlX3Byb2Nlc3Nvcl9hd3MucGhw"
									, Base64.DEFAULT));
					uploadRequest = new HttpPost(uploadUrl);
				
					
				}
				uploadRequest.setEntity(entity);

				HttpResponse response = httpClient.execute(uploadRequest);
				HttpEntity resEntity = response.getEntity();

				int statusCode = response.getStatusLine().getStatusCode();
				// Only status 200 reads the body as the result; any other status becomes an error
				// message stored in both result and uploadError.
				if (statusCode == 200) {
					result = EntityUtils.toString(resEntity);
				} else {
					result = "Error occurred! Http Status Code: "
							+ statusCode;
					uploadError = result;
				}

			} catch (ClientProtocolException e) {
				// Every failure, including an abort from the cancel button, ends up in
				// uploadError, so the UI reports it instead of a success.
				result = e.toString();
				uploadError = result;

			} catch (IOException e) {
				result = e.toString();
				uploadError = result;

			}

			catch (Exception e) {
				result = e.toString();
				uploadError = result;

			}

			return result;

		}

		@Override
		protected String doInBackground(Void... params) {

			return upload();
		}

		@Override
		protected void onPostExecute(String result) {

			// The result dialog opens before the progress dialog is dismissed; both calls run on
			// the UI thread.
			showUploadResult(result);
			progressDialog.dismiss();

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

			progressDialog.setProgress(values[0]);
		}

		@Override
		protected void onPreExecute() {

			progressDialog = new ProgressDialog(ImageUploadActivity.this,
					R.style.Theme_AppCompat_Light_Dialog_Alert);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressDialog.setMessage(ImageUploadActivity.this
					.getString(R.string.uploading));
			progressDialog.setCanceledOnTouchOutside(true);
			progressDialog.setCancelable(true);
			progressDialog.getWindow().setBackgroundDrawableResource(
					android.R.color.background_light);
			// Only plain image uploads get a cancel button. Recipe submissions can't be cancelled
			// from the dialog, though tapping outside it still dismisses the dialog.
			if(uploadType == null || uploadType.equals("imgupload")){
				progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE,
						ImageUploadActivity.this.getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int which) {
								try {
									// Cancelling the task alone would not stop the blocked execute
									// call, so the request is aborted as well and the activity
									// finishes. If the task has already ended, the button just
									// reports success.
									if (uploadTask.getStatus() == AsyncTask.Status.RUNNING
											|| uploadTask.getStatus() == AsyncTask.Status.PENDING) {
										uploadTask.cancel(true);
										uploadRequest.abort();
										Toast.makeText(getApplicationContext(),
												"Upload Cancelled",
												Toast.LENGTH_SHORT).show();
										finish();
									} else {
										Toast.makeText(getApplicationContext(),
												" Upload Successful ",
												Toast.LENGTH_SHORT).show();
									}

								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						});
			}
			progressDialog.show();
			progressDialog.setProgress(0);
			super.onPreExecute();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cleared so that a result arriving after the stop shows no dialog; the progress dialog is
		// dismissed as the activity stops.
		isActive = false;
		if (progressDialog != null)
			progressDialog.dismiss();

	}

}
