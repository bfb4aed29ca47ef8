/*
 * A full-width button that shows the first link attached to a parent record and opens it when
 * tapped. loadLinks stores the visibility callback and registers LinkLoaderCallbacks with the
 * LoaderManager. The loader manager then calls createCursorLoader to query the Links table, and
 * bindCursor to label the button, attach the click handler and report through the callback whether
 * a link was found. The callback must be set through loadLinks before a load finishes, because
 * bindCursor calls it without a check.
 */
package com.dradetia.mjf.views;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.ExpandableDetailContainer;
import com.dradetia.mjf.dispatch.ActionRouter;
import com.dradetia.mjf.dispatch.UriBuilder;
import com.dradetia.mjf.fragments.DataDetailFragment;
import com.dradetia.mjf.models.DetailModel;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;

public class StaticDetailActionButton extends LinearLayout {
	
	private DetailModel parentRecord;
	private LinkLoaderCallbacks loader;
	private ExpandableDetailContainer.VisibilityListener resultCallback;
	private String linkUrl;
	private String linkName;
	private String skinPath;
	private TextView labelView;

	/**
	 * Only the other constructor sets parentRecord, skinPath and labelView, which
	 * createCursorLoader and bindCursor read; this one only installs the loader callbacks.
	 */
	public StaticDetailActionButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLoader(new LinkLoaderCallbacks());
	}
	public StaticDetailActionButton(Context context, String skinName, LowerCasePreferences settings, DetailModel parentRecord) {
		super(context);
		this.parentRecord = parentRecord;
		
		// Builds a pattern of the form skins directory, slash, skinName, slash, %1$s; formatting
		// it with "back_linkbar.png" yields the full image path.
		skinPath = new StringBuilder(StorageUtils.getDirectory(getContext(), "skins", false, true).getPath())
		.append("/")
		.append(skinName)
		.append("/%1$s")
		.toString();
		
		setLoader(new LinkLoaderCallbacks());
		
		BitmapDrawable drawable;
		drawable = new BitmapDrawable(getContext().getResources(), String.format(skinPath, "back_linkbar.png"));


		// setBackground exists only from API 16, so older platforms use setBackgroundDrawable.
		if (AppConstants.SUPPORTS_API_16) {
			setBackground(drawable);
		} else {
			setBackgroundDrawable(drawable);
		}
		
		labelView = new TextView(context);
		labelView.setTextColor(ColorUtils.parseColor(settings.getString("ButtonTextColor", "FF40FF00")));
		labelView.setTextSize(16);
		labelView.setTypeface(null, Typeface.BOLD);
		labelView.setPadding(0, 12, 0, 12);
		labelView.setSingleLine();

		LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		setLayoutParams(layoutParams);
		setGravity(Gravity.CENTER);
		
		addView(labelView);
	}
	
	
	public void loadLinks(LoaderManager loaderManager, DataDetailFragment.LoaderId loaderId, int resultCode,
			ExpandableDetailContainer.VisibilityListener resultCallback) {
		this.resultCallback = resultCallback;
		// If a loader with this id already exists, initLoader reuses it instead of creating a new
		// one, and its existing result can be delivered again to bindCursor.
		loaderManager.initLoader(loaderId.getId(), null, getLoader());
	}
	
	protected Loader<Cursor> createCursorLoader(int id, Bundle args) {
		String uriString = String.format(getContext().getString(R.string.sql_uri), getContext().getPackageName());
		// The parent id and type are concatenated into the SQL text. The text is passed as the
		// selection, with a null projection, to the provider behind sql_uri, and rows use the same
		// links_sort order as the links list.
		StringBuffer sqlQuery = new StringBuffer()
		.append("SELECT * FROM Links WHERE ParentID = ")
		.append(parentRecord.id)
		.append(" AND ParentType = ")
		.append(parentRecord.type);
		
		return new CursorLoader(getContext(), Uri.parse(uriString),
										null, sqlQuery.toString(), null, getResources().getString(R.string.links_sort));
	}
	
	protected void bindCursor(Loader<Cursor> loader, Cursor cursor) {
		// Only the first row is used; any further rows are ignored.
		if (cursor.moveToFirst()) {
			linkUrl = cursor.getString(cursor.getColumnIndex("Url"));
			linkName = cursor.getString(cursor.getColumnIndex("Name"));
			
			labelView.setText(linkName);

			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					String targetPackage = StaticDetailActionButton.this.getContext().getPackageName();
					// The view's context is cast to Activity, so a click requires the button to
					// have been created with an Activity context.
					ActionRouter.routeUrl((Activity)getContext(), StaticDetailActionButton.this.getContext(),
							null, null, linkName, UriBuilder.buildOpenUrl(targetPackage, linkUrl));
				}
				
			});
			resultCallback.onVisibilityChanged(true);
		}
		else {
			resultCallback.onVisibilityChanged(false);
		}
		
		invalidate();
	}
	
	protected void resetLoader(Loader<Cursor> loader) {
		
	}
	
	/**
	 * Adapts the raw LoaderCallbacks interface to the outer methods, casting the delivered data to
	 * Cursor.
	 */
	private class LinkLoaderCallbacks implements LoaderManager.LoaderCallbacks {

		@Override
		public void onLoadFinished(Loader loader, Object data) {
			deliverCursor(loader, (Cursor)data);
		}

		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {
			return createCursorLoader(id, bundle);
		}
		
		public void deliverCursor(Loader<Cursor> loader, Cursor data) {
			bindCursor(loader, data);
		}

		@Override
		public void onLoaderReset(Loader loader) {
			resetLoader(loader);
		}
		
	}
	public LinkLoaderCallbacks getLoader() {
		return loader;
	}
	protected void setLoader(LinkLoaderCallbacks loader) {
		this.loader = loader;
	}
}
