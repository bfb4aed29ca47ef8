/*
 * Fills a feed list cell from a JSON object instead of from a database cursor. bindJson sets the
 * title, content, image, date and dispatch URI from fields in the object, choosing the first entry
 * of ImageList when it exists and otherwise the profile image. The date view is looked up and
 * coloured only by initDateView, and the date setters do nothing until it has been called.
 */
package com.dradetia.mjf.views;

import android.content.Context;
import android.database.Cursor;
import android.widget.TextView;

import java.util.Date;

import org.codehaus.jackson.JsonNode;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.CellType;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.DateUtil;
import com.dradetia.mjf.util.LowerCasePreferences;

public class TimelineCell extends ListCellView {
	
	protected boolean row1Set = false;
	protected boolean row2Set = false;
	protected boolean imageSet = false;
	protected boolean dateSet = false;
	protected boolean uriSet = false;
	
	protected TextView dateView;

	public TimelineCell(Context context, LowerCasePreferences settings,
			String skinPath) {
		super(context, settings, skinPath, DataType.Feeds, 0);
	}
	
	@Override
	protected void bindViews() {
	    super.bindViews();
	}

	@Override
	public void bindCursor(Cursor cursor) {
		// The cursor is ignored. A stack trace is printed, but nothing is thrown.
		new Exception("Timeline cells are populated by json object, not a cursor.").printStackTrace();
	}
	
	public void bindJson(JsonNode json) {
		
		// Null or non-object JSON leaves the cell exactly as it was.
		if (json != null && json.isObject()) {
		
			// A missing Title, Content, image or CreationDate field is read through path(), so the
			// cell field is cleared instead of keeping the previous item's value.
			try {
				setRow1Info(json.path("Title").getValueAsText());
				
				setRow2Info(json.path("Content").getValueAsText());
				
				//use the first image of the image list, else the profile image
				if (json.has("ImageList")
				        && json.get("ImageList").size() > 0) {
					
					// The first image is used only when ImageList exists and has at least one
					// element, and otherwise ProfileImageURL is used.
					setImage(json.get("ImageList").get(0).getValueAsText());
				}
				else {
					setImage(json.path("ProfileImageURL").getValueAsText());
				}
				
				 //the creation date is given in seconds
				 setDateInfo(!json.has("CreationDate") ? "" :
				         DateUtil.formatDate(
				                 new Date(json.get("CreationDate").getValueAsLong() * 1000)
				                 )
				                 );
				
				// Unlike the other fields, a missing URI leaves the previous dispatch URI in
				// place. A CreationDate of 1 becomes new Date(1000), and a missing one gives an
				// empty date.
				if (json.has("URI")) {
					setDispatchUri(json.get("URI").getValueAsText());
				}
				
			} catch (Exception e) {
				// Any failure stops the remaining fields from being set, while the fields set
				// before it keep their new values.
				e.printStackTrace();
			}
	
		}
	}
	
	@Override
	protected CellType getCellLayoutType() {
		return CellType.Feedinator;
	}

    public void initDateView() {
        if (dateView == null) {
            // The lookup and colouring run only once, and until this method is called, setDateInfo
            // and setDateVisibility do nothing.
            dateView = (TextView) this.contentView.findViewById(R.id.list_item_date);
            dateView.setTextColor(
                    ColorUtils.parseColor(getSettings()
                            .getString("CellTextColor", "FF40FF00")));
        }
    }

    public void setDateVisibility(int visibility) {
        if (dateView != null) {
            dateView.setVisibility(visibility);
        }
    }

    public void setDateInfo(String text) {
        if (dateView != null) {
            dateView.setText(text);
        }
    }
}
