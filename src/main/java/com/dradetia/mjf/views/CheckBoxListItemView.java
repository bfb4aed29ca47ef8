/*
 * Draws a white list row holding a label and a skin image that acts as either a two-state checkbox
 * or a three-state radio, and reports taps to a CheckBoxListener together with the row's tag.
 * bindCheckBox or bindRadioButton must run after the row's layout is inflated, because they look
 * up the child views by id and install the click handler. Image paths come from formatting the
 * skin pattern with a file name. A click changes the stored state, swaps the image and then
 * notifies the listener, while a separate touch listener greys the row while it is pressed. The
 * FilterItem is only held for callers.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.models.FilterItem;

public class CheckBoxListItemView extends RelativeLayout {
    
    private ImageView checkBoxImage;
    private TextView labelView;
    private Boolean checked;
    private int radioState;
    private Context context;
    private Integer itemTag;
    /**
     * Used as a String.format pattern, with the image file name such as "filter_check_on.png"
     * passed as its argument.
     */
    private String skinPath;
    private CheckBoxListener listener;
    private FilterItem filterObject;
    /**
     * Row rectangle in the parent's coordinates, captured on each ACTION_DOWN and checked against
     * later moves.
     */
    private Rect bounds;
    private boolean pressed;

    public interface CheckBoxListener {
        void onItemClick(CheckBoxListItemView checkBox, Integer tag);
    }

    public CheckBoxListItemView(Context pcontext, AttributeSet attrs, int defStyle) {
        super(pcontext, attrs, defStyle);
        context = pcontext;
        setBackgroundColor(Color.WHITE);
    }

    public CheckBoxListItemView(Context pcontext, AttributeSet attrs) {
        super(pcontext, attrs);
        context = pcontext;
        setBackgroundColor(Color.WHITE);
    }

    public CheckBoxListItemView(Context pcontext) {
        super(pcontext);
        context = pcontext;
        setBackgroundColor(Color.WHITE);
    }

    /**
     * value and divider are unboxed, so they must not be null.
     */
    public void bindCheckBox(CheckBoxListener listener, Integer tag, String skin,
            Boolean value, String item, Boolean divider) {

        this.listener = listener;
        itemTag = tag;
        skinPath = skin;
        checked = value;
        checkBoxImage = (ImageView) findViewById(R.id.checkbox_image);
        labelView = (TextView) findViewById(R.id.item_name_textview);
        // Placeholder image; updateCheckImage at the end of this method replaces it with the image
        // that matches value.
        checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
                String.format(skinPath, "filter_check_off.png")));
        labelView.setText(item);
        if (divider) 
            showDivider();
        // Replaces any click listener from an earlier bind, so binding the same row again switches
        // its mode.
        setupCheckClick();
        updateCheckImage();
    }

    public void bindRadioButton(CheckBoxListener listener, Integer tag, String skin,
            int value, String item, Boolean divider) {

        this.listener = listener;
        itemTag = tag;
        skinPath = skin;
        radioState = value;
        checkBoxImage = (ImageView) findViewById(R.id.checkbox_image);
        labelView = (TextView) findViewById(R.id.item_name_textview);
        checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
                String.format(skinPath, "filter_radio_off.png")));
        labelView.setText(item);
        if (divider) 
            showDivider();
        setupRadioClick();
        // Uses the argument, which bindRadioButton has just copied into radioState, so both hold
        // the same value.
        updateRadioImage(value);
    }

    private void setupRadioClick() {
        setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                // 1101 = on, 1102 = off, 1103 = all
                if (radioState == 1103) {
                    setRadioState(1101);
                } else if (radioState == 1102) {
                    setRadioState(1101);
                } else if (radioState == 1101) {
                    setRadioState(1102);
                }
                
                updateRadioImage(radioState);
                
                if (listener != null) {
                    // view is this row, because the listener is registered on the row itself.
                    listener.onItemClick((CheckBoxListItemView)view, itemTag);
                }
            }

        });
        setupTouchFeedback();
    }

    private void setupCheckClick() {
        setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                if (checked) {
                    setCheckedState(false); 
                } else { 
                    setCheckedState(true);
                }
                
                updateCheckImage();
                
                if (listener != null) {
                    listener.onItemClick((CheckBoxListItemView)view, itemTag);
                }
            }

        });
        setupTouchFeedback();
    }
    
    /**
     * Grey background while pressed, white again on release, cancel or when the touch leaves the item.
     */
    public void setupTouchFeedback(){
        setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if(action== MotionEvent.ACTION_DOWN){
                    bounds = new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom());
                    pressed = true;
                    setBackgroundColor(Color.LTGRAY);
                }else if(action==MotionEvent.ACTION_UP){
                    setBackgroundColor(Color.WHITE);
                }else if(action ==MotionEvent.ACTION_CANCEL){
                    setBackgroundColor(Color.WHITE);
                }else if(action==MotionEvent.ACTION_MOVE){
                    // getX and getY are relative to the row, so adding its left and top moves the
                    // point into the bounds' coordinates. Example: a row spanning top 100 to
                    // bottom 160 that is dragged to y 70 gives 170, which is outside the bounds,
                    // so the row turns white.
                    if(!bounds.contains(v.getLeft()+(int)event.getX(), v.getTop()+(int)event.getY())){
                        pressed = false;
                        setBackgroundColor(Color.WHITE);
                    }
                }
                // Returns false so the touch is not consumed and the row's click listener still
                // fires.
                return false;
            }
        });
    }
    
    /**
     * A code other than 1101, 1102 or 1103 keeps the current image.
     */
    public void updateRadioImage(int state) {
        switch(state) {
            case 1101:
                checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
                        String.format(skinPath, "filter_radio_on.png")));
                break;
            case 1102:
                checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
                        String.format(skinPath, "filter_radio_off.png")));
                break;
            case 1103:
                checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(), 
                        String.format(skinPath, "filter_radio_all.png")));
                break;
        }
        invalidate();
    }
    
    public void updateCheckImage() {
        if (!checked) { 
            checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(),
                    String.format(skinPath, "filter_check_off.png")));
        } else {
            checkBoxImage.setImageDrawable(new BitmapDrawable(context.getResources(),
                    String.format(skinPath, "filter_check_on.png")));
        }
        invalidate();
    }
    
    private void showDivider() {
        findViewById(R.id.divide_line).setVisibility(View.VISIBLE);
    }
    
    public void setFilterObject(FilterItem obj) {
        filterObject = obj;
    }
    
    public FilterItem getFilterObject() {
        return filterObject;
    }
    
    public Boolean getCheckedState() {
        return checked;
    }
    
    public void setCheckedState(Boolean value) {
        checked = value;
    }
    
    public int getRadioState() {
        return radioState;
    }
    
    public void setRadioState(int value) {
        radioState = value;
    }
    
    public String getLabel() {
        // Returns "" until a bind has looked up the label view.
        return labelView != null ? labelView.getText().toString() : "";
    }
    
    public void setLabel(String newValue) {
        if (labelView != null)
            labelView.setText(newValue);
    }

}
