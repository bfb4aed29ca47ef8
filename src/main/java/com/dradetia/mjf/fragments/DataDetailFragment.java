/*
 * Shows the detail screen for one record, whose id is passed in the arguments and whose kind and
 * index are set by configure. onActivityCreated starts the main loader. When it finishes,
 * handleLoadFinished builds a DetailModel, notifies the host activity and only then starts the
 * component loader. Its rows, in SortId order, each become one control view wrapped in an
 * ExpandableDetailContainer and appended to detail_layout. The data type, its index and the
 * settings prefix are kept as shared state: they choose the content URIs, the projection columns
 * and which controls appear, and they are saved and restored with the instance state.
 */
package com.dradetia.mjf.fragments;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dradetia.mjf.R;
import com.dradetia.mjf.activities.BaseFragmentActivity;
import com.dradetia.mjf.adapters.DetailCursorAdapter;
import com.dradetia.mjf.controllers.ContentController;
import com.dradetia.mjf.controllers.ExpandableDetailContainer;
import com.dradetia.mjf.controllers.ProfileCard;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.DisplayType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.holders.EventInfoHolder;
import com.dradetia.mjf.models.DetailModel;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ArrayUtils;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.CursorListView;
import com.dradetia.mjf.views.DetailSubmenuBarView;
import com.dradetia.mjf.views.DetailTextControlView;
import com.dradetia.mjf.views.ImageGalleryView;
import com.dradetia.mjf.views.LinksListView;
import com.dradetia.mjf.views.MapView;
import com.dradetia.mjf.views.RatingsEditView;
import com.dradetia.mjf.views.SlideshowView;
import com.dradetia.mjf.views.StaticDetailActionButton;
import com.dradetia.mjf.views.VotesEditView;
import com.dradetia.mjf.views.WebPageView;

public class DataDetailFragment extends BaseFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, VotesEditView.VoteChangeListener {
    /**
     * Holds the layout inflated by BaseFragment; set in onCreateView, where that view is added to
     * it.
     */
    private LinearLayout contentLayout;
    /**
     * Created in onActivityCreated with no cursor; onLoaderReset clears its cursor when the main
     * loader resets.
     */
    private DetailCursorAdapter adapter;
    /**
     * Null until the main cursor has loaded; addControl builds nothing while it is null, and the
     * favorite, share and info methods read from it directly.
     */
    protected DetailModel detail;
    /**
     * Set in onAttach; handleLoadFinished calls it each time the main cursor finishes.
     */
    protected DetailListener listener;
    
    /**
     * Set by configure or restored from saved state; onCreateLoader and getProjection need it
     * before any loader starts.
     */
    private DataType dataType;
    private int dataTypeIndex;
    
    /**
     * Computed from the data type and index in configure; used as the key prefix for per-type
     * settings and flag checks.
     */
    private String settingsPrefix;
    private boolean expandDescription;
    /**
     * Passed unchanged to each VotesEditView that addControl creates; it may still be null if
     * setControlListener was never called.
     */
    private ContentController.ControlLoadListener controlListener;
    
    /**
     * The ids run Unknown 0, MainCursor 1, ComponentCursor 2, then ListItems 3 through ListCustom
     * 9 in declaration order. So each id equals its ordinal, which fromId relies on.
     */
    public enum LoaderId {
        Unknown(0), MainCursor(1), ComponentCursor(MainCursor.getId() + 1), ListItems(ComponentCursor.getId() + 1), ListVendors(ComponentCursor.getId() + 2), ListSubItems(ComponentCursor.getId() + 3), ListEvents(ComponentCursor.getId() + 4), ListVendorItems(ComponentCursor.getId() + 5), ListLinks(ComponentCursor.getId() + 6),ListCustom(ComponentCursor.getId() + 7);
        
        private static final LoaderId[] ALL = values();
        private int id;
        
        private LoaderId(int id) {
            this.id = id;
        }
        
        public int getId() {
            return id;
        }
        
        // Loader ids equal the ordinal of their constant.
        public static LoaderId fromId(int id) {
            return ALL[id];
        }
        
