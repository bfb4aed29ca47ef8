/*
 * Shows one scavenger-hunt item at a time from an asynchronously loaded list, and lets the user
 * step between items, scan a code to complete an item, or attach and share a photo. onCreate
 * builds the skinned views and reads the score and threshold from settings, then starts an
 * ItemQueryHandler whose result gives setCursor the shared list cursor and position. onResume and
 * the navigation buttons call refreshItem, which queries the current itemId and switches the
 * buttons on or off. Camera, gallery and scan results return through onActivityResult, keyed by
 * the three request codes. photoFile, derived from the current item's guid, is shared by the
 * picker, the preview popup, the media scanner client and updatePhotoViews.
 */
package com.dradetia.mjf.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.media.MediaScannerConnection.MediaScannerConnectionClient;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.tracking.AnalyticsHelper;
import com.actionbarsherlock.view.MenuItem;
import com.flurry.android.FlurryAgent;
import com.dradetia.mjf.R;
import com.dradetia.mjf.drawables.ButtonBackgroundDrawable;
import com.dradetia.mjf.models.Instance;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ScavengerItemActivity extends BaseFragmentActivity {

	private String selectedPath;
	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult, so the three
	 * values must stay distinct.
	 */
	private final int requestGallery = 0;
	private final int requestCamera = 1;
	private final int requestScan = 2;

	private File photoDir;
	/**
	 * Set by refreshItem for photo items and by getPhoto; while it is null, updatePhotoViews
	 * changes nothing.
	 */
	private File photoFile;
	private Long filterId = null;
	private Long filterTypeId = null;
	/**
	 * Running total persisted under ScavengerScore; only a matching scan raises it, by pointValue.
	 */
	private int score = 0;
	private Context context;
	private String packageName;
	private String socialCaption;
	private String photoCaption;
	/**
	 * Guid of the shown item: compared case-insensitively with a scanned code, and used to name
	 * the item's photo file.
	 */
	private String guid;
	private String winnerMessage;
	/**
	 * List cursor handed over by ItemQueryHandler, null until that query completes; the navigation
	 * buttons move it and onDestroy closes it.
	 */
	private Cursor cursor;
	private long itemId;
	/**
	 * Row index of itemId within the list cursor; the previous and next buttons step it by one.
	 */
	private int position;
	private int pointValue;
	/**
	 * Zero means there is no goal; onCreate then shows the summed point value of all items as the
	 * maximum instead.
	 */
	private int threshold;
	private int textColor;
	private int buttonTextColor;
	private PopupWindow popupWindow;
	private RelativeLayout imageSublayout;
	private ImageView itemImageView;
	private TextView nameView;
	private TextView scoreView;
	private TextView pointsView;
	private TextView descriptionView;
	private ImageView completedStamp;

	private Button nextButton;
	private Button previousButton;
	private Button helpButton;
	private Button scanButton;
	private Button photoButton;
	private Button shareButton;
	private Button sharePhotoButton;
	/**
	 * Replaced on each camera result; scanClient reads this field, so it only tracks the latest
	 * scan.
	 */
	private MediaScannerConnection mediaScanner;

    @Override
    public void onCreate(Bundle instanceState) {
        AnalyticsHelper.trackCreate(this);
    	Resources resources = getResources();
    	// Kept so that the dialog builder in getPhoto, which runs inside a listener, can reach the
    	// activity.
    	context = this;
    	setFlurryEventName("Scavenger Item");
		packageName = getPackageName();
		super.onCreate(instanceState);
		setContentView(R.layout.scavenger_item);

		photoDir = StorageUtils.getDirectory(context, "sh", false);
		
		threshold = getSettings().getInt("ScavengerThreshold", 0);
		score = getSettings().getInt("ScavengerScore", 0);
		textColor = ColorUtils.parseColor(getSettings().getString("TextColor", "FF40FF00"));
		buttonTextColor = ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "FF40FF00"));
		
		TextView goalView = (TextView)findViewById(R.id.scavenger_item_goal);
		// The %,d format groups thousands, so a threshold of 1500 is shown as "1,500".
		goalView.setText(String.format("%,d", threshold));
		TextView goalLabelView = (TextView)findViewById(R.id.scavenger_item_goal_label);
		int goal = threshold;
		// With no threshold, the label reads "Max Points: " and the goal becomes the total points
		// available, for example items worth 10, 20 and 30 give 60.
		if (threshold == 0) {
			goalLabelView.setText("Max Points: ");
			goal = AppHelper.getScavengerPointSum();
		}
		goalView.setText(String.format("%,d", goal));
		scoreView = (TextView)findViewById(R.id.scavenger_item_score);
		scoreView.setText(Integer.toString(score));

		nameView = (TextView)findViewById(R.id.scavenger_item_name);
		nameView.setTextColor(textColor);
		pointsView = (TextView)findViewById(R.id.scavenger_item_points);
		pointsView.setTextColor(textColor);
		descriptionView = (TextView)findViewById(R.id.scavenger_item_description);
		descriptionView.setTextColor(textColor);
		
		completedStamp = (ImageView)findViewById(R.id.scavenger_item_completed);
		completedStamp.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPathFormat(), "completed_stamp.png")));

		View rootView = findViewById(R.id.scavenger_item_layout_root);
		rootView.setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_detail.png")));
		setRootView(rootView);

		// Set up the title bar
		getSupportActionBar().setBackgroundDrawable(new BitmapDrawable(resources, String.format(getSkinPathFormat(), "back_title.png")));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("Scavenger Hunt");
		setTitleTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "FF40FF00")));

		// Builds a format string of the skins directory, then the skin name, then "/%1$s", into
		// which ButtonBackgroundDrawable substitutes image file names.
		StringBuilder skinFormat = new StringBuilder(StorageUtils.getDirectory(this, "skins", false, true).getPath());
		skinFormat.append("/");
		skinFormat.append(getSkinName());
		skinFormat.append("/%1$s");

		// Set up the previous button
		ButtonBackgroundDrawable prevButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		previousButton = (Button)findViewById(R.id.scavenger_item_previous);
		previousButton.setBackgroundDrawable(prevButtonDrawable);
		previousButton.setTextColor(buttonTextColor);
		previousButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Steps back one row and reads that row's _ID into itemId, so that refreshItem
				// queries the new item. updateNavigationButtons hides this button on the first
				// row, which keeps position from going below zero. This relies on cursor having
				// been set by setCursor.
				position--;
				cursor.moveToPosition(position);
				itemId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				updateNavigationButtons();
				refreshItem();
			}
			
		});

		// Set up the next button
		ButtonBackgroundDrawable nextButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		nextButton = (Button)findViewById(R.id.scavenger_item_next);
		nextButton.setBackgroundDrawable(nextButtonDrawable);
		nextButton.setTextColor(buttonTextColor);
		nextButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Mirror of the previous button: the next button is hidden on the last row, so
				// moveToPosition stays within the cursor.
				position++;
				cursor.moveToPosition(position);
				itemId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
				updateNavigationButtons();
				refreshItem();
			}
			
		});

		// Set up the help button
		ButtonBackgroundDrawable helpButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		helpButton = (Button)findViewById(R.id.scavenger_item_help);
		helpButton.setBackgroundDrawable(helpButtonDrawable);
		helpButton.setTextColor(buttonTextColor);

		// Set up the image view
		itemImageView = (ImageView)findViewById(R.id.scavenger_item_image);
		itemImageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				LayoutInflater inflater = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				View layout = inflater.inflate(R.layout.popup, (ViewGroup)findViewById(R.id.popup_layout_root));

				ImageView imageView = (ImageView)layout.findViewById(R.id.popup_image);
				// A sample size of 2 decodes the photo at half width and height, a quarter of the
				// pixels, for the enlarged preview.
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 2;
				Bitmap previewBitmap = BitmapFactory.decodeFile(photoFile.getPath(), bitmapOptions);
				imageView.setImageBitmap(previewBitmap);

				ImageButton closeButton = (ImageButton)layout.findViewById(R.id.popup_close);
				closeButton.setOnClickListener(closeListener);

				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				// The popup is the screen width less 10 pixels, with a height of 0.82 of that; for
				// a 720-pixel screen this gives 710 by 582, since 582.2 is truncated.
				int viewWidth = metrics.widthPixels - 10;
				int viewHeight = Double.valueOf(viewWidth * .82).intValue();

				// Set up the pop-up window
				popupWindow = new PopupWindow(layout, viewWidth, viewHeight, true);
				popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
				popupWindow.showAtLocation(findViewById(R.id.scavenger_item_layout_root), Gravity.CENTER, 0, 0);
			}
			
		});

		// Restores a Bitmap retained by a previous instance across a configuration change, if
		// there is one, so the image view is not empty before refreshItem runs.
		Object data = getLastNonConfigurationInstance();
		if (data != null) {
			Bitmap imageBitmap = (Bitmap)data;
			itemImageView.setImageBitmap(imageBitmap);
		}

		ButtonBackgroundDrawable photoButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		imageSublayout = (RelativeLayout)findViewById(R.id.scavenger_item_image_sublayout);
		photoButton = (Button)findViewById(R.id.scavenger_item_photo);
		photoButton.setBackgroundDrawable(photoButtonDrawable);
		photoButton.setTextColor(buttonTextColor);
		
		ButtonBackgroundDrawable scanButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		scanButton = (Button)findViewById(R.id.scavenger_item_scan);
		scanButton.setBackgroundDrawable(scanButtonDrawable);
		scanButton.setTextColor(buttonTextColor);

		ButtonBackgroundDrawable shareButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		shareButton = (Button)findViewById(R.id.scavenger_item_share);
		shareButton.setBackgroundDrawable(shareButtonDrawable);
		shareButton.setTextColor(buttonTextColor);

		ButtonBackgroundDrawable sharePhotoButtonDrawable = new ButtonBackgroundDrawable(this, skinFormat.toString());
		sharePhotoButton = (Button)findViewById(R.id.scavenger_item_share_photo);
		sharePhotoButton.setBackgroundDrawable(sharePhotoButtonDrawable);
		sharePhotoButton.setTextColor(buttonTextColor);

		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// The intent must carry extras. The filter ids default to -1 when absent, and that
		// sentinel is turned into null below.
		itemId = extras.getLong("com.dradetia.id");
		position = extras.getInt("com.dradetia.pos");
		filterId = extras.getLong("com.dradetia.fid", -1);
		filterTypeId = extras.getLong("com.dradetia.ftypeid", -1);
		if (filterId == -1) {
			filterId = null;
		}
		if (filterTypeId == -1) {
			filterTypeId = null;
		}

		Resources res = getResources();
		// Token 1 with no cookie; the handler receives itemId so that it can find the item's row
		// in the sorted list.
		AsyncQueryHandler queryHandler = new ItemQueryHandler(this, itemId);
		queryHandler.startQuery(
				1, 
				null, 
				Uri.parse(String.format(res.getString(R.string.scavenger_list_uri), packageName, Instance.getSelectedInstanceId(getSettings()))), 
				res.getStringArray(R.array.scavenger_list_projection), 
				null,
				null, 
				res.getString(R.string.scavenger_list_sort));
	}

	/**
	 * Runs the list query off the UI thread and delivers the result to onQueryComplete on the
	 * thread that created it. It holds the activity only weakly, so a closed screen can still be
	 * collected.
	 */
	private class ItemQueryHandler extends AsyncQueryHandler {
		private WeakReference<ScavengerItemActivity> activityRef;
		private long itemId;

		public ItemQueryHandler(Context context, long itemId) {
			super(context.getContentResolver());
			activityRef = new WeakReference<ScavengerItemActivity>((ScavengerItemActivity)context);
			this.itemId = itemId;
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			ScavengerItemActivity activity = activityRef.get();
			// The cursor is handed to the activity only while the activity is alive and not
			// finishing. Otherwise it is closed here, because nothing else would own it.
			if (activity != null && cursor != null && !activity.isFinishing()) {
				int position = 0;
				// Counts rows until the _ID matches; for ids 4, 7 and 9 with itemId 9, position
				// ends at 2. The break leaves the cursor on the matching row, which
				// updateNavigationButtons then reads. With no match, position equals the row count
				// and the cursor is past the last row.
				if (cursor.moveToFirst()) {
					do {
						if (itemId == cursor.getLong(cursor.getColumnIndex(BaseColumns._ID))) {
							break;
						}
						position++;
					} while (cursor.moveToNext());
				}
				activity.setCursor(cursor, position);
			}
			else if (cursor != null) {
				cursor.close();
			}
		}

	}

	@Override
	public void onResume() {
	    AnalyticsHelper.trackResume(this);
		super.onResume();
		// Re-reads the item on every return to the foreground, for example after the camera or
		// scan screens, so that completion and photo state come from stored data.
		refreshItem();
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

	/**
	 * The Up button closes this screen; any other item returns false.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean selected = false;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			selected = true;
			break;
		}

		return selected;
	}

	/**
	 * Called from ItemQueryHandler. From here on this activity owns the cursor and closes it in
	 * onDestroy.
	 */
	public void setCursor(Cursor cursor, int position) {
		this.cursor = cursor;
		this.position = position;
		updateNavigationButtons();
	}

	/**
	 * Uses the cursor's current row, so it must run after each move. A list with one row hides
	 * both buttons.
	 */
	public void updateNavigationButtons() {
		if (cursor.isLast()) {
			nextButton.setVisibility(View.GONE);
		}
		else {
			nextButton.setVisibility(View.VISIBLE);
		}

		if (cursor.isFirst()) {
			previousButton.setVisibility(View.GONE);			
		}
		else {
			previousButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == requestGallery) {
			if (resultCode == Activity.RESULT_OK) {
				// The gallery returns a content Uri; the MediaStore DATA column gives the file
				// path, which is then read directly.
				Uri selectedImageUri = data.getData();
				if (selectedImageUri != null) {
					// Query gallery for the file path of the selected image
					Cursor cursor = getContentResolver().query(selectedImageUri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
					if (cursor.moveToFirst()) {
						selectedPath = cursor.getString(0);
						File selectedFile = new File(selectedPath);
						if (selectedFile.exists()) {
							FileInputStream in = null;
							FileOutputStream output = null;
							// Copies the chosen image over photoFile, which getPhoto set before
							// the picker opened, so the photo is stored under the current item's
							// guid. The flush and sync put the bytes on disk before
							// updatePhotoViews decodes the file.
							try {
								in = new FileInputStream(selectedFile);
								output = new FileOutputStream(photoFile);
								AppHelper.copyStream(in, output);
								output.flush();
								output.getFD().sync();
								output.close();
								in.close();
								
								updatePhotoViews();
							}
							catch (FileNotFoundException fnfe) {
								// We'll just ignore this exception
							}
							catch (IOException convertFail) {
								convertFail.printStackTrace();
							}
							finally {
								// The finally block closes both streams again, and a second close
								// on an already closed stream has no effect. This also covers
								// exits through the exception handlers.
								try {
									if (output != null) {
										output.close();
									}
								}
								catch (IOException closeFail) {
									closeFail.printStackTrace();
								}
								try {
									if (in != null) {
										in.close();
									}
								}
								catch (IOException closeFail) {
									closeFail.printStackTrace();
								}
							}
						}
					}
					cursor.close();
				}
			}
		}
		else if (requestCode == requestCamera) {
			if (resultCode == Activity.RESULT_OK) {
				// The camera wrote straight to photoFile through the output extra. The scanner
				// connection calls back into scanClient, which registers the new file with the
				// media store.
				mediaScanner = new MediaScannerConnection(this, scanClient);
				mediaScanner.connect();
				
				updatePhotoViews();
			}
		}
		else if (requestCode == requestScan) {
			if (resultCode == Activity.RESULT_OK) {
				// The scan screen returns the code under SCAN_RESULT. An empty code is ignored,
				// and a non-matching code shows dialog 2.
				Bundle extras = data.getExtras();
				String scannedCode = extras.getString("SCAN_RESULT");
				if (!StringUtils.isEmpty(scannedCode)) {
					if (scannedCode.equalsIgnoreCase(guid)) {
						Map<String, String> params = new HashMap<String, String>();
						params.put("guid", guid);
						FlurryAgent.logEvent("Scavenger Item Complete", params);
						
						// The item was successfully scanned
						score += pointValue;
						scoreView.setText(Integer.toString(score));
						Resources res = getResources();
						ContentValues values = new ContentValues();
						values.put("ParentID", itemId);
						getContentResolver().insert(
								Uri.parse(String.format(res.getString(R.string.scavenger_item_uri), 
								packageName,
								itemId)), 
								values);

						scanButton.setVisibility(View.GONE);
						helpButton.setVisibility(View.GONE);
						completedStamp.setVisibility(View.VISIBLE);

						// Update the score in the app settings
						LowerCasePreferences.LowerCaseEditor editor = getSettings().edit();
						editor.putInt("ScavengerScore", score);
						editor.commit();
						
						String name = getSettings().getString("ScavengerName", "");
						String email = getSettings().getString("ScavengerEmail", "");
						String phoneNumber = getSettings().getString("ScavengerPhone", "");
						if (threshold != 0) {
							// score > threshold - 1 is the same as score >= threshold. With a
							// threshold of 100, a score of 95 plus a 5-point item gives 100 > 99.
							// A register status below 3 lets the winner dialog appear once,
							// because the status is set to 3 before showDialog.
							if (score > threshold - 1 && getSettings().getInt("ScavengerRegisterStatus", 0) < 3) {
								// Threshold has been reached - ask to enter the contest
								editor.putInt("ScavengerRegisterStatus", 3);
								editor.commit();
								winnerMessage = getResources().getString(R.string.scavenger_winner_message);
								showDialog(3);
							}
							else if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phoneNumber)) {
								showDialog(0);
							}
						}
						else {
							// Without a threshold, the first completed item sets the register
							// status to 3 straight away; only the details prompt can follow.
							editor.putInt("ScavengerRegisterStatus", 3);
							editor.commit();
							if (StringUtils.isEmpty(name) || StringUtils.isEmpty(email) || StringUtils.isEmpty(phoneNumber)) {
								showDialog(0);
							}
						}
					}
					else {
						showDialog(2);
					}
				}
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Resources res = getResources();
		Dialog dialog;
		switch (id) {
		case 0:
			// Need to provide user information
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle(res.getString(R.string.scavenger_register_dialog_title))
				.setMessage(res.getString(R.string.scavenger_register_dialog_message))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			dialog = builder2.create();
			break;
		case 1:
			// Threshold has been met
			AlertDialog.Builder builder3 = new AlertDialog.Builder(this);
			builder3.setTitle(res.getString(R.string.scavenger_threshold_reached_title))
				.setMessage(R.string.scavenger_threshold_reached_message)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			dialog = builder3.create();
			break;
		case 2:
			// Code does not match
			AlertDialog.Builder builder4 = new AlertDialog.Builder(this);
			builder4.setTitle(R.string.scav_code_doesnt_match_title)
				.setMessage(R.string.scav_code_doesnt_match)
				.setCancelable(false)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			dialog = builder4.create();
			break;
		case 3:
			// Winner - ask to enter contest
			AlertDialog.Builder builder5 = new AlertDialog.Builder(this);
			builder5.setTitle(res.getString(R.string.scavenger_winner_title))
				.setMessage(res.getString(R.string.scavenger_winner_message))
				.setCancelable(false)
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// Opens ScavengerRegisterActivity, located through the activity name
						// format, with register type 1 and the page title "Register".
						dialog.cancel();
						Intent intent = new Intent();
						intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "ScavengerRegisterActivity"));
						intent.putExtra("com.dradetia.pagetitle", "Register");
						intent.putExtra("com.dradetia.register_type", 1);
						startActivity(intent);
					}
				})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
			dialog = builder5.create();
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        switch (id) {
        case 1:
        	((AlertDialog)dialog).setMessage(winnerMessage);
        	break;
        }
    }

	/**
	 * Dismisses whichever popup the image click created last, since popupWindow holds only the
	 * newest one.
	 */
	private OnClickListener closeListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			popupWindow.dismiss();
		}
	};
	
	/**
	 * Scanning can start only once the connection is up, so the file is queued on connect. The
	 * connection is released when the scan reports completion.
	 */
	private MediaScannerConnectionClient scanClient = new MediaScannerConnectionClient() {

		@Override
		public void onMediaScannerConnected() {
			mediaScanner.scanFile(photoFile.getPath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			mediaScanner.disconnect();
		}
		
	};

	/**
	 * A sample size of 4 decodes at a quarter of the width and height, so a 2048 by 1536 photo
	 * becomes 512 by 384. An existing file shows the preview, the Retake Photo label and the
	 * share-photo button. A missing file hides them, and a null photoFile leaves the views
	 * unchanged.
	 */
	private void updatePhotoViews() {
		if (photoFile != null) {
			if (photoFile.exists()) {
				BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
				bitmapOptions.inSampleSize = 4;
				Bitmap previewBitmap = BitmapFactory.decodeFile(photoFile.getPath(), bitmapOptions);
				itemImageView.setImageBitmap(previewBitmap);
				
				imageSublayout.setVisibility(View.VISIBLE);
				photoButton.setText("Retake Photo");
				sharePhotoButton.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageSublayout.getLayoutParams();
				layoutParams.setMargins(225, 5, 0, 0);
			}
			else {
				sharePhotoButton.setVisibility(View.GONE);
				imageSublayout.setVisibility(View.GONE);
				photoButton.setText("Take Picture");
			}
		}
	}
	
	/**
	 * Queries the current itemId and sets the text and visibility of every control from the
	 * returned row. An empty result skips all view updates, but the cursor is still closed at the
	 * end.
	 */
	public void refreshItem() {
		Resources resources = getResources();
		ContentResolver resolver = getContentResolver();
		Cursor cursor = resolver.query(
				Uri.parse(String.format(resources.getString(R.string.scavenger_item_uri), packageName, itemId)), 
				resources.getStringArray(R.array.scavenger_item_projection), 
				null, 
				null, 
				resources.getString(R.string.scavenger_list_sort));
		if (cursor.moveToFirst()) {
			cursor.moveToPosition(position);
			
			// Name and Description are trimmed before display, so these columns must not be null
			// here.
			nameView.setText(cursor.getString(cursor.getColumnIndex("Name")).trim());
			descriptionView.setText(cursor.getString(cursor.getColumnIndex("Description")).trim());
			pointValue = cursor.getInt(cursor.getColumnIndex("PointValue"));
			// Uses the singular only for exactly one, for example "1 point" but "5 points".
			if (pointValue == 1) {
				pointsView.setText(pointValue + " point");
			}
			else {
				pointsView.setText(pointValue + " points");
			}
			guid = cursor.getString(cursor.getColumnIndex("Guid"));
			
			String type = cursor.getString(cursor.getColumnIndex("Type"));
			int parentId = cursor.getInt(cursor.getColumnIndex("ParentID"));
			// A Type of "2" marks a photo item. A ParentID of 0 means the item is not completed,
			// so the photo button appears only on uncompleted photo items.
			if (type.equalsIgnoreCase("2")) {
				// Photo - show photo layout
				shareButton.setVisibility(View.GONE);
				imageSublayout.setVisibility(View.VISIBLE);
				if (parentId == 0) {
					photoButton.setVisibility(View.VISIBLE);
				}
				else {
					photoButton.setVisibility(View.GONE);
				}

				String photoGuid = guid;
				// Uses the same sh_<guid>.jpg name as getPhoto and sharePhoto, so all three refer
				// to one file per item.
				photoFile = new File(photoDir, "sh_" + photoGuid + ".jpg");

				updatePhotoViews();
			}
			else {
				// Not photo - hide photo layout
				imageSublayout.setVisibility(View.GONE);
				shareButton.setVisibility(View.VISIBLE);
				sharePhotoButton.setVisibility(View.GONE);
				photoButton.setVisibility(View.GONE);
			}
			
			// For a completed item, scanning and help are hidden and the completed stamp is shown;
			// the photo area is moved to a 210 left margin.
			if (parentId != 0) {
				// Hide scan and help buttons
				scanButton.setVisibility(View.GONE);
				helpButton.setVisibility(View.GONE);
				
				completedStamp.setVisibility(View.VISIBLE);
				
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)imageSublayout.getLayoutParams();
				layoutParams.setMargins(210, 5, 0, 0);
			}
			else {
				scanButton.setVisibility(View.VISIBLE);
				helpButton.setVisibility(View.VISIBLE);
				completedStamp.setVisibility(View.GONE);
			}
		}
		cursor.close();
	}

    @Override
    protected void onDestroy() {
        // Releases the root view before the base teardown, then closes the list cursor if it is
        // still open. releaseMemory asks SQLite to free memory it does not need.
        AppHelper.releaseView(getRootView());
        setRootView(null);
        super.onDestroy();
        
        if (cursor != null) {
        	if (!cursor.isClosed()) {
        		cursor.close();
        	}
        	cursor = null;
        }
        
        SQLiteDatabase.releaseMemory();
        AnalyticsHelper.trackDestroy(this);
    }

    /**
     * The result returns to onActivityResult under requestScan, where SCAN_RESULT is compared with
     * guid.
     */
    public void scanCode(View view) {
    	Intent intent = new Intent(this, ScanCodeActivity.class);
		startActivityForResult(intent, requestScan);
    }
    
    public void getPhoto(View view) {
		// Index 0 opens the camera; any other choice opens the gallery.
		CharSequence[] items = {"Take With Camera", "Pick From Gallery"};

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Choose Picture");
		builder.setNegativeButton("Cancel",  new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
			
		});
		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String photoGuid = guid;
				// photoFile is reset from the current guid before either source opens, so the
				// result handlers write and read this item's file.
				photoFile = new File(photoDir, "sh_" + photoGuid + ".jpg");

				if (which == 0) {
					// Take photo from camera
					Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The "output" extra tells the camera app to save the full image to photoFile
					// instead of returning a thumbnail.
					camera.putExtra("output", Uri.fromFile(photoFile));
					startActivityForResult(camera, requestCamera);
				}
				else {
					// Select photo from gallery
					try {
						Intent pick = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
						startActivityForResult(pick, requestGallery);
					}
					catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

		});
		AlertDialog alert = builder.create();
		alert.show();
	}

    public void shareStatus(View view) {
    	// The caption comes from ScavSocialCaption, or is empty if unset, and is passed to
    	// SocialShareActivity, which is found through the activity name format.
    	socialCaption = getSettings().getString("ScavSocialCaption", "");
    	Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "SocialShareActivity"));
        intent.putExtra("com.dradetia.message", socialCaption);
        intent.putExtra("com.dradetia.pagetitle", "Share");
        startActivity(intent);
    }

    public void sharePhoto(View view) {
    	photoCaption = getSettings().getString("ScavSocialCaption", "");
    	Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "PhotoActivity"));
        intent.putExtra("com.dradetia.message", photoCaption);
        intent.putExtra("com.dradetia.pagetitle", "Photo");
        String photoGuid = guid;
        // Builds the same sh_<guid>.jpg path as photoFile, from photoDir and the current guid, for
        // PhotoActivity to load.
        intent.putExtra("com.dradetia.photo_path", photoDir + "/sh_" + photoGuid + ".jpg");
        startActivity(intent);
    }
    
    public void getHelp(View view) {
        Intent intent = new Intent();
        intent.setClassName(getPackageName(), String.format(getActivityNameFormat(), "ScavengerInfoActivity"));
        // Opens ScavengerInfoActivity with info type 4.
        intent.putExtra("com.dradetia.info_type", 4);
        startActivity(intent);
    }

}
