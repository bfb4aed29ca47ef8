package com.dradetia.mjf.photoflair.enums;

import com.dradetia.mjf.photoflair.MenuCallback;
import com.dradetia.mjf.photoflair.base.BasePhotoFlairActivity;

/**
 * Screen Identifier enumeration
 *
 */
public enum Screen {
	/**
	 * Codes are not consecutive: 3, 5 to 7, and anything above 8 map to no screen.
	 */
	GALLERY(0),
	COMPLETE(1),
	EDITOR(2),
	STORE(4),
	STOCKPHOTOS(8);


    /**
	 * Internal code for screen
	 */
    private int code;

    /**
	 * Constructor
	 * 
	 * @param code
	 *            internal code
	 */
    private Screen(int code) {
        this.code = code;
    }

    /**
	 * Returns internal code
	 * 
	 * @return internal code
	 */
    public int getCode() {
        return this.code;
    }

    /**
	 * Returns a <code>Screen</code> from an internal code
	 * 
	 * @param id
	 *            internal code
	 * @return <code>Screen</code>
	 */
    public static Screen fromCode(int id) {
        // Linear scan; an unknown code returns null rather than throwing.
        for (int i = 0; i < Screen.values().length; i++) {
            if (Screen.values()[i].getCode() == id) {
                return Screen.values()[i];
            }
        }
        return null;
    }
    
	/**
	 * Returns corresponding <code>MenuCallback</code> for a <code>Screen</code>
	 * 
	 * @param activity
	 *            parent Activity
	 * @param screen
	 *            identifier
	 * @return <code>MenuCallback</code>
	 */
	public static MenuCallback getScreenFragment(BasePhotoFlairActivity activity, Screen screen) {
		MenuCallback frag = null;

		// Switching on a null screen throws NullPointerException, so a null from fromCode must be
		// handled before calling this.
		switch(screen) {
		case GALLERY:
			frag = activity.createDefaultFragment();
			break;
		case COMPLETE:
			frag = activity.createPreviewFragment();
			break;
		case EDITOR:
			frag = activity.createCropFragment();
			break;
		case STORE:
			frag = activity.createStoreFragment();
			break;
		case STOCKPHOTOS:
		    frag = activity.createStockPhotosFragment();
		    break;
		}

		// Null only for a constant that has no case above.
		return frag;
	}
}
