/*
 * Shows one story from a JSON string as a column of cards: title, optional image, name-and-date
 * profile, and collapsed content. parseJson parses the string into a tree, reads ShowImage and the
 * first LinkList entry, refreshes the options menu and calls buildViews, which adds each card to
 * detail_layout only when its text is non-empty. The host must be a StoryDetailActivity, whose
 * reader mode sets the initial text style; setEasyReaderMode later switches the cards that were
 * built.
 */
package com.dradetia.mjf.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.StoryDetailActivity;
import com.dradetia.mjf.controllers.ExpandableDetailContainer;
import com.dradetia.mjf.controllers.ProfileCard;
import com.dradetia.mjf.util.DateUtil;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.DetailTextControlView;
import com.dradetia.mjf.views.ImageGalleryView;

import java.io.IOException;
import java.util.Date;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.MappingJsonFactory;

public class StoryDetailFragment extends AppBaseFragment {
	
	// Protected fields
    protected ExpandableDetailContainer titleCard;
	protected ExpandableDetailContainer imageCard;
	protected ExpandableDetailContainer profileCard;
	protected ExpandableDetailContainer contentCard;
	
	protected ProfileCard profileView;
	protected DetailTextControlView contentView;
	protected DetailTextControlView titleView;
	
	// Private fields
	private String skinName;
	private String linkUrl;
	private String title;
	private boolean showImage;
	
	private MappingJsonFactory jsonFactory;
	private JsonParser jsonParser;
	private JsonNode jsonRoot;
	
	/**
	 * Default Constructor
	 */
	public StoryDetailFragment() {
		setLayoutId( R.layout.story_detail_fragment );
	}
	
