/*
 * Lets the user pick one image or video with the system picker, keeps its content Uri and shows
 * its name, then sends it with the typed title as a multipart POST built by the inner
 * UploadRequest. onActivityResult sets fileUri. The send listener reads it, disables the send
 * button and shows the progress bar until the response or error listener restores them. Only a
 * reply whose "status" is 1 closes the screen; any other reply or a Volley error leaves the file
 * picked so it can be sent again. The request builder and the listeners read this activity's
 * fields, so onCreate must have run first.
 */
package com.AlnoLix.statussaver.status.Activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.AlnoLix.statussaver.status.R;

import app.social.SocialApi;
import app.social.VolleySingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads one picked image or video with a title. The file is sent as a multipart POST to
 * SocialApi.uploadUrl with the stored user id, the saved languages and the keyword; a toast says
 * how it went. Without a picked file nothing is sent.
 */
public class UploadActivity extends AppCompatActivity
{
	/**
	 * onActivityResult matches this code, so results of other requests are ignored.
	 */
	public static final int REQUEST_PICK = 301;
	
	/**
	 * The same "myPref" store that SocialApi reads user_id from; getBody reads user_id and
	 * main_lang when Volley builds the body, not when Send is tapped.
	 */
	public SharedPreferences prefs;
	/**
	 * Null until a pick succeeds and never cleared afterwards, so a failed upload can be resent
	 * without picking again.
	 */
	public Uri fileUri;
	public TextView fileText;
	public EditText titleEdit;
	public Button pickButton, sendButton;
	public ProgressBar sendProgress;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		
		prefs = getSharedPreferences("myPref", MODE_PRIVATE);
		
		pickButton = findViewById(R.id.upload_pick);
		fileText = findViewById(R.id.upload_file);
		titleEdit = findViewById(R.id.upload_title);
		sendButton = findViewById(R.id.upload_send);
		sendProgress = findViewById(R.id.upload_progress);
		
		if (getSupportActionBar() != null) {
			getSupportActionBar().setTitle(R.string.upload_screen_title);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		}
		
		// The request sends signatureHash as "keyword", so it is computed before any upload.
		SocialApi.computeSignatureHash(this);
		
