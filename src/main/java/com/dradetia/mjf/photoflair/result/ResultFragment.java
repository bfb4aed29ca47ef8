/*
 * Shows the result screen after an edit and acts on its buttons. In COMPLETEVIEW mode, onAttach
 * first writes the activity's decoded bitmap as a new timestamped JPEG in the gallery storage
 * folder. In IMAGEVIEW mode it works on the existing file named by the activity's source path.
 * onCreateView then builds a SavedPreviewView whose buttons call actionListener. Share sends the
 * current file through a chooser, and done opens saveDialog, whose yes deletes the file and its
 * gallery entry. viewType survives re-creation through the instance bundle, but it is restored
 * only after onAttach has run.
 */
package com.dradetia.mjf.photoflair.result;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.dradetia.mjf.photoflair.AppConstants;
import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BaseFragment;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.enums.Screen;
import com.dradetia.mjf.photoflair.dialog.ConfirmView;
import com.dradetia.mjf.photoflair.dialog.PhotoFlairDialog;
import com.dradetia.mjf.photoflair.util.AssetStorage;
import com.dradetia.mjf.util.AppHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ResultFragment extends BaseFragment implements MenuCallback
{
	/**
	 * IMAGEVIEW shows a photo already in the gallery, with no gallery button and no saved label.
	 * COMPLETEVIEW writes a new file on attach.
	 */
	public enum ViewType {IMAGEVIEW, COMPLETEVIEW};

	private BasePhotoFlairActivity activity;
	private PhotoFlairDialog saveDialog;
	private String fileName;
	private File photoFile;
	private File photoDir;
	private ViewType viewType;

	/**
	 * The anonymous listeners below pass this reference to showScreen as the fragment being left.
	 */
	private ResultFragment self;

	/**
	 * The type given here decides in onAttach whether a new photo file is written.
	 */
	public ResultFragment(ViewType viewtype)
	{
		this.viewType = viewtype;
		self = this;
	}

	/**
	 * For the system, which re-creates the fragment from a saved bundle: viewType is IMAGEVIEW
	 * until onCreateView and onActivityCreated restore it, so onAttach writes no new photo.
	 */
	public ResultFragment()
	{
		self = this;
		viewType = ViewType.IMAGEVIEW;
	}

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
		// This makes sure that the container activity is a
		// BasePhotoFlairActivity. If not, it throws an exception
		try
		{
			this.activity = (BasePhotoFlairActivity) activity;
		}
		catch (ClassCastException e)
		{
			String currentActivityName = activity.getClass().getSimpleName();
			String gridActivityName = BasePhotoFlairActivity.class.getSimpleName();
			throw new ClassCastException(currentActivityName + " must implement " + gridActivityName);
		}

		// photoDir is resolved in both modes because share and onYes build their file paths from
		// it.
		photoDir = AssetStorage.getStorageDir(getActivity(), AssetStorage.getGalleryFolderName(), false);

		if(this.viewType != ViewType.IMAGEVIEW)
		{
			// The name is the current time in milliseconds plus ".jpg", so a time of 12345 ms
			// gives "12345.jpg".
			fileName = newFileName();

			photoFile = new File(photoDir.getPath(), fileName);
			// The media scanner broadcast carries the target file's path as its data.
			Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			intent2.setData(Uri.fromFile(photoFile));
			getActivity().sendBroadcast(intent2);

			FileOutputStream fout = null;
			try
			{
				fout = new FileOutputStream(photoFile);
				BitmapDrawable roundedDrawable = new BitmapDrawable(getActivity().getResources(),
						 ((BasePhotoFlairActivity) getActivity()).getDecodedImage());

				if(roundedDrawable.getBitmap() != null)
				{
	        // The bitmap is written at JPEG quality 80. A false return from compress is turned
	        // into an IOException so that the catch block below removes the file.
	        if (!roundedDrawable.getBitmap().compress(Bitmap.CompressFormat.JPEG, 80, fout))
	        	throw new IOException("The photo was not written");
					fout.flush();
					fout.close();
				}
				else
				{
					// With no decoded bitmap, no image data is written and the screen goes to the
					// gallery instead.
					this.activity.replaceFragment(Screen.GALLERY);
				}
			}
			catch(IOException e)
			{
				// A photo that could not be written is not shown as saved: the file goes and the
				// fragment moves to the gallery screen.
				AppHelper.closeQuietly(fout);
				photoFile.delete();
				this.activity.replaceFragment(Screen.GALLERY);
			}
		}
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			 // The saved type replaces the constructor's value, because the system uses the
			 // no-argument constructor when it re-creates the fragment.
			 viewType = (ViewType)savedInstanceState.getSerializable("ViewType");
		}

		View root = null;
		// Without a container no view is built, and the action bar and dialog setup are skipped as
		// well.
		if (container == null)
		{
			return null;
		}

		setHasOptionsMenu(true);

		setupActionBarAndDialog();

		// Passing true gives the image-only layout, which has no gallery button and no saved
		// label.
		root = new SavedPreviewView(getActivity(), actionListener, viewType == ViewType.IMAGEVIEW);

		return root;
	}

	/**
	 * Enabling home-as-up is what makes android.R.id.home reach prepareMenuItem. saveDialog is
	 * created only here, so showSaveDialog needs onCreateView to have run with a container.
	 */
	private void setupActionBarAndDialog()
	{
		activity.getSupportActionBar().setHomeButtonEnabled(true);
		activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		saveDialog = new PhotoFlairDialog(activity, dialogListener);
		saveDialog.setCanceledOnTouchOutside(true);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		if(savedInstanceState != null)
		{
			 viewType = (ViewType)savedInstanceState.getSerializable("ViewType");
		}

		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		  // The key must match the two reads in onCreateView and onActivityCreated.
		  outState.putSerializable("ViewType", viewType);
		  super.onSaveInstanceState(outState);
	}

	private SavedPreviewView.Listener actionListener = new SavedPreviewView.Listener()
	{
		@Override
		public void openGallery()
		{
			activity.showScreen(Screen.GALLERY, self);
		}

		@Override
		public void share()
		{
			Uri uri = null;
			// In image mode the source path is resolved against photoDir. Otherwise the file
			// written in onAttach is shared.
			if(viewType == ViewType.IMAGEVIEW)
			{
				File file = new File(photoDir.getPath(), activity.getSourcePath());
				uri = Uri.fromFile(file);
			}
			else
			{
				uri = Uri.fromFile(photoFile);
			}
			Intent share = new Intent();
			share.setAction(Intent.ACTION_SEND);
			// The flag makes the chosen share activity get cleared when the task is reset.
			share.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

			share.putExtra(Intent.EXTRA_STREAM, uri);
			share.setType("image/*");

			startActivity(Intent.createChooser(share, "Share via..."));
		}

		@Override
		public void onDoneClicked()
		{
			showSaveDialog();
		}

	};

  /**
   * Yes deletes the photo shown and returns to the gallery; no only closes the dialog.
   */
  private ConfirmView.ConfirmListener dialogListener = new ConfirmView.ConfirmListener()
	{
		@Override
		public void onYes()
		{
			activity.getSourcePath();

			if(viewType == ViewType.IMAGEVIEW)
			{
				// In image mode the source path serves both as the file name under photoDir and as
				// the gallery entry's thumb value.
				File file = new File(photoDir.getPath(), activity.getSourcePath());
				deleteSavedFile(file, activity.getSourcePath());
			}
			else
			{
				deleteSavedFile(photoFile, fileName);
			}

			dismissSaveDialog();
			activity.showScreen(Screen.GALLERY, self);
		}

		@Override
    public void onNo()
		{
			dismissSaveDialog();
		}
	};



	@Override
	public Menu prepareMenu(Menu menu)
	{
		return menu;
	}

	@Override
	public MenuItem prepareMenuItem(MenuItem menuItem)
	{
		// Only the home item is handled; any other item is returned unchanged.
		switch (menuItem.getItemId())
		{
			case android.R.id.home:
				activity.showScreen(Screen.GALLERY, self);
		    break;
	  }
	  return menuItem;
  }

	@Override
	public Screen getController()
	{
	  // COMPLETE is reported for both view types.
	  return Screen.COMPLETE;
	}


	public void showSaveDialog()
	{
		saveDialog.show();
	}

	public void dismissSaveDialog()
	{
		saveDialog.dismiss();
	}

	/**
	 * The media scanner is notified of the path, and the matching entry is removed from the
	 * gallery JSON list. Then the file is deleted and the whole list is written back. The removal
	 * relies on HashMap equality, so only an entry whose map is exactly {"thumb": thumbnailFile}
	 * is removed; an entry with any other key is left in place.
	 */
	protected void deleteSavedFile(File fileName, String thumbnailFile)
	{
		Intent intent2 = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    intent2.setData(Uri.fromFile(fileName));
    getActivity().sendBroadcast(intent2);

		// The scripts path pattern has a format slot, which is filled with the gallery JSON file
		// name.
		String filePath = AssetStorage.getScriptsPathPattern(getActivity().getApplicationContext());
    String jsonFilePath = String.format(filePath, AppConstants.galleryJsonFileName);
		File jsonFile = new File(jsonFilePath);

		ArrayList<HashMap<String, String>> galleryJsonList = AssetStorage.readGallery(jsonFile);

    HashMap<String,String> thumb = new HashMap<String,String>();
    thumb.put("thumb", thumbnailFile);

    galleryJsonList.remove(thumb);
    fileName.delete();

    AssetStorage.writeJson(getActivity(), AssetStorage.JsonFileType.GALLERY, galleryJsonList);
	}

  protected String newFileName()
  {
  	String timeStamp = String.valueOf(new Date().getTime());
  	String imageFileName = timeStamp + ".jpg";
  	return imageFileName;
  }


}
