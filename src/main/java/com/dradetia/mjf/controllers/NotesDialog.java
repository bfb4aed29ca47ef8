package com.dradetia.mjf.controllers;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.LowerCasePreferences;

/**
 * The user's note on a record: shows the stored note to edit, saves or deletes it in the Notes
 * table, or hands its text on to be shared. The listener is told the note after each change.
 */
public class NotesDialog extends BaseDialogController {

	/** Told what became of the note. */
	public interface Listener {
		void onNotesChanged(String notes);

		void onShareRequested(String notes);
	}

	private final Listener listener;
	private final Uri uri;
	private final String[] parent;
	private final EditText text;

	public NotesDialog(Context context, DataType type, LowerCasePreferences settings, String skin, String title,
			Listener listener, long parentId) {
		super(context, type, settings, skin, title);
		this.listener = listener;
		uri = Uri.parse(String.format(context.getString(R.string.note_uri), context.getPackageName(), type.getCode(), parentId));
		parent = new String[] { String.valueOf(type.getCode()), String.valueOf(parentId) };
		LayoutInflater.from(context).inflate(R.layout.notes_dialog, (RelativeLayout) findViewById(R.id.body), true);
		text = (EditText) findViewById(R.id.notes_text);
		Cursor note = context.getContentResolver().query(uri, new String[] { "Note" }, null, null, null);
		if (note.moveToFirst()) {
			text.setText(note.getString(0));
		}
		note.close();
		findViewById(R.id.notes_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		findViewById(R.id.notes_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		findViewById(R.id.notes_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				NotesDialog.this.listener.onShareRequested(text.getText().toString());
			}
		});
	}

	/** Stores the text as the record's note, replacing the one it had. */
	public void save() {
		ContentResolver resolver = getContext().getContentResolver();
		ContentValues values = new ContentValues();
		values.put("Note", text.getText().toString());
		if (resolver.update(uri, values, "ParentType = ? AND ParentID = ?", parent) == 0) {
			values.put("ParentType", parent[0]);
			values.put("ParentID", parent[1]);
			resolver.insert(uri, values);
		}
		dismiss();
		listener.onNotesChanged(text.getText().toString());
	}

	/** Removes the record's note. */
	public void delete() {
		getContext().getContentResolver().delete(uri, "ParentType = ? AND ParentID = ?", parent);
		dismiss();
		listener.onNotesChanged("");
	}
}