        /**
         * Maps a list loader id to the DataType its rows belong to; ListLinks maps to
         * DataType.None. Unknown, MainCursor and ComponentCursor have no mapping, so they print a
         * stack trace and return null.
         */
        public static DataType fromDataType(LoaderId id) {
            DataType dataType;
            switch(id) {
            case ListItems:
                dataType = DataType.Item;
                break;
            case ListVendors:
                dataType = DataType.Vendor;
                break;
            case ListSubItems:
                dataType = DataType.SubItem;
                break;
            case ListEvents:
                dataType = DataType.Event;
                break;
            case ListVendorItems:
                dataType = DataType.VendorItem;
                break;
            case ListCustom:
            	dataType=DataType.List;
            	break;
            case ListLinks:
            	dataType=DataType.None;
            	break;
            default:
            	new Exception("There is no data type associated with the following DataDetailLoaderId:  " + id.toString()).printStackTrace();
            	dataType = null;
            	break;
            }
            return dataType;
        }
        
        /**
         * Chooses the loader id for a list-style DisplayType. Any other display type yields
         * Unknown, which onCreateLoader answers with a null loader.
         */
        public static LoaderId fromControlType(DisplayType displayType) {
            LoaderId id;
            
            switch(displayType) {
            case ListItems:
                id = LoaderId.ListItems;
                break;
            case ListVendors:
                id = LoaderId.ListVendors;
                break;
            case ListSubItems:
                id = LoaderId.ListSubItems;
                break;
            case ListVendorItems:
                id = LoaderId.ListVendorItems;
                break;
            case ListEvents:
                id = LoaderId.ListEvents;
                break;
            case ListLinks:
                id = LoaderId.ListLinks;
                break;
            case ListCustom:
            	id = LoaderId.ListCustom;
            	break;
            default:
            	id = Unknown;
            	break;
            }
            return id;
        }
    }
    
    /**
     * Stores the record id and the layout resource in the arguments. The data type still has to be
     * set through configure before the view is created.
     */
    public static DataDetailFragment newInstance(long id) {
        DataDetailFragment fragment = new DataDetailFragment();
    	Bundle args = new Bundle();
        args.putLong("com.dradetia.id", id);
        args.putInt("com.dradetia.layout_id", R.layout.data_detail_fragment);
        fragment.setArguments(args);
        return fragment;
    }
    	
