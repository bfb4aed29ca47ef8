/*
 * Lets the user pick a photo, show it, rotate it and post it with a caption to the Facebook
 * "me/photos" endpoint. onCreate takes the image from intent extras as a content URI, file path or
 * drawable name; with none of these it shows a chooser dialog, whose choice launches the camera or
 * the gallery and comes back through onActivityResult. Every route ends by setting photoPath and
 * photoFile and calling displayPhoto. The rotate button turns the on-screen bitmap and advances
 * the shared rotation field, which compressPhoto applies to the full file when the Facebook button
 * uploads it.
 */
package com.dradetia.mjf.activities;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.actionbarsherlock.view.MenuItem;
import com.analytics.tracking.AnalyticsHelper;
import com.flurry.android.f;
import com.dradetia.facebook.ApiException;
import com.dradetia.facebook.AsyncRequestSender;
import com.dradetia.facebook.FacebookJson;
import com.dradetia.facebook.FacebookSession;
import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.ActivityContracts.AlertListener;
import com.dradetia.mjf.enums.FeatureFlags;
import com.dradetia.mjf.fb.FacebookErrorHandler;
import com.dradetia.mjf.fb.SessionRestorer;
import com.dradetia.mjf.fragments.dialogs.LoginPromptDialog;
import com.dradetia.mjf.fragments.dialogs.MessageDialogFragment;
import com.dradetia.mjf.fragments.dialogs.PhotoDialogFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Date;

import org.json.JSONException;

public class PhotoActivity extends BaseFragmentActivity implements AlertListener {

  /**
   * Request codes that onActivityResult uses to tell a gallery result (0) from a camera result
   * (1); any other code finishes the activity.
   */
  private final int galleryRequestCode = 0;
  private final int cameraRequestCode = 1;

  private ProgressDialog progressDialog;
  private ImageView photoView;
  private EditText captionEdit;

  /**
   * File behind the current photo; it is set together with photoPath, and displayPhoto and the
   * media scanner read it.
   */
  private File photoFile;

  private MediaScannerConnection scannerConnection;

