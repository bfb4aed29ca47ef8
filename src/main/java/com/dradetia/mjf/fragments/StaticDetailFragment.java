/*
 * Builds a static detail screen from a fixed set of four controls: main image, action button,
 * submenu link bar and description text. These are fed through the base class's addControl instead
 * of being loaded from data. When the main loader finishes, handleLoadFinished builds the model,
 * notifies the listener and then adds the controls. The description starts expanded.
 */
package com.dradetia.mjf.fragments;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.StaticDataDetailActivity;
import com.dradetia.mjf.enums.DisplayType;

public class StaticDetailFragment extends DataDetailFragment {
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		setExpandDescription(true);
	}
	
	@Override
	protected void addControls(Cursor result) {
		// Update the action bar title
		TextView tv = (TextView) ((StaticDataDetailActivity) getActivity()).getSupportActionBar().getCustomView().findViewById(R.id.detail_custom_action_bar_title);
		tv.setText(getDetail().title);
		
		LinearLayout layout = (LinearLayout) getView().findViewById(R.id.detail_layout);
		// Clears earlier controls so a repeated load does not add duplicates.
		layout.removeAllViews();
		
		// Each row uses the same columns as a loaded control row. SortId runs from 1 to 4, and
		// every row carries this fragment's data type and index.
		MatrixCursor controls = new MatrixCursor(new String[] { "_id", "Title", "ControlType", "ControlTypeIndex", "DataType", "DataTypeIndex", "URI", "SortId", "Custom" });
		
		controls.addRow(new Object[] { Integer.valueOf(1), "Static Detail Image", Integer.valueOf(DisplayType.MainImage.getCode()), Integer.valueOf(0),  getDataType(), Integer.valueOf(getDataTypeIndex()), "", Integer.valueOf(1), ""} );
		controls.addRow(new Object[] { Integer.valueOf(2), "Static Detail Action Button", Integer.valueOf(DisplayType.StaticDetailActionButton.getCode()), Integer.valueOf(0),  getDataType(), Integer.valueOf(getDataTypeIndex()), "", Integer.valueOf(2), ""} );
		controls.addRow(new Object[] { Integer.valueOf(3), "Static Detail Link Bar", Integer.valueOf(DisplayType.SubmenuButtonBar.getCode()), Integer.valueOf(0),  getDataType(), Integer.valueOf(getDataTypeIndex()), "", Integer.valueOf(3), ""} );
		controls.addRow(new Object[] { Integer.valueOf(4), "", Integer.valueOf(DisplayType.DescriptionText.getCode()), Integer.valueOf(0),  getDataType(), Integer.valueOf(getDataTypeIndex()), "", Integer.valueOf(4), ""} );
		
		// addControl is called once per row, in the order the rows were added.
		if (controls.moveToFirst()) {
			do { 
				addControl(controls);
			} while (controls.moveToNext());
		}
	}
	
	public static StaticDetailFragment newInstance2(long id) {
		StaticDetailFragment fragment = new StaticDetailFragment();
	
		// Create the arguments
		Bundle arguments = new Bundle();
		// The id and layout go under the bundle keys "com.dradetia.id" and
		// "com.dradetia.layout_id".
		arguments.putLong("com.dradetia.id", id);
		arguments.putInt("com.dradetia.layout_id", R.layout.data_detail_fragment);
		
		fragment.setArguments(arguments);
		
		return fragment;
	}

    @Override
    public void handleLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Only MainCursor is handled. The model is built before addControls runs because
        // addControls reads getDetail().title.
        LoaderId id = LoaderId.fromId(loader.getId());
        switch (id) {
            case MainCursor:
                detail = loadModel(cursor);
                listener.onDetailLoaded();
                addControls(cursor);
                break;
            default:
                break;
        }
    }

}
