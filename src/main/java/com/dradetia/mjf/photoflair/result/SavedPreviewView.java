/*
 * Builds the result screen entirely in code: a bottom bar of image buttons, a "Picture Saved!"
 * label above it, and a white-framed picture above that. imageOnly picks the picture source,
 * either the activity's preview bitmap or its decoded image. It also hides the gallery button and
 * the label. The constructor runs refresh, which sets the background, builds the layout and then
 * binds the clicks. Binding must follow building because the click handlers attach to the button
 * fields that buildLayout creates. Each click is passed to the Listener only when one was given.
 */
package com.dradetia.mjf.photoflair.result;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;
import com.dradetia.mjf.photoflair.controls.PfImageView;
import com.dradetia.mjf.photoflair.controls.PfScaledImageView;

public class SavedPreviewView extends RelativeLayout
{
	private Context context;
	private Listener listener;

	/**
	 * All three buttons are created in both modes, even when the gallery button is not added, so
	 * bindListeners can attach to each of them.
	 */
	PfImageView doneImage, shareImage, galleryImage;
	TextView savedText;
	/**
	 * This must not be null, because buildLayout unboxes it in its tests.
	 */
	Boolean imageOnly;

	public SavedPreviewView(Context context, Listener listener,
		Boolean iOnly)
	{
		super(context);
		setLayoutParams(new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.context = context;
		this.listener = listener;
		this.imageOnly = iOnly;

		refresh();
	}

	/**
	 * Each call adds a new set of child views on top of any already present, and it replaces the
	 * button fields.
	 */
	public void refresh()
	{
		getContext().getResources();
		setBackgroundDrawable(AppState.getInstance().getEmptyDrawable());
		buildLayout();
		bindListeners();
	}


	private void buildLayout()
	{
		Resources res = getContext().getResources();

		// The cast requires the context to be an Activity. The bitmap lookups below also cast it
		// to BasePhotoFlairActivity.
		DisplayMetrics displayMetrics = new DisplayMetrics();
	  ((Activity) getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);

	  // button bar at the bottom
	  LinearLayout shareButtonsContainer = new LinearLayout(getContext());
	  shareButtonsContainer.setOrientation(LinearLayout.HORIZONTAL);
	  shareButtonsContainer.setGravity(Gravity.CENTER);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, dpToPx(60));
	  layoutParams.addRule(ALIGN_PARENT_BOTTOM, TRUE);
	  // fixed id so other views can be placed above the bar
	  shareButtonsContainer.setId(1234567);

		BitmapDrawable bgVar = AppState.getInstance().getCornerDrawable();
		if(bgVar != null && shareButtonsContainer != null)
	  {
			shareButtonsContainer.setBackgroundDrawable(bgVar);
	  }

		addView(shareButtonsContainer, layoutParams);

		// share
		shareImage = new PfImageView(getContext(), true);
	  LinearLayout.LayoutParams shareLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

	  BitmapDrawable imgShare = AppState.getInstance().getBackgroundDrawable();
	  shareImage.setImageDrawable(imgShare);
		shareImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareButtonsContainer.addView(shareImage, shareLayoutParams);

		// gallery
		galleryImage = new PfImageView(getContext(), true);
	  LinearLayout.LayoutParams galleryLp = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

	  BitmapDrawable imgGallery = AppState.getInstance().getShadowDrawable();
	  galleryImage.setImageDrawable(imgGallery);
		galleryImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		// The gallery button is laid out only after a new save.
		if(!imageOnly)
		{
		  shareButtonsContainer.addView(galleryImage, galleryLp);
		}

		// done
		doneImage = new PfImageView(getContext(), true);
	  LinearLayout.LayoutParams doneLayoutParams = new LinearLayout.LayoutParams(
			LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);

	  BitmapDrawable imgDone = AppState.getInstance().getBorderDrawable();
	  doneImage.setImageDrawable(imgDone);
		doneImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
		shareButtonsContainer.addView(doneImage, doneLayoutParams);

		// save text
		savedText = new TextView(getContext());
    RelativeLayout.LayoutParams savedTextLP = new RelativeLayout.LayoutParams(
    	LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    // The label sits 18 dp from the bar and is centered horizontally.
    savedTextLP.setMargins(0, dpToPx(18), 0, dpToPx(18));
    savedTextLP.addRule(CENTER_HORIZONTAL, TRUE);
    savedTextLP.addRule(ABOVE, shareButtonsContainer.getId());
    savedText.setId(1234569);
    savedText.setPadding(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
    savedText.setText("Picture Saved!");
    savedText.setTextColor(AppState.getInstance().getMaxStickers());
    savedText.setBackgroundColor(AppState.getInstance().getSelectedIndex());

		if(!imageOnly)
		{
			addView(savedText, savedTextLP);
		}

		// This wrapper is used only in image-only mode. It fills the area above the bar, and the
		// framed picture is centered inside it.
		RelativeLayout savedRootImage = new RelativeLayout(getContext());
    RelativeLayout.LayoutParams savedImageLP = new RelativeLayout.LayoutParams(
    	LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    savedImageLP.addRule(ABOVE, shareButtonsContainer.getId());

		// Instantiate an ImageView and define its properties
    PfScaledImageView savedImage = new PfScaledImageView(getContext(), false);
    RelativeLayout.LayoutParams lpImage = new RelativeLayout.LayoutParams(
    	LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    lpImage.addRule(ABOVE, savedText.getId());
    savedImage.setScaleType(ImageView.ScaleType.FIT_CENTER);

		LinearLayout linearLayout = new LinearLayout(getContext());
	  RelativeLayout.LayoutParams saveImageWithFrameParams = new RelativeLayout.LayoutParams(
			LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	  // The 25 dp side margins keep the frame off the screen edges. The white background shows as
	  // a 4 dp border around the picture.
	  saveImageWithFrameParams.setMargins(dpToPx(25), 0, dpToPx(25), 0);
	  saveImageWithFrameParams.addRule(ABOVE, savedText.getId());
		saveImageWithFrameParams.addRule(CENTER_IN_PARENT);
	  linearLayout.setBackgroundColor(Color.WHITE);
	  linearLayout.setPadding(dpToPx(4), dpToPx(4), dpToPx(4), dpToPx(4));

    if(imageOnly)
		{
			// Image-only mode shows the activity's preview bitmap rather than the decoded image
			// used after a save.
			BitmapDrawable roundedDrawable = new BitmapDrawable(res,
				 ((BasePhotoFlairActivity) context).getPreviewBitmap());

	    if(roundedDrawable != null && savedImage != null)
	    {
        savedImage.setImageBitmap(roundedDrawable.getBitmap());
	    }
	    // This vertical centering rule is added only in image-only mode.
	    lpImage.addRule(CENTER_VERTICAL);

		  addView(savedRootImage, savedImageLP);
		  savedRootImage.addView(linearLayout, saveImageWithFrameParams);
			linearLayout.addView(savedImage, lpImage);

	  }
	  else
	  {
			BitmapDrawable roundedDrawable = new BitmapDrawable(res,
				 ((BasePhotoFlairActivity) context).getDecodedImage());

	    if(roundedDrawable != null && savedImage != null)
	    {
        savedImage.setImageBitmap(roundedDrawable.getBitmap());
	    }
		  // After a save the frame goes directly into this layout, where it is centered and placed
		  // above the saved label.
		  addView(linearLayout, saveImageWithFrameParams);
			linearLayout.addView(savedImage, lpImage);
	  }
	}

	private void bindListeners()
	{
		shareImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.share();
				}
			}
		});

		galleryImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.openGallery();
				}
			}
		});

		doneImage.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (listener != null)
				{
					listener.onDoneClicked();
				}
			}
		});
	}

	private int dpToPx(int dp)
	{
		DisplayMetrics displayMetrics = getContext().getResources()
			.getDisplayMetrics();
		// Adding 0.5 before truncating rounds to the nearest pixel. For example, 25 dp at a
		// density of 1.5 gives 37.5 + 0.5, which is 38 px.
		int px = (int) (dp * displayMetrics.density + 0.5f);
		return px;
	}

  /**
   * One callback per button: the gallery, share and done buttons each call their own method.
   */
  public interface Listener
  {
    void openGallery();
    void share();
    void onDoneClicked();
  }
}
