/*
 * A Button with a gray pressed tint and swappable normal and selected backgrounds. A touch
 * listener tints the button on down and clears the tint on up, on cancel, or when the finger
 * leaves the bounds recorded at down. The tint is applied through overlayView, the ImageView that
 * holds the current background drawable. A background must be set through setBackgroundDrawable or
 * setStateDrawables before the button is touched. setStateDrawables must be called before
 * setSelected.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dradetia.mjf.R;

public class GenericButton extends Button {

	private PorterDuff.Mode filterMode = PorterDuff.Mode.SRC_ATOP;

	private boolean hasOverlay = false;

	private ImageView overlayView;

	private ImageView normalView;

	private ImageView selectedView;

	/**
	 * Recorded at ACTION_DOWN in parent coordinates; move events are compared after adding the
	 * view's left and top to the event's local position.
	 */
	private Rect bounds;

	/**
	 * Becomes false once the finger leaves the bounds; releasePressedTint then skips clearing,
	 * because the tint is already cleared.
	 */
	private boolean pressed;

	public GenericButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setClickable(true);
		setupTouchListener();
	}

	private void setupTouchListener(){
		setOnTouchListener(new OnTouchListener() {			
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				int action = ev.getAction();
				if(action == MotionEvent.ACTION_DOWN){ 
					bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
					pressed = true;
					applyPressedTint();
				}
				else if(action == MotionEvent.ACTION_UP){						
					releasePressedTint();
				}
				else if(action == MotionEvent.ACTION_CANCEL)
					clearTint();
				else if(action == MotionEvent.ACTION_MOVE){
					boolean contains = bounds.contains(v.getLeft() + (int)ev.getX(), v.getTop() + (int)ev.getY());					
					if(!contains){
						pressed = false;						
						clearTint();						
					}
				}
				// Returning false leaves the event to normal Button handling, so clicks and
				// pressed state still work.
				return false;
			}			
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	@Deprecated
	public void setBackgroundDrawable(Drawable background) {		
		// A null background is ignored and the current one is kept.
		if(background != null){
			if(overlayView == null)
				overlayView = new ImageView(this.getContext());
			
			overlayView.setImageDrawable(background);
			super.setBackgroundDrawable(overlayView.getDrawable());
		}
	}

	/**
	 * Nothing happens when the normal drawable is null; the selected drawable may be null and is
	 * stored as given.
	 */
	public void setStateDrawables(Drawable normalBackground, Drawable selectedBackground){
		if(normalBackground != null){
			if(overlayView == null)
				overlayView = new ImageView(this.getContext());
			
			overlayView.setImageDrawable(normalBackground);
			
			if(normalView == null)
				normalView = new ImageView(this.getContext());
			
			normalView.setImageDrawable(normalBackground);
			
			if(selectedView == null)
				selectedView = new ImageView(this.getContext());
			
			selectedView.setImageDrawable(selectedBackground);			
			
			super.setBackgroundDrawable(normalView.getDrawable());
		}
	}

	private void applyPressedTint(){
		overlayView.setColorFilter(getResources().getColor(R.color.selected_btn_gray), filterMode);
	}

	private void releasePressedTint(){
		if(pressed){
			overlayView.setColorFilter(getResources().getColor(R.color.transparent), filterMode);
		}
	}

	private void clearTint(){
		overlayView.setColorFilter(getResources().getColor(R.color.transparent), filterMode);
	}

	/**
	 * Swaps the background through setBackgroundDrawable, which also points overlayView at the new
	 * drawable, so the tint follows the current state.
	 */
	@Override
	public void setSelected(boolean selected) {
		if(selected){
			setBackgroundDrawable(selectedView.getDrawable());
		}
		else{
			setBackgroundDrawable(normalView.getDrawable());
		}
		super.setSelected(selected);
	}
}
