/*
 * Builds a pannable map from a stored image, with marker views laid over it at pixel positions
 * read from a content provider. The constructor stacks an optional toolbar above nested vertical
 * and horizontal scroll views, which wrap a frame whose first child is the image, and then starts
 * ImageTask. When that task ends, refresh looks up the map's id, clears old markers, and adds one
 * marker per annotation of each visible layer and one per pin. Toggling a layer, dropping or
 * removing a pin, and a successful search each change stored rows or the shown name, then call
 * refresh again.
 */
package com.dradetia.mjf.views;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The event's map: the image the Maps row names (fetched from the backend's Maps/ folder once and
 * kept in storage), with a marker for each annotation of a visible layer and for each of the
 * user's pins. The full map adds a search over the annotations' names, a layer chooser and a
 * button that drops a pin at the middle of the view; tapping a pin offers to remove it. A given
 * annotation (by name or id) is centred and highlighted. Embedded in a detail page, the map only shows and a tap
 * opens the full map.
 */
public class MapView extends LinearLayout {

	/**
	 * Marker backgrounds as ARGB ints, all with alpha 0xCC so they are partly see-through:
	 * ordinary annotations, the shown annotation, and the user's pins.
	 */
	private static final int MARKER_COLOR = 0xCC1565C0;
	private static final int SHOWN_COLOR = 0xCCD32F2F;
	private static final int PIN_COLOR = 0xCC2E7D32;

	private final LowerCasePreferences settings;
	private final String mapName;
	private final boolean embedded;
	private final ScrollView verticalScroll;
	private final HorizontalScrollView horizontalScroll;
	private final FrameLayout canvas;
	private final ImageView mapImage;
	/**
	 * Stays -1 until refresh finds the map's row by its encoded name; once set, it is not looked
	 * up again.
	 */
	private long mapId = -1;
	/**
	 * Compared with each annotation's name ignoring case, and with its _id read as text; search
	 * replaces it with the found name.
	 */
	private String shownName;
	/**
	 * Null until ImageTask finishes, and stays null if the image could not be fetched or decoded;
	 * refresh places no markers while it is null.
	 */
	private Bitmap bitmap;