	/**
	 * Called when the fragment should store its state
	 */
	@Override
	public void onSaveInstanceState( Bundle outState ) {
		
		// Saves the string from the fragment's arguments, not from jsonRoot, under the key the
		// arguments use.
		outState.putString( "com.dradetia.json_string", this.getJsonString() );
		
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Getter method to get the JSON String
	 * @return the JSON String
	 */
	public String getJsonString() {
		
		String result = "";
		
		if ( this.getArguments() != null ) {
			
			// Stays empty when there are no arguments; arguments without the key give null.
			result = this.getArguments().getString( "com.dradetia.json_string" );
		}
		
		return result;
	}
	
	/**
	 * Called when the fragment is created
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	
		View result = inflater.inflate( this.getLayoutId(), container, false );
		this.setRootView( result );
		
		return result;
	}
	
	/**
	 * Helper method to parse JSON content
	 * @param jsonString JSON String to parse
	 */
	public void parseJson( String jsonString ) {
		
		// A new factory and parser each call; on a parse or IO error jsonRoot becomes null, no
		// card is built, and linkUrl and showImage keep any earlier values.
		this.jsonFactory = new MappingJsonFactory();
		
		try {
			
			this.jsonParser = this.jsonFactory.createJsonParser(jsonString);
			// Moves onto the first token so readValueAsTree reads the whole root value.
			this.jsonParser.nextToken();
			this.jsonRoot = this.jsonParser.readValueAsTree();
			this.jsonParser.close();
		} catch (org.codehaus.jackson.JsonParseException e) {
			
			this.jsonRoot = null;
			e.printStackTrace();
		} catch (IOException e) {
			
			this.jsonRoot = null;
			e.printStackTrace();
		}
		
		if ( this.jsonRoot != null ) {
			
			showImage = this.jsonRoot.get("ShowImage").getValueAsBoolean();

			// First LinkList element, or empty text when the list has no element 0.
			linkUrl = ( this.jsonRoot.get("LinkList").get(0) != null ) ? this.jsonRoot.get("LinkList").get(0).getValueAsText() : "";
		}
		
		// Invalidated after linkUrl is set, and also when parsing failed.
		getSherlockActivity().invalidateOptionsMenu();
		this.buildViews( this.jsonRoot );
	}
	
	/**
	 * Helper method to build the views with the JSON root
	 * @param jsonRoot the root node of the JSON file
	 */
	private void buildViews( JsonNode jsonRoot ) {
		
		if ( jsonRoot != null ) {
			
			skinName = this.getSkinName();
			
			// Reads a per-skin key, e.g. skin "blue" reads "CustomblueminimizedHeight", with 175
			// when unset.
			int minHeight = this.getSettings().getInt( "Custom" + skinName + "minimizedHeight", 175 );
			
			// The cast requires the host activity to be a StoryDetailActivity.
			boolean isReaderModeOn = ( (StoryDetailActivity)getActivity() ).isReaderMode();
			
			// Title
				String title = jsonRoot.get("Title").getValueAsText();
				if ( ! StringUtils.isEmpty( title ) ) {
					
					// The field is set only for a non-empty title, so getTitle keeps its previous
					// value, null at first, otherwise.
					this.title = title;
					
					titleView = new DetailTextControlView( getActivity(), DetailTextControlView.TextStyle.Title, title, getSettings(), skinName, isReaderModeOn );
					titleCard = new ExpandableDetailContainer( getActivity(), titleView, null, false, null, this.getSettings(), null );
					
					((LinearLayout)getView().findViewById( R.id.detail_layout ) ).addView( titleCard );
				}
				
			// Image
			if ( this.showImage ) {
				
				String imageUrl = ( jsonRoot.get("ImageList").get(0) != null ) ? jsonRoot.get("ImageList").get(0).getValueAsText() : "";
				if ( ! StringUtils.isEmpty( imageUrl ) ) {
					
					ImageGalleryView imageView = new ImageGalleryView( getActivity(), this.getSettings(), getFragmentManager(),
							this.getSkinName(), imageUrl );
					imageCard = new ExpandableDetailContainer( getActivity(), imageView, null, false, null, this.getSettings(), null );
					
					((LinearLayout)getView().findViewById( R.id.detail_layout ) ).addView( imageCard );
				}
			}
				
			// Profile
				String userName = jsonRoot.get("ProfileUserName").getValueAsText();
				// CreationDate is in seconds and Date takes milliseconds; e.g. 1000000000 becomes
				// 1000000000000.
				String creationDate = DateUtil.formatDate( new Date( jsonRoot.get("CreationDate").getValueAsLong() * 1000 ) );
				
				// Built when either the name or the formatted date is non-empty, and both go in as
				// a two-item array.
				if ( ! StringUtils.isEmpty( userName ) || ! StringUtils.isEmpty( creationDate ) ) {
					
					String[] textAr = new String[] { userName, creationDate };
					
					profileView = new ProfileCard( getActivity(), textAr, 0.0, 0, this.getSettings(), skinName, isReaderModeOn );
					profileCard = new ExpandableDetailContainer( getActivity(), profileView, null, true, null, this.getSettings(), null );
					
					((LinearLayout)getView().findViewById( R.id.detail_layout ) ).addView( profileCard );
				}
				
			// Content
				String content = jsonRoot.get("Content").getValueAsText();
				// Triple newlines are replaced before single ones: "a\n\n\nb" gives two breaks,
				// where single-first would give three; "a\n\nb" also ends with two.
				if ( ! StringUtils.isEmpty( content ) ) {
					
					// Replaces newlines with HTML line breaks
					content = content.trim().replace("\n\n\n", "<br /><br />").replace("\n", "<br />");
					
					contentView = new DetailTextControlView( getActivity(), DetailTextControlView.TextStyle.Description, content, getSettings(), skinName, isReaderModeOn );
					// Gets minHeight from the skin settings and is collapsed by collapse(false)
					// right after it is built.
					contentCard = new ExpandableDetailContainer( getActivity(), contentView, minHeight, true, null, this.getSettings(), null );
					contentCard.collapse(false);
					
					((LinearLayout)getView().findViewById( R.id.detail_layout ) ).addView( contentCard );
				}
		}
	}
	
	/**
	 * Getter method to get the first link URL of the story
	 * @return the link URL
	 */
	public String getLinkUrl() {
		
		return this.linkUrl;
	}
	
	/**
	 * Getter method to get the title
	 * @return the title
	 */
	public String getTitle() {
		
		return this.title;
	}
	
	/**
	 * Set the view to easy reader mode if true.
	 * 
	 * @param readerStatus
	 * - the status of easy reader mode
	 */
	public void setEasyReaderMode( boolean readerStatus ) {
		
		// Every card and view is null-checked because only those with non-empty text were built;
		// the image card is never switched.
		if ( titleCard != null ) {
			
			this.titleCard.setEasyReaderModeOn( readerStatus );
		}
		
		if ( this.titleView != null ) {
			
			this.titleView.setEasyReaderModeOn( readerStatus );
		}
		
		if ( this.profileCard != null ) {
			
			this.profileCard.setEasyReaderModeOn( readerStatus );
		}
		
		if ( this.profileView != null ) {
			
			this.profileView.setEasyReaderModeOn( readerStatus );
		}
		
		if ( this.contentCard != null ) {
			
			this.contentCard.setEasyReaderModeOn( readerStatus );
		}
		
		if ( this.contentView != null ) {
			
			this.contentView.setEasyReaderModeOn( readerStatus );
		}
	}
}