		pickButton.setOnClickListener(new PickClickListener());
		sendButton.setOnClickListener(new SendClickListener());
	}
	
	public class PickClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
			// Asks only for Uris that can be opened as a stream, which getBody needs to read the
			// file through openInputStream.
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			startActivityForResult(intent, REQUEST_PICK);
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// data or its Uri is null when the user backs out of the picker; such a result leaves the
		// earlier pick in place.
		if (requestCode == REQUEST_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
			fileUri = data.getData();
			fileText.setText(fileName(fileUri));
		}
	}
	
	public class SendClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (fileUri == null) {
				Toast.makeText(UploadActivity.this, getString(R.string.upload_no_file), Toast.LENGTH_SHORT).show();
				return;
			}
			// Blocks a second tap from queueing a duplicate upload while one is pending; both
			// listeners enable the button again.
			sendButton.setEnabled(false);
			sendProgress.setVisibility(View.VISIBLE);
			
			// The title is trimmed, and an empty title is still sent as an empty field.
			UploadRequest request = new UploadRequest(SocialApi.uploadUrl, fileUri,
					titleEdit.getText().toString().trim(),
					new UploadResponseListener(), new UploadErrorListener());
			// An upload is not repeated on a timeout, so a slow upload does not post twice.
			request.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
			VolleySingleton.getInstance(UploadActivity.this).getRequestQueue().add(request);
		}
	}
	
	/**
	 * multipart/form-data: the text fields keyword, user_id, languges and title, and the file as
	 * "image". The file is read when Volley builds the body, on its network thread.
	 */
	public class UploadRequest extends StringRequest {
		public final Uri uri;
		public final String title;
		/**
		 * A new boundary for each request. getBodyContentType and every part read this one field,
		 * so the header and the body always agree.
		 */
		public final String boundary = "----StatusUpload" + System.currentTimeMillis();
		
		public UploadRequest(String url, Uri uri, String title,
							 Response.Listener<String> listener, Response.ErrorListener errorListener) {
			super(Request.Method.POST, url, listener, errorListener);
			this.uri = uri;
			this.title = title;
		}
		
		@Override
		public String getBodyContentType() {
			return "multipart/form-data; boundary=" + boundary;
		}
		
		@Override
		public byte[] getBody() throws AuthFailureError {
			// The whole body, file included, is built in memory before it is sent, so its size is
			// the file's size plus the part headers.
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				writeField(body, "keyword", SocialApi.signatureHash);
				writeField(body, "user_id", prefs.getString("user_id", ""));
				writeField(body, "languges", prefs.getString("main_lang", ""));
				writeField(body, "title", title);
				
				String name = fileName(uri);
				String type = fileType(uri, name);
				// The server tells a video from an image by the file's extension (".mp4").
				if (!name.contains(".")) {
					String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
					// For example, a provider name "IMG_1" with type "image/jpeg" becomes
					// "IMG_1.jpg". If the map knows no extension, the name is sent unchanged.
					if (extension != null) name = name + "." + extension;
				}
				write(body, "--" + boundary + "\r\n"
						+ "Content-Disposition: form-data; name=\"image\"; filename=\"" + name + "\"\r\n"
						+ "Content-Type: " + type + "\r\n\r\n");
				// Reads through the content resolver rather than a file path, so any provider's
				// Uri works.
				InputStream in = getContentResolver().openInputStream(uri);
				if (in == null) throw new IOException("cannot open " + uri);
				try {
					byte[] buffer = new byte[8192];
					int n;
					while ((n = in.read(buffer)) != -1) {
						body.write(buffer, 0, n);
					}
				} finally {
					in.close();
				}
				// The leading CRLF ends the file's data, and the trailing "--" marks the last
				// part.
				write(body, "\r\n--" + boundary + "--\r\n");
			} catch (IOException e) {
				// Volley hands an exception thrown here to the error listener.
				throw new IllegalStateException("cannot read the picked file", e);
			}
			return body.toByteArray();
		}
		
		public void writeField(ByteArrayOutputStream body, String name, String value) throws IOException {
			// Each part is a delimiter line, one header, a blank line, the value and a CRLF. A
			// null value, such as signatureHash when no hash was set, goes out as an empty field
			// instead of "null".
			write(body, "--" + boundary + "\r\n"
					+ "Content-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
					+ (value == null ? "" : value) + "\r\n");
		}
		
		public void write(ByteArrayOutputStream body, String text) throws IOException {
			body.write(text.getBytes(StandardCharsets.UTF_8));
		}
	}
	
	public class UploadResponseListener implements Response.Listener<String> {
		@Override
		public void onResponse(String response) {
			Log.d("ASD", "Upload--" + response);
			sendProgress.setVisibility(View.GONE);
			sendButton.setEnabled(true);
			// A reply that is not JSON or has no "status" counts as a failure and gets the same
			// toast as any other status.
			boolean done = false;
			try {
				done = new JSONObject(response).getInt("status") == 1;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (done) {
				Toast.makeText(UploadActivity.this, getString(R.string.upload_done), Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(UploadActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public class UploadErrorListener implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
			error.printStackTrace();
			sendProgress.setVisibility(View.GONE);
			sendButton.setEnabled(true);
			Toast.makeText(UploadActivity.this, getString(R.string.upload_failed), Toast.LENGTH_SHORT).show();
		}
	}
	
	/** The picked file's name as its provider gives it, else the last part of its address. */
	public String fileName(Uri uri) {
		String name = null;
		Cursor cursor = null;
		try {
			// Only one column is asked for, so the name is at index 0.
			cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				name = cursor.getString(0);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		if (name == null || name.length() == 0) name = uri.getLastPathSegment();
		// "upload" is used when neither the provider nor the Uri gives a name; getBody may then
		// add an extension from the content type.
		return name == null ? "upload" : name;
	}
	
	/** The picked file's content type as its provider gives it, else guessed from its name. */
	public String fileType(Uri uri, String name) {
		String type = getContentResolver().getType(uri);
		if (type == null) type = URLConnection.guessContentTypeFromName(name);
		// A type that neither the provider nor the name reveals is sent as generic binary.
		return type == null ? "application/octet-stream" : type;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