	public MapView(Context context, LowerCasePreferences settings, FragmentManager fragmentManager, String mapName,
			String annotationName, boolean embedded) {
		super(context);
		this.settings = settings;
		this.mapName = mapName;
		this.shownName = annotationName;
		this.embedded = embedded;
		setOrientation(VERTICAL);
		if (!embedded) {
			addView(createToolbar(context));
		}
		verticalScroll = new ScrollView(context);
		horizontalScroll = new HorizontalScrollView(context);
		// Markers are placed by top and left margins inside this frame, so an annotation's X and Y
		// are offsets from the image's top-left corner.
		canvas = new FrameLayout(context);
		mapImage = new ImageView(context);
		canvas.addView(mapImage, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT));
		horizontalScroll.addView(canvas);
		// Nesting a horizontal scroll inside a vertical one lets the map pan both ways.
		verticalScroll.addView(horizontalScroll);
		// Embedded, the map is a fixed 220 dp window; otherwise it fills the rest of the layout
		// below the toolbar.
		addView(verticalScroll, new LayoutParams(LayoutParams.MATCH_PARENT,
				embedded ? AppHelper.dpToPx(220, context) : LayoutParams.MATCH_PARENT));
		if (embedded) {
			canvas.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Opens the full map activity by class name, passing the map name, the shown
					// annotation and a flag saying it came from a detail page.
					Intent intent = new Intent();
					intent.setClassName(getContext().getPackageName(), getContext().getPackageName() + ".activities.MapActivity");
					intent.putExtra("com.dradetia.map", MapView.this.mapName);
					intent.putExtra("com.dradetia.locationName", shownName);
					intent.putExtra("com.dradetia.fromdetail", true);
					getContext().startActivity(intent);
				}
			});
		}
		// Started last, so the scroll views and image exist by the time onPostExecute calls
		// refresh.
		new ImageTask().execute();
	}

	private View createToolbar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		final EditText search = new EditText(context);
		search.setId(R.id.map_search_text);
		search.setHint(R.string.map_search_hint);
		search.setSingleLine();
		search.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
		search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, android.view.KeyEvent event) {
				search(v.getText().toString());
				return true;
			}
		});
		bar.addView(search, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		Button layers = new Button(context);
		layers.setId(R.id.map_layers_button);
		layers.setText(R.string.map_layers);
		layers.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showLayers();
			}
		});
		bar.addView(layers);
		Button pin = new Button(context);
		pin.setId(R.id.map_pin_button);
		pin.setText(R.string.map_drop_pin);
		pin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The middle of the visible area in map coordinates: e.g. a scrollX of 300 and a
				// width of 800 give x = 300 + 400 = 700.
				dropPin(horizontalScroll.getScrollX() + horizontalScroll.getWidth() / 2,
						verticalScroll.getScrollY() + verticalScroll.getHeight() / 2);
			}
		});
		bar.addView(pin);
		return bar;
	}

	/**
	 * The package name is placed as the first format argument and the given args follow it in
	 * order.
	 */
	private Uri uri(int pattern, Object... args) {
		Object[] all = new Object[args.length + 1];
		all[0] = getContext().getPackageName();
		System.arraycopy(args, 0, all, 1, args.length);
		return Uri.parse(String.format(getContext().getString(pattern), all));
	}

	/** Reads the map, its layers, annotations and pins again and places their markers. */
	public void refresh() {
		ContentResolver resolver = getContext().getContentResolver();
		if (mapId == -1) {
			Cursor map = resolver.query(uri(R.string.tiled_map_uri, Uri.encode(mapName)), null, null, null, null);
			if (map.moveToFirst()) {
				mapId = map.getLong(map.getColumnIndex("_id"));
			}
			map.close();
		}
		// Child 0 is the image and every later child is a marker from an earlier refresh, so all
		// of those are removed before new ones are placed.
		while (canvas.getChildCount() > 1) {
			canvas.removeViewAt(1);
		}
		if (mapId == -1 || bitmap == null) {
			return;
		}
		Cursor layers = resolver.query(uri(R.string.tiled_map_layers_uri, mapId), null, null, null, null);
		while (layers.moveToNext()) {
			// Layers whose Visible column is 0 are skipped, so toggling a layer only changes what
			// the next refresh draws.
			if (layers.getInt(layers.getColumnIndex("Visible")) == 0) {
				continue;
			}
			Cursor annotations = resolver.query(uri(R.string.tiled_map_annotations_uri,
					layers.getLong(layers.getColumnIndex("_id"))), null, null, null, null);
			while (annotations.moveToNext()) {
				String name = annotations.getString(annotations.getColumnIndex("Name"));
				boolean shown = name != null && name.equalsIgnoreCase(shownName)
						|| annotations.getString(annotations.getColumnIndex("_id")).equals(shownName);
				addMarker(name, annotations.getInt(annotations.getColumnIndex("X")),
						annotations.getInt(annotations.getColumnIndex("Y")), shown ? SHOWN_COLOR : MARKER_COLOR, null);
				// Each match posts its own centring; when several annotations match, the last one
				// posted decides the final scroll.
				if (shown) {
					centreOn(annotations.getInt(annotations.getColumnIndex("X")),
							annotations.getInt(annotations.getColumnIndex("Y")));
				}
			}
			annotations.close();
		}
		layers.close();
		Cursor pins = resolver.query(uri(R.string.tiled_map_flags_uri, mapId), null, null, null, null);
		while (pins.moveToNext()) {
			addMarker(getContext().getString(R.string.map_pin), pins.getInt(pins.getColumnIndex("X")),
					pins.getInt(pins.getColumnIndex("Y")), PIN_COLOR, pins.getLong(pins.getColumnIndex("_id")));
		}
		pins.close();
	}

	private void addMarker(String name, int x, int y, int color, final Long pinId) {
		TextView marker = new TextView(getContext());
		marker.setText(name);
		marker.setTextColor(Color.WHITE);
		marker.setBackgroundColor(color);
		int padding = AppHelper.dpToPx(4, getContext());
		marker.setPadding(padding, padding, padding, padding);
		marker.setTag(name);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
		params.leftMargin = x;
		params.topMargin = y;
		// Only pins get a click listener; annotation markers ignore taps.
		if (pinId != null) {
			marker.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					confirmRemovePin(pinId);
				}
			});
		}
		canvas.addView(marker, params);
	}

	private void centreOn(final int x, final int y) {
		// Posted to the view's queue rather than run at once, so the scroll happens after the
		// current refresh returns.
		post(new Runnable() {
			@Override
			public void run() {
				// Clamped at 0 near the top and left edges: e.g. x = 100 in an 800-pixel-wide view
				// gives 100 - 400 = -300, so it scrolls to 0.
				horizontalScroll.scrollTo(Math.max(0, x - horizontalScroll.getWidth() / 2), 0);
				verticalScroll.scrollTo(0, Math.max(0, y - verticalScroll.getHeight() / 2));
			}
		});
	}

	/** Shows the first annotation whose name holds the text; tells the user when none does. */
	public void search(String text) {
		if (StringUtils.isBlank(text) || mapId == -1) {
			return;
		}
		// The trimmed text is URI-encoded into the search path, and only the annotation's name is
		// requested, aliased to Name.
		Cursor found = getContext().getContentResolver().query(
				uri(R.string.tiled_map_search_uri, mapId, Uri.encode(text.trim())),
				new String[] { "MapAnnotations.Name AS Name" }, null, null, null);
		if (found.moveToFirst()) {
			// Showing a result means making it the highlighted name and redrawing, which also
			// centres the map on it.
			shownName = found.getString(found.getColumnIndex("Name"));
			refresh();
		} else {
			new AlertDialog.Builder(getContext()).setMessage(R.string.map_search_none)
					.setPositiveButton(android.R.string.ok, null).show();
		}
		found.close();
	}

	/** Lets the user hide or show each layer; the choice is kept in the layer's row. */
	public void showLayers() {
		final List<Long> ids = new ArrayList<Long>();
		List<String> names = new ArrayList<String>();
		Cursor layers = getContext().getContentResolver().query(uri(R.string.tiled_map_layers_uri, mapId), null, null,
				null, null);
		// Indexed by cursor position, which matches the order in which ids and names are appended,
		// so index which in the dialog maps to the same layer.
		final boolean[] visible = new boolean[layers.getCount()];
		while (layers.moveToNext()) {
			ids.add(layers.getLong(layers.getColumnIndex("_id")));
			names.add(layers.getString(layers.getColumnIndex("Name")));
			visible[layers.getPosition()] = layers.getInt(layers.getColumnIndex("Visible")) != 0;
		}
		layers.close();
		new AlertDialog.Builder(getContext()).setTitle(R.string.map_layers)
				.setMultiChoiceItems(names.toArray(new String[names.size()]), visible,
						new DialogInterface.OnMultiChoiceClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which, boolean isChecked) {
								// Each tick writes and redraws at once; OK only closes the dialog.
								setLayerVisible(ids.get(which), isChecked);
							}
						})
				.setPositiveButton(android.R.string.ok, null).show();
	}

	public void setLayerVisible(long layerId, boolean visible) {
		ContentValues values = new ContentValues();
		// Stored as 1 or 0 in the layer row, the form that refresh and showLayers read back.
		values.put("Visible", visible ? 1 : 0);
		getContext().getContentResolver().update(uri(R.string.tiled_map_layers_uri, layerId), values, null, null);
		refresh();
	}

	/** Adds one of the user's pins at the point of the map. */
	public void dropPin(int x, int y) {
		ContentValues values = new ContentValues();
		values.put("MapID", mapId);
		values.put("X", x);
		values.put("Y", y);
		// The new pin's row holds the map id and its X and Y; refresh then reads it back as a
		// marker.
		getContext().getContentResolver().insert(uri(R.string.tiled_map_flags_uri, mapId), values);
		refresh();
	}

	private void confirmRemovePin(final long pinId) {
		new AlertDialog.Builder(getContext()).setMessage(R.string.map_remove_pin)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes the pin row whose _id matches, then redraws without it.
						getContext().getContentResolver().delete(uri(R.string.tiled_map_flags_uri, mapId), "_id = ?",
								new String[] { String.valueOf(pinId) });
						refresh();
					}
				}).show();
	}

	/** Fetches the map image once into storage, then shows it with its markers. */
	private class ImageTask extends AsyncTask<Void, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Void... params) {
			// The cached image sits in the maps directory under mapName as its file name.
			File file = new File(StorageUtils.getDirectory(getContext(), "maps", true, true), mapName);
			try {
				// Downloaded only when no file is there yet, so later views decode the stored copy
				// without a network call.
				if (!file.isFile()) {
					HttpURLConnection connection = (HttpURLConnection) new URL(
							settings.getString("CloudDirectory", "") + "Maps/" + mapName).openConnection();
					try {
						// Any status other than 200 gives null before anything is written to the
						// file.
						if (connection.getResponseCode() != 200) {
							return null;
						}
						InputStream in = connection.getInputStream();
						try {
							StorageUtils.copy(in, file);
						} finally {
							in.close();
						}
					} finally {
						connection.disconnect();
					}
				}
				return BitmapFactory.decodeFile(file.getPath());
			} catch (Exception e) {
				// Any exception, including one during a partial download, removes the file so the
				// next ImageTask fetches it again.
				file.delete();
				return null;
			}
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// Runs on the UI thread; a null result leaves the image empty, and refresh returns
			// before placing markers.
			bitmap = result;
			mapImage.setImageBitmap(result);
			refresh();
		}
	}
}