  private String photoPath;
  /**
   * Upload rotation in degrees. It starts at 0, and each tap of the rotate button adds 90, going
   * 90, 180, 270, 360 and then back to 90.
   */
  private int rotation = 0;
  /**
   * Timestamp name from onItemSelected, kept so onActivityResult can rebuild the camera output
   * file's name.
   */
  private String photoName;
  private Context context;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    AnalyticsHelper.trackCreate(this);
    context = this;
    setFlurryEventName("Post Photo");
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo);

    String title = "Photo";
    String resource = null;
    Uri photoUri = null;
    String path = null;

    Bundle extras = getIntent().getExtras();

    captionEdit = (EditText) findViewById(R.id.photos_caption);

    if (extras != null) {
      // Keeps the default "Photo" when the extra is absent.
      title = (extras.getString("com.dradetia.pagetitle") != null) ?
          extras.getString("com.dradetia.pagetitle") : title;

      String message = extras.getString("com.dradetia.message");
      captionEdit.setText(message);

      photoUri = (Uri) extras.getParcelable("com.dradetia.photo_uri");
      path = extras.getString("com.dradetia.photo_path");
      resource = extras.getString("com.dradetia.photo_resource");

    }

    Resources res = getResources();
    View root = findViewById(R.id.photo_layout_root);

    root.setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_detail.png")));
    setRootView(root);
    getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(res, String.format(getSkinPathFormat(), "back_title.png")));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    if (!LowerCasePreferences.hasGeneralFlag(FeatureFlags.HideTitles)) {
      getSupportActionBar().setTitle(title);
      setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));
    } else {
      getSupportActionBar().setDisplayShowTitleEnabled(false);
    }

    Button facebookButton = (Button) findViewById(R.id.photos_fb_button);
    facebookButton.setOnClickListener(facebookClickListener);

    ImageButton rotate = (ImageButton) findViewById(R.id.photos_rotate);
    rotate.setOnClickListener(rotateClickListener);

    photoView = (ImageView) findViewById(R.id.photos_image);

    // The first source present wins: a content URI, then a file path, then a drawable resource
    // name, and otherwise the chooser dialog.
    if (photoUri != null) {
      // Asks the content provider for the DATA column, which holds the image's file path; if the
      // cursor is empty, no photo is shown.
      String[] projection = { MediaStore.Images.Media.DATA };
      Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
      if (cursor.moveToFirst()) {
        photoPath = cursor.getString(0);
        photoFile = new File(photoPath);  
        displayPhoto();
      }
      cursor.close();
    } else if(!StringUtils.isEmpty(path)){
      photoPath = path;
      photoFile = new File(photoPath);  
      displayPhoto();
    } else if(!StringUtils.isEmpty(resource)) {
      loadResourceImage(resource);
    } else {
      // This activity is the dialog's listener and receives the choice in onItemSelected.
      PhotoDialogFragment dialog = PhotoDialogFragment.newInstance();
      dialog.setItemListener(this);
      dialog.show(getSupportFragmentManager(), "dialog");
    }
  }

  @Override
    public void onResume() {
      AnalyticsHelper.trackResume(this);
      super.onResume();
    }

  @Override
    public void onPause() {
      super.onPause();
  AnalyticsHelper.trackPause(this);
    }

  @Override
    public void onStop() {
        super.onStop();
  AnalyticsHelper.trackStop(this);
    }

  @Override
  protected boolean hasOptionsMenu() {
    return true;
  }

  @Override
  protected boolean showsScheduleAction() {
    return false;
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    boolean handled;
    int itemId = item.getItemId();
    switch (itemId) {
      case android.R.id.home:
        finish();
        handled = true;
      break;
      default:
        handled = super.onOptionsItemSelected(item);
    }
    return handled;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    // The "Loading..." dialog shown by onItemSelected is closed here whatever the result is.
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
    }

    if (requestCode == galleryRequestCode) {
      if (resultCode == RESULT_OK){
        // A null URI leaves the screen without a photo rather than finishing.
        Uri photoUri = data.getData();

				if (null != photoUri) { 
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = getContentResolver().query(photoUri, projection, null, null, null);
					if (cursor.moveToFirst()) {
						photoPath = cursor.getString(0);
						photoFile = new File(photoPath);	
						displayPhoto();
					}
					cursor.close();
				}
      } else {
        // Cancelling the gallery closes the activity, because there is no photo to work on.
        finish();
      }

    } else if (requestCode == cameraRequestCode) {
      if (resultCode == RESULT_OK){
        String photoFileName = photoName;
        // Rebuilds the file from the stored photoName, because the camera wrote its output to a
        // file of that name.
        photoFile = new File(StorageUtils.getDirectory(context, getEventName(), false, false), photoFileName + ".jpg");
        photoPath = photoFile.getPath();
        // Connects to the media scanner so the new camera file gets indexed; scanClient scans it
        // once connected and disconnects when the scan completes.
        scannerConnection = new MediaScannerConnection(context, scanClient);
        scannerConnection.connect();
        displayPhoto();
      } else {
        finish();
      }

    } else {
    finish();
  }

  }

  private void loadResourceImage(String resource) {
		Resources res = getResources();
		// Looks the name up as a drawable in this package; the id is 0 if no drawable has that
		// name.
		int resourceId = res.getIdentifier(resource, "drawable",	PhotoActivity.this.getPackageName());
		photoView.setImageResource(resourceId);
	}

  /**
   * Does nothing if the file is missing. inSampleSize 4 decodes at a quarter of the width and
   * height, so a 3264x2448 photo shows as 816x612.
   */
  private void displayPhoto() {
    if (photoFile.exists()) {
      BitmapFactory.Options options = new BitmapFactory.Options();
      options.inSampleSize = 4;
      Bitmap bitmap = BitmapFactory.decodeFile(photoPath, options);
      photoView.setImageBitmap(bitmap);
    }
  }

  /**
   * Callbacks run in this order: onMediaScannerConnected scans photoFile, then onScanCompleted
   * closes the connection stored in scannerConnection.
   */
  private MediaScannerConnection.MediaScannerConnectionClient scanClient = new MediaScannerConnection.MediaScannerConnectionClient() {

    @Override
    public void onScanCompleted(String path, Uri uri) {
      scannerConnection.disconnect();
    }

    @Override
    public void onMediaScannerConnected() {
      scannerConnection.scanFile(photoFile.getPath(), null);
    }
  };

  /**
   * Restores the stored session for the app id from the "FacebookKey" setting. If the session is
   * valid, it sends the caption and the compressed photo bytes as an asynchronous POST and returns
   * true, and PhotoRequestListener handles the reply. Otherwise it shows the login prompt and
   * returns false. compressPhoto returns null when photoPath is null or decoding fails, and the
   * request is still sent in that case.
   */
  public boolean postToFacebook(String message) {
    String appId = getSettings().getString("FacebookKey", "");
    FacebookSession session = new FacebookSession(appId);
    AsyncRequestSender asyncRunner = new AsyncRequestSender(session);

    SessionRestorer.restore(session, this);

    if (session.isSessionValid()) {
      if (!StringUtils.isEmpty(getFlurryApiKey())) {
        // Runs only when a Flurry API key is configured.
        f.a("Post Photo");
      }

      Bundle params = new Bundle();
      params.putString("message", message);

      byte[] picture = compressPhoto(photoPath);
      params.putByteArray("picture", picture);

      asyncRunner.sendRequestAsync("me/photos", params, "POST", new PhotoRequestListener(), null);

      return true;
    } else {
      LoginPromptDialog dialog = LoginPromptDialog.newInstance(0);
      dialog.show(getSupportFragmentManager(), "dialog");
      return false;
    }
  }

  View.OnClickListener facebookClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // The progress dialog opens only when a request was actually sent; PhotoRequestListener
      // dismisses it.
      if (postToFacebook(captionEdit.getText().toString())) {
        progressDialog = ProgressDialog.show(PhotoActivity.this, "", "Updating Facebook...", true, true);
      }
    }
  };

  View.OnClickListener rotateClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      // Only the counter wraps from 360 to 90; the displayed bitmap is always turned a further 90
      // degrees from its current state.
      if (rotation == 360) {
        rotation = 90;
      } else {
        rotation += 90;
      }
      photoView.setImageBitmap(rotateBitmap(((BitmapDrawable)photoView.getDrawable()).getBitmap()));
    }
  };

  /**
   * Returns a new bitmap turned 90 degrees clockwise; the filter flag smooths the resampling.
   */
  private Bitmap rotateBitmap(Bitmap bitmap) {
    Matrix m = new Matrix();
    m.postRotate(90);
    Bitmap b = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
  return b;
  }

  /**
   * Decodes the photo at a reduced size, applies the saved rotation and re-encodes it at quality
   * 100, as PNG if the path contains "png" and as JPEG otherwise. It returns null when the path is
   * null, and also when decoding or encoding fails.
   */
  private byte[] compressPhoto(String photo) {
    int maxDim = 720;
    byte[] photoBytes = null;
    if (photo == null) {
      return photoBytes;
    }
    boolean isPng = photo.indexOf("png") != -1 ? true : false;
    String directory = photo.substring(0, photo.lastIndexOf("/"));

    BitmapFactory.Options options = new BitmapFactory.Options();
    // The first decode reads only outWidth and outHeight, and no pixels.
    options.inJustDecodeBounds = true;
    Bitmap original = BitmapFactory.decodeFile(photo, options);

    // Scales by whichever side is further from 720. For 3264x2448, the width is 2544 away and the
    // height 1728, so the width is used: 3264/720 is 4 with integer division, log2(4) is 2, and
    // inSampleSize becomes 4.
    Boolean scaleByHeight = Math.abs(options.outHeight - maxDim) >= Math.abs(options.outWidth - maxDim);
    // Images under 8192 pixels skip sampling. When a side is under 720, the integer division gives
    // 0, Math.pow gives 0, and BitmapFactory treats that as no subsampling.
    if (options.outHeight * options.outWidth * 2 >= 16384) {
      double sampleSize = scaleByHeight
          ? options.outHeight / maxDim
          : options.outWidth / maxDim;
      options.inSampleSize = (int)Math.pow(2d, Math.floor(
            Math.log(sampleSize) / Math.log(2d)));
    }
    options.inJustDecodeBounds = false;
    options.inTempStorage = new byte[16 * 1024];

    try {
    original = BitmapFactory.decodeFile(photo, options);
    int width = original.getWidth();
    int height = original.getHeight();
    Matrix matrix = new Matrix();

    // At 360 the matrix still turns, which leaves the image as it was.
    if (rotation > 0) {
      matrix.postRotate(rotation);
    }

    Bitmap rotatedBitmap = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
    ByteArrayOutputStream oStream = new ByteArrayOutputStream();
    if (isPng) { 
      rotatedBitmap.compress(Bitmap.CompressFormat.PNG, 100, oStream); 
    } else {
      rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, oStream);
    }
    // Frees the rotated bitmap's pixels once they have been encoded into oStream.
    rotatedBitmap.recycle();

    photoBytes = oStream.toByteArray();
    } catch(OutOfMemoryError e) {
        MessageDialogFragment dialog = MessageDialogFragment.createWithResources(R.string.social_out_of_memory_dialog_message, R.string.social_out_of_memory_dialog_positive);
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "dialog");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return photoBytes;
  }

  @Override
  protected void onDestroy() {
    // Releases the root view and clears the stored reference before the superclass teardown runs.
    AppHelper.releaseView(getRootView());
    setRootView(null);
    super.onDestroy();
    SQLiteDatabase.releaseMemory();
  AnalyticsHelper.trackDestroy(this);
  }
  
  @Override
  public void onItemSelected(int source) {
    // Shown until onActivityResult dismisses it.
    progressDialog = ProgressDialog.show(PhotoActivity.this, "", "Loading...", true, true);

    Intent photoIntent = null;
    // The current time in milliseconds gives the photo's file name.
    photoName = String.valueOf(new Date().getTime());

    photoFile = new File(StorageUtils.getDirectory(context, getEventName(), false), photoName + ".jpg");
    // Source 0 is the camera, which is told to write to photoFile; any other value opens the
    // gallery picker.
    if (source == 0) {
      photoIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
      photoIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
      startActivityForResult(photoIntent, cameraRequestCode); 
    } else {
    try {
      photoIntent = new Intent(Intent.ACTION_PICK,
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
      startActivityForResult(photoIntent, galleryRequestCode);
    } catch (ActivityNotFoundException e) {
      e.printStackTrace();
      }
    }
  }

  /**
   * Parses the response JSON and reads "id"; a non-empty id shows the success dialog. Each outcome
   * closes the progress dialog on the UI thread through runOnUiThread. A JSON parse failure shows
   * the generic error dialog. An ApiException whose message starts with "(#506)" gets the
   * duplicate-post dialog, and any other ApiException gets the generic error dialog.
   */
  public class PhotoRequestListener extends FacebookErrorHandler {

    @Override
    public void onSuccess(final String response, Object state) {
      try {
        final String pictureId = FacebookJson.parseJson(response).getString("id");
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            if (!StringUtils.isEmpty(getFlurryApiKey())) {
              f.a("Post Photo Success");
            }
            if (pictureId != null && pictureId.length() > 0) {
              try {
              MessageDialogFragment dialog = MessageDialogFragment.createWithResources(R.string.social_success_dialog_message, R.string.social_success_dialog_positive);
              dialog.show(getSupportFragmentManager(), "dialog");
              } catch (IllegalStateException e) {
                e.printStackTrace();
              }
            }
          }
        });
      } catch (JSONException e) {
        e.printStackTrace();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }
            MessageDialogFragment dialog = MessageDialogFragment.createWithResources(R.string.social_error_dialog_message, R.string.social_error_dialog_positive);
            dialog.setCancelable(false);
            dialog.show(getSupportFragmentManager(), "dialog");
          }
        });
      } catch (ApiException e) {
        final String message = e.getMessage();
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (progressDialog.isShowing()) {
              progressDialog.dismiss();
            }

            if (message.startsWith("(#506)")) {
              MessageDialogFragment dialog = MessageDialogFragment.createWithResources(R.string.social_dup_error_dialog_message, R.string.social_dup_error_dialog_positive);
              dialog.setCancelable(false);
              dialog.show(getSupportFragmentManager(), "dialog");
            } else {
              MessageDialogFragment dialog = MessageDialogFragment.createWithResources(R.string.social_error_dialog_message, R.string.social_error_dialog_positive);
              dialog.setCancelable(false);
              dialog.show(getSupportFragmentManager(), "dialog");
            }
          }
        });
      }
    }
  }

  public void onDialogPositiveSelected(View view) {
  }

  public void onDialogNegativeSelected(View view) {
  }

  /**
   * Read from the skin settings, with "photos" as the default; onItemSelected and onActivityResult
   * use it as the storage directory name.
   */
  public String getEventName() {
    return getSettings().getString("EventName", "photos");
  }

}