    @Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    	handleLoadFinished(loader,data);
	}

    /**
     * Sets the data type, index and settings prefix, and builds the analytics event name from the
     * type name and index. For example, Event with index 2 gives "Event2", and List with index 1
     * gives "List1 Item". Returns the computed prefix.
     */
    public String configure(DataType dataType, int index) {
        setDataType(dataType);
        setDataTypeIndex(index);
        settingsPrefix = DataType.getSettingPrefix(dataType, index);
        String flurryName = getDataType().name() + getDataTypeIndex();
        if(dataType == DataType.List)
            flurryName += " Item";
        setFlurryEventName(flurryName);
        return settingsPrefix;
    }
    
    /**
     * Saves the id and the type configuration, so that onCreateView and onActivityCreated can
     * rebuild the same screen after the fragment is recreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("com.dradetia.id", getDetailId());
        outState.putSerializable("dataType", getDataType());
        outState.putInt("dataTypeIndex", getDataTypeIndex());
        outState.putString("settingsPrefix", settingsPrefix);
        super.onSaveInstanceState(outState);
    }
    
    /**
     * Returns -1 when no id was stored in the arguments.
     */
    public long getDetailId() {
        return getArguments().getLong("com.dradetia.id", -1);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        // Restores the type configuration before the base view is inflated and before
        // setSettingsPrefix runs, since both come after this block and the prefix passed to the
        // views depends on it.
        if(savedInstanceState != null) {
            setDataType((DataType)savedInstanceState.getSerializable("dataType"));
            setDataTypeIndex(savedInstanceState.getInt("dataTypeIndex"));
            settingsPrefix = savedInstanceState.getString("settingsPrefix");
        }
        // The view from BaseFragment is placed inside detail_list_layout of this fragment's own
        // layout, rather than returned directly.
        View listHeaderView = super.onCreateView(inflater, parent, savedInstanceState);
        View v = inflater.inflate(getLayoutId(), parent, false);
        setSettingsPrefix(v);
        
        contentLayout = (LinearLayout) v.findViewById(R.id.detail_list_layout);
        contentLayout.addView(listHeaderView);
       
        return v;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Copies the saved id back into the arguments before the main loader starts, because
        // onCreateLoader formats the main URI with getDetailId.
        if(savedInstanceState != null) {
            getArguments().putLong("com.dradetia.id", savedInstanceState.getLong("com.dradetia.id"));
        }
        getLoaderManager().initLoader(LoaderId.MainCursor.getId(), null, this);
        adapter = createAdapter();
        // The ExpandDescription setting must be exactly 1 for description controls to start
        // expanded; any other value, including the default 0, leaves them collapsed.
        setExpandDescription(getSettings().getInt("ExpandDescription", 0) == 1);
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }

    public interface DetailListener {
    	public void onDetailLoaded();
    }
    
    /**
     * The host activity must implement DetailListener. Otherwise attaching fails with a
     * ClassCastException that carries the activity's description.
     */
    @Override
    public void onAttach(Activity a) {
        super.onAttach(a);
        try {
            listener = (DetailListener) a;
        } catch(ClassCastException e) {
            throw new ClassCastException(a.toString() + " must implement OnDataListFragmentListener");
        }
    }
    
    /**
     * Returns a format string resource, which onCreateLoader fills with the package name and ids.
     * Events use a different URI when the UseItemInfo list option is set for this type and index.
     * Unsupported types log a stack trace and return null.
     */
    private String getDetailUri(DataType dataType) {
        String uri;
        Resources r = getResources();
        switch(dataType) {
        case Event:
            if(LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), ListOptions.UseItemInfo))
                uri = r.getString(R.string.event_w_item_info_uri);
            else
                uri = r.getString(R.string.event_uri);
            break;
        case Item:
            uri = r.getString(R.string.item_uri);
            break;
        case Vendor:
            uri = r.getString(R.string.vendor_uri);
            break;
        case SubItem:
            uri = r.getString(R.string.subitem_uri);
            break;
        case VendorItem:
            uri = r.getString(R.string.vendor_item_uri);
            break;
        case List:
        	uri = r.getString(R.string.generic_list_item_uri);
        	break;
        case Sponsor:
        	uri = r.getString(R.string.sponsor_uri);
        	break;
        default:
        	uri = null;
        	new Exception("No detail uri associated with dataType " + dataType.name()).printStackTrace();
        }
        return uri;
    }
    
    /**
     * Starts from the base column array for the data type; events switch arrays on the same
     * UseItemInfo flag as getDetailUri. Optional columns are then appended in a fixed order:
     * favorite, vote, rating, notes, the two map columns (always added) and the totals block. For
     * example, an Item with only favorites and ratings enabled gets item_projection followed by
     * Favorite, Rating, MapLocation and MapName.
     */
    private String[] getProjection(DataType dataType) {
        String[] projection;
        Resources r = getResources();
        switch(dataType) {
        case Event:
            if(LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), ListOptions.UseItemInfo))
                projection = r.getStringArray(R.array.event_w_item_info_projection);
            else
                projection = r.getStringArray(R.array.event_projection);
            break;
        case Item:
            projection = r.getStringArray(R.array.item_projection);
            break;
        case Vendor:
            projection = r.getStringArray(R.array.vendor_projection);
            break;
        case SubItem:
            projection = r.getStringArray(R.array.subitem_projection);
            break;
        case VendorItem:
            projection = r.getStringArray(R.array.vendor_item_projection);
            break;
        case List:
        	projection = r.getStringArray(R.array.generic_list_item_projection);
        	break;
        case Sponsor:
        	projection = r.getStringArray(R.array.sponsor_projection);
        	break;
        default:
        	projection = null;
        	new Exception("No detail projection associated with dataType " + dataType.name()).printStackTrace();
        }
        
        // Append the user data columns enabled for this data type
        boolean favorites = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.FavoritesEnabled);
        boolean notes = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), ActionFlags.UseNotes);
        boolean ratings = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.RatingsEnabled);
        boolean votes = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.VotesEnabled);
        boolean totalFavorites = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.TotalFavoritesEnabled);
        boolean avgRating = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.AvgRatingEnabled);
        boolean totalVotes = LowerCasePreferences.hasFlagFor(dataType, getDataTypeIndex(), SocialFlags.TotalVotesEnabled);
        
        if(favorites) {
            // IFNULL makes a record with no user data row read as 0, and "> 0" turns any stored
            // count into 0 or 1.
            projection = ArrayUtils.concatArrays(projection, new String[] {"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
        }
        
        if(votes) {
            projection = ArrayUtils.concatArrays(projection, new String[] {"IFNULL(UserData.Vote > 0, 0) AS Vote"});
        }
        
        if(ratings) {
            projection = ArrayUtils.concatArrays(projection, new String[] {"IFNULL(UserData.Rating, 0) AS Rating"});
        }
        
        if(notes) {
            projection = ArrayUtils.concatArrays(projection, new String[] {
                "Notes.Note AS Notes"
            });
        }
        
        projection = ArrayUtils.concatArrays(projection, new String[] { 
                "MapAnnotations.Name AS MapLocation",
                "Maps.FileName AS MapName"
        });
        
        // The five totals columns are added together when any one of the three totals flags is
        // set.
        if(totalFavorites || avgRating || totalVotes) {
            projection = ArrayUtils.concatArrays(projection, new String[] {
                    "UserDataTotals.ParentID AS ParentID",
                    "UserDataTotals.ParentType AS ParentType",
                    "UserDataTotals.TotalFavorites AS TotalFavorites",
                    "UserDataTotals.TotalVotes AS TotalVotes",
                    "UserDataTotals.AverageRating AS AverageRating"
            });
        }
           
        return projection;
    }
    
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Loader<Cursor> loader = null;
        String uri;
        String sortOrder = null;
        String[] projection;
        Resources r = getResources();
        // fromId indexes the constants array directly, so the id must be one of the values
        // declared in LoaderId.
        LoaderId loaderId = LoaderId.fromId(id);

        switch(loaderId) {
        case MainCursor:
            projection = getProjection(getDataType());
            uri = getDetailUri(getDataType());
            // Generic list records need the list index in the URI as well. Their format string
            // takes package, index and id, while the other types take package and id.
            if(getDataType() == DataType.List) {
                uri = String.format(
                        uri, 
                        getActivity().getPackageName(), 
                        getDataTypeIndex(), 
                        getDetailId());
            } else {
                uri = String.format(
                        uri, 
                        getActivity().getPackageName(), 
                        getDetailId());
            }
            
            break;
        // Queries the control rows configured for this data type and index. Sorting by SortId
        // ascending sets the top-to-bottom order in which addControls adds the controls.
        case ComponentCursor:
            uri = r.getString(R.string.detail_content_controls_uri);
            
            uri = String.format(
                    uri,
                    getActivity().getPackageName(),
                    getDataType(),
                    getDataTypeIndex());
            
            sortOrder = "SortId ASC";
            projection = r.getStringArray( R.array.detail_content_controls_projection);
            
            break;
        // This fragment builds loaders only for MainCursor and ComponentCursor; any other id
        // returns null.
        default:
        	return loader;
        }

        loader = new CursorLoader(getActivity(), Uri.parse(uri), projection, null, null, sortOrder);
        return loader;
    }
    
    /**
     * The component loader starts only after the model exists, because addControl does nothing
     * while detail is null. After reload, initLoader finds the existing component loader and
     * reuses it rather than creating a new one.
     */
    public void handleLoadFinished(Loader<Cursor> loader, Cursor data) {
        LoaderId loaderId = LoaderId.fromId(loader.getId());
        switch(loaderId) {
        case MainCursor:
            detail = loadModel(data);
            listener.onDetailLoaded();
            getLoaderManager().initLoader(LoaderId.ComponentCursor.getId(), null, this);
            break;
        case ComponentCursor:
            addControls(data);
            break;
        default:
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Only the main loader's reset is handled; it detaches the cursor from the adapter.
        switch(LoaderId.fromId(loader.getId())) {
        case MainCursor:
        	adapter.changeCursor(null);
            break;
        }
    }
    
    /**
     * Turns the current cursor row into at most one control, appended to detail_layout. The row's
     * Custom value is resolved through the model and, for web page, description, image and title
     * controls, overrides the model's default field. A control whose data is empty, or whose
     * feature flag is off, adds nothing.
     */
    protected void addControl(Cursor cursor) {
    	if(detail != null) {
    		ExpandableDetailContainer cell = null;
	    	String[] titles = null;
	    	DisplayType type = DisplayType.fromCode(cursor.getInt(
	    			cursor.getColumnIndex("ControlType")
	    	));
	    	// Collapsed height for the expandable list and description containers, read per
	    	// settings prefix, with a default of 175.
	    	int minimizedHeight = getSettings().getInt("Custom" + settingsPrefix + "minimizedHeight", 175);
	    	int typeIndex = cursor.getInt(cursor.getColumnIndex("ControlTypeIndex"));
	    	String title = cursor.getString(cursor.getColumnIndex("Title"));
	    	String skin = ((BaseFragmentActivity)getActivity()).getSkinName();
	    	String custom = detail.resolveCustom(cursor.getString(cursor.getColumnIndex("Custom")));
	    	
	    	switch(type) {
	    	// All list display types fall through to the ListCustom branch. They share one
	    	// construction and differ only in the loader id that fromControlType picks.
	    	case ListItems:
	    		
	    	case ListVendors:
	    		
	    	case ListSubItems:
	    	
	    	case ListEvents:
	    		
	    	case ListVendorItems:
	    		
	    	case ListCustom:
	    		CursorListView list = new CursorListView(getActivity(),getSettings(),skin,detail.id, getDataType(), getDataTypeIndex(), title);
	    		cell = new ExpandableDetailContainer(getActivity(),list,minimizedHeight,true,title,getSettings(),list);
	    		// The container starts hidden; the list is loaded with the container's list loader
	    		// listener.
	    		cell.setVisibility(View.GONE);
	    		list.load(getLoaderManager(), LoaderId.fromControlType(type), typeIndex, cell.getListLoaderListener());
	    		break;
	    	case ListLinks: 
	    		CursorListView links = new LinksListView(getActivity(),getSettings(),skin,detail.id,getDataType(), getDataTypeIndex(), title);
	    		cell = new ExpandableDetailContainer(getActivity(),links,minimizedHeight,true,title,getSettings(),null);
	    		cell.setVisibility(View.GONE);
	    		links.load(getLoaderManager(), LoaderId.ListLinks, typeIndex, cell.getListLoaderListener());
	    		break;
	    	case StaticDetailActionButton: 
	    		StaticDetailActionButton x = new StaticDetailActionButton(getActivity(), getProjection(), getSettings(), detail);
	    		cell = new ExpandableDetailContainer(getActivity(),x,null,false, null,getSettings(),null);
	    		x.loadLinks(getLoaderManager(), LoaderId.ListLinks, typeIndex, cell.getControlLoaderListener());
	    		break;
	    	case EmbeddedWebPage:
	    	    if(custom == null)
	    	        custom = detail.webUrl;
	    	    
        	    if(!StringUtils.isEmpty(custom)) {
        	        WebPageView webView = new WebPageView(getActivity(), getSettings(), custom);
        	        cell = new ExpandableDetailContainer(getActivity(), webView, null, true, title, getSettings(),null);  
        	    }
	    		break;
	    	case EmbeddedSlideshow:
	    		// A slideshowId of 0 means the record has no slideshow, so no control is added.
	    		if(detail.slideshowId != 0){
	    		    SlideshowView ss = new SlideshowView(getActivity(), getSettings(), getProjection(), detail.slideshowId);
	    			cell = new ExpandableDetailContainer(getActivity(),ss,null,true,title,getSettings(),null);
	    			
	    		}
	    		break;
	    	case Map: 
	    		// The map is shown only when the record names a map file; mapLocation is passed
	    		// without being checked.
	    		if(!StringUtils.isEmpty(detail.mapName)){
	    			MapView map=new MapView(getActivity(), getSettings(), getFragmentManager(), detail.mapName,detail.mapLocation,true);
	    			cell=new ExpandableDetailContainer(getActivity(),map,null,true,title,getSettings(),null);
	    		}
	    		break;
	    	case DescriptionText:
	    		if(custom == null)
	    		    custom = detail.description;
	    		
        	    if(!StringUtils.isEmpty(custom)) {
        	        DetailTextControlView view = new DetailTextControlView(getActivity(), DetailTextControlView.TextStyle.Description, custom, getSettings(), settingsPrefix);
        	        cell = new ExpandableDetailContainer(getActivity(), view, minimizedHeight, true, title, getSettings(),null);
        	        // Applies the ExpandDescription setting read in onActivityCreated.
        	        if(expandDescription)
        	            cell.expand(false);
        	    }
	    	    break;
	    	case SubheadingText:
	    		// titles stays null unless at least one of the five subheadings is non-empty; an
	    		// array is then built with all five, including the empty ones.
	    		if(!StringUtils.isEmpty(detail.subheading1) ||
	    		  !StringUtils.isEmpty(detail.subheading2) ||
	    		  !StringUtils.isEmpty(detail.subheading3) ||
	    		  !StringUtils.isEmpty(detail.subheading4) ||
	    		  !StringUtils.isEmpty(detail.subheading5))
	    			titles = new String[] {detail.subheading1, detail.subheading2,detail.subheading3,detail.subheading4,detail.subheading5};
	    	    ProfileCard card = new ProfileCard(getActivity(), titles, detail.averageRating, detail.totalVotes, getSettings(), settingsPrefix);
	    	    cell = new ExpandableDetailContainer(getActivity(), card, null, true, title, getSettings(),null);
	    	    // The card is always added, but it stays hidden when there are no subheadings, no
	    	    // average rating and no vote total.
	    	    if(titles == null && detail.averageRating == 0 && detail.totalVotes == 0)
	    	        cell.setVisibility(View.GONE);
	    		break;
	    	case SubmenuButtonBar: 
	    		DetailSubmenuBarView submenu= new DetailSubmenuBarView(getActivity(), getProjection(), getSettings(), settingsPrefix, detail);
	    		cell = new ExpandableDetailContainer(getActivity(), submenu,null,false,null,getSettings(),null);
	    		// The load listener is attached before populateButtons, so the container is
	    		// registered before the buttons are populated.
	    		submenu.setOnControlLoadedListener(cell.getControlLoaderListener());
	    		submenu.populateButtons();
	    		break;
	    	case UserDataRatingsEditControl:
	    		// The break here leaves the switch with cell still null, so no ratings control is
	    		// added when ratings are disabled for this prefix.
	    		if(!LowerCasePreferences.hasFlag(settingsPrefix, SocialFlags.RatingsEnabled))
	    			break;
			
	    		RatingsEditView rateView= new RatingsEditView(getActivity(), getSettings(), getProjection(), getDetailId(), getDataType(), getDataTypeIndex(), detail.rating, detail.averageRating);
	    		cell = new ExpandableDetailContainer(getActivity(),rateView,null,true,title,getSettings(),null);
	    		break;
	    	case UserDataVotesEditControl: 
	    		if(!LowerCasePreferences.hasFlag(settingsPrefix, SocialFlags.VotesEnabled))
	    			break;
	    		
	    		// Passes this fragment as the VoteChangeListener, along with the title and the
	    		// current and total vote values from the model.
	    		VotesEditView vote=new VotesEditView(getActivity(), getSettings(), getProjection(), getDetailId(), getDataType(), getDataTypeIndex(), detail.title,detail.vote,detail.totalVotes,this);
	    		vote.setControlLoadListener(controlListener);
	    		cell = new ExpandableDetailContainer(getActivity(),vote,null,true, title,getSettings(),null);
	    		break;
	    	case MainImage:
	    	    if(custom == null) 
                    custom = detail.imageUrl;
    		    
    		    if(!StringUtils.isEmpty(custom)) {
    		        ImageGalleryView v = new ImageGalleryView(getActivity(), getSettings(), getFragmentManager(), getProjection(), custom);
    		        cell = new ExpandableDetailContainer(getActivity(),v,null,false,null,getSettings(),null);
    		    }
	    		
	    		break;
	    	case TitleText:
	    	    if(custom == null) 
	                custom = detail.title;
	    	    
	    	    if(!StringUtils.isEmpty(custom)) {
	    	        DetailTextControlView textView = new DetailTextControlView(getActivity(), DetailTextControlView.TextStyle.Title, custom, getSettings(), settingsPrefix);
	    	        cell = new ExpandableDetailContainer(getActivity(), textView, null, false, null, getSettings(),null);
	    	    }
	        	break;
    	    default:
    	    	break;
	    	}
	    	// Cases that skipped creation leave cell null and add nothing.
	    	if(cell != null) {
    	    	LinearLayout layout = (LinearLayout) getView().findViewById(R.id.detail_layout);
    	    	layout.addView(cell);
	    	}
    	}
    }
    
    /**
     * Clears detail_layout first, so a repeated delivery of the component cursor rebuilds the
     * controls instead of duplicating them. An empty cursor leaves the layout empty.
     */
    protected void addControls(Cursor cursor) {
    	LinearLayout layout = (LinearLayout) getView().findViewById(R.id.detail_layout);
    	layout.removeAllViews();
        if(cursor.moveToFirst()) {
            do {
                addControl(cursor);
            } while(cursor.moveToNext());
        }
    }
    
    /**
     * The model reads the cursor columns that getProjection selected, using the same settings
     * prefix and type.
     */
    protected DetailModel loadModel(Cursor cursor) {
        return DetailModel.fromCursor(getSettings(), settingsPrefix, getDataType(), getDataTypeIndex(), cursor);
    }

    /**
     * With save false this only reports the current state. Otherwise it flips detail.favorite,
     * removes or saves the user data built by buildInfo, and moves the favorite total by -1 or +1.
     * It returns the new state. A null argument throws on unboxing.
     */
    public boolean toggleFavorite(Boolean save) {
        if(!save)
            return detail.favorite;

        if(detail.favorite) {
            detail.favorite = false;
            AppHelper.removeUserData(getActivity(), getSettings(), buildInfo(), getDataType(), getDataTypeIndex());
            adjustTotalFavorites(-1);
        } else {
            detail.favorite = true;
            AppHelper.saveUserData(getActivity(), getSettings(), buildInfo(), getDataType(), getDataTypeIndex());
            adjustTotalFavorites(1);
        }
        return detail.favorite;
    }
    
    /**
     * Changes only the in-memory model; nothing is written to storage here.
     */
    public void setNotes(String notes) {
        detail.notes = notes;
    }
    
    public void shareSocial(String message) {
        Intent intent = new Intent();
        // Targets the share screen by class name, formed by filling getActivityClassPattern with
        // "SocialShareActivity".
        intent.setClassName(getActivity().getPackageName(), String.format(getActivityClassPattern(), "SocialShareActivity"));
        // A null or empty message falls back to the record's own share message.
        if(!StringUtils.isEmpty(message)) {
            intent.putExtra("com.dradetia.message", message);
        } else {
            intent.putExtra("com.dradetia.message", detail.shareMessage);
        }
        startActivity(intent);
    }
    
    protected DetailCursorAdapter createAdapter() {
    	// The adapter starts with no cursor. Its text color comes from the DetailTextColor
    	// setting, parsed from a hex string with a default of "FF40FF00".
    	return new DetailCursorAdapter(getActivity(), null, ColorUtils.parseColor(getSettings().getString("DetailTextColor", "FF40FF00")), getProjection());
    }
    
    /**
     * Copies record fields into an EventInfoHolder for the user data calls. The model times are in
     * seconds and are scaled to milliseconds with long arithmetic, so 90 becomes 90000. The record
     * id cast to int goes into minute, and the description goes into notes.
     */
    public EventInfoHolder buildInfo() {
        EventInfoHolder info = new EventInfoHolder();
        info.location = detail.location;
        info.endMillis = 1000L * detail.endTime;
        info.minute = (int)getDetailId();
        info.notes = detail.description;
        info.title = detail.title;
        info.startMillis = 1000L * detail.startTime;
        
        return info;
        
    }
    
    public DetailModel getDetail() {
        return detail;
    }
    
    /**
     * Does nothing unless TotalFavoritesEnabled is set for this prefix. The total is clamped at
     * zero, so 0 with an adjustment of -1 stays 0.
     */
    public void adjustTotalFavorites(int adjustment) {
        if(LowerCasePreferences.hasFlag(settingsPrefix, SocialFlags.TotalFavoritesEnabled)) {
    		detail.totalFavorites += adjustment;
    		if(detail.totalFavorites < 0)
    			detail.totalFavorites = 0;
        }
    }
    
    protected void setDataType(DataType dataType) {
        this.dataType = dataType;
    }
    
    public DataType getDataType() {
        return dataType;
    }
    
    protected void setDataTypeIndex(int typeIndex) {
        this.dataTypeIndex = typeIndex;
    }
    
    public int getDataTypeIndex() {
        return dataTypeIndex;
    }
    
    /**
     * Discards the main loader and requeries it. The new cursor goes through handleLoadFinished
     * again, which reloads the model and notifies the listener.
     */
    public void reload() {
        getLoaderManager().restartLoader(LoaderId.MainCursor.getId(), null, this);
    }
    
    public void setControlListener(ContentController.ControlLoadListener c) {
        controlListener = c;
    }

    /**
     * Shows the dialog on this fragment's FragmentManager under the given tag.
     */
    @Override
    public void showDialog(DialogFragment dialog, String tag) {
        dialog.show(getFragmentManager(), tag);
    }

    protected void setExpandDescription(boolean expand) {
        expandDescription = expand;
    }

}
