package com.dradetia.mjf.views;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.actionbarsherlock.internal.widget.IcsLinearLayout;
import com.actionbarsherlock.internal.widget.IcsListPopupWindow;
import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.widget.ActivityChooserModel;
import com.dradetia.mjf.R;
import com.dradetia.mjf.ResourceIds;
import com.dradetia.mjf.tasks.BaseAsyncTask;

/**
 * This class is a view for choosing an activity for handling a given {@link Intent}.
 */
@SuppressWarnings("deprecation")
public class ActivityChooserView extends ViewGroup implements ActivityChooserModel.ActivityChooserModelClient {

    /**
     * Whether the platform supports the activated state of views.
     */
    private static final boolean IS_HONEYCOMB_OR_LATER = Build.VERSION.SDK_INT >= 11;

    /**
     * An adapter for displaying the activities in a {@link android.widget.AdapterView}.
     */
    private final ChooserAdapter adapter;
    /**
     * Implementation of various interfaces to avoid publishing them in the APIs.
     */
    private final ChooserListener listener;
    /**
     * The content view.
     */
    private final IcsLinearLayout contentView;
    /**
     * The expand activities action button;
     */
    private final FrameLayout expandActivitiesButton;
    /**
     * The image for the expand activities action button;
     */
    private final ImageView expandActivitiesIcon;
    /**
     * The button for a default activity
     */
    private final FrameLayout defaultActivityButton;
    /**
     * The image for the default activity.
     */
    private final ImageView defaultActivityIcon;
    /**
     * The maximum width of this view.
     */
    private final int maxWidth;
    /**
     * The default background drawable if expand/collapse is enabled.
     */
    private final Drawable contentBackground;
    /**
     * Kept for string lookups, the package manager and starting the chosen activity.
     */
    private final Context context;
    /**
     * Popup window for showing the activity overflow list.
     */
    private IcsListPopupWindow listPopupWindow;
    /**
     * Observer for the model data.
     */
    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        // Model changes are passed to the adapter. The adapter's own observer then refreshes the
        // buttons.
        @Override
        public void onChanged() {
            super.onChanged();
            adapter.notifyDataSetChanged();
        }
        @Override
        public void onInvalidated() {
            super.onInvalidated();
            adapter.notifyDataSetInvalidated();
        }
    };
    /**
     * The max number of activities that can be displayed by default.
     */
    private int initialActivityCount = 4;
    /**
     * Flag whether this view is attached to a window.
     */
    private boolean attachedToWindow;
    /**
     * Flag whether the popup is used to pick the default activity.
     */
    private boolean chooseDefaultOnly;
    /**
     * String resource for formatting content description of the default target.
     */
    private int defaultActionDescriptionId;
    /**
     * Popup window dismiss listener to notify the outside world.
     */
    private PopupWindow.OnDismissListener dismissListener;
    /**
     * ActionProvider Object
     */
    ActionProvider provider;

    /**
     * Create a new instance.
     *
     * @param context The application environment.
     * @param attrs A collection of attributes.
     */
    public ActivityChooserView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ActivityChooserView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        TypedArray attributesArray = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.SherlockActivityChooserView, defStyle, 0);

        // These indices must match the order of the SherlockActivityChooserView styleable array.
        // The initial count defaults to 4.
        initialActivityCount = attributesArray.getInt(1, 4);
        Drawable expandActivityOverflowButtonDrawable = attributesArray.getDrawable(2);

        // Values are read out before recycling, because the TypedArray must not be used after
        // recycle().
        attributesArray.recycle();

        LayoutInflater inflater = LayoutInflater.from(this.context);
        // Inflated with this view as the attached parent, so the findViewById calls below find the
        // children.
        inflater.inflate(R.layout.abs__activity_chooser_view, this, true);

        this.listener = new ChooserListener();

        // view layout with data adapter
        this.contentView = (IcsLinearLayout) findViewById(R.id.abs__activity_chooser_view_content);
        // The original background is kept so updateButtons can restore it after clearing it.
        this.contentBackground = this.contentView.getBackground();

        // default activity button
        this.defaultActivityButton = (FrameLayout) findViewById(R.id.abs__default_activity_button);
        this.defaultActivityButton.setOnClickListener(this.listener);
        this.defaultActivityButton.setOnLongClickListener(this.listener);

        this.defaultActivityIcon = (ImageView) this.defaultActivityButton.findViewById(R.id.abs__image);
        this.expandActivitiesButton = (FrameLayout) findViewById(R.id.abs__expand_activities_button);
        this.expandActivitiesButton.setOnClickListener(this.listener);

        this.expandActivitiesIcon = (ImageView) expandActivitiesButton.findViewById(R.id.abs__image);
        this.expandActivitiesIcon.setImageDrawable(expandActivityOverflowButtonDrawable);

        this.adapter = new ChooserAdapter();
        // Any adapter change, including a new limit or a footer toggle, updates the button state.
        this.adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                updateButtons();
            }
        });

        Resources resources = context.getResources();
        // The popup is at most as wide as the larger of half the screen width and the dialog width
        // dimension. For example, a 720 px screen and a 320 px dimension give 360 px.
        this.maxWidth = Math.max(resources.getDisplayMetrics().widthPixels / 2,
                resources.getDimensionPixelSize(R.dimen.abs__config_prefDialogWidth));
    }

    /**
     * Sets a new activity chooser model.
     *
     * @param dataModel The model.
     */
	@Override
	public void setActivityChooserModel(ActivityChooserModel dataModel) {
        this.adapter.setDataModel(dataModel);
        // An open popup is closed and reopened so it reflects the new model.
        if (this.isPopupShowing()) {
            this.dismissPopup();
            this.showPopup();
        }
    }

    /**
     * Sets the expand action activity overflow button drawable.
     *
     * @param drawable The drawable.
     */
    public void setExpandActivityOverflowButtonDrawable(Drawable drawable) {
        this.expandActivitiesIcon.setImageDrawable(drawable);
    }

    /**
     * Sets the expand action activity overflow button description.
     *
     * @param resourceId The content description resource id.
     */
    public void setExpandActivityOverflowButtonContentDescription(int resourceId) {
        CharSequence contentDescription = this.context.getString(resourceId);
        this.expandActivitiesIcon.setContentDescription(contentDescription);
    }

    /**
     * Set the provider hosting this view, if applicable.
     *
     * @param provider Provider hosting this view.
     */
    public void setProvider(ActionProvider provider) {
        this.provider = provider;
    }

    /**
     * Shows the popup window with activities.
     *
     * @return True if the popup was shown, false if already showing.
     */
    public boolean showPopup() {
        // The popup needs a window, so nothing is shown while detached.
        if (this.isPopupShowing() || !this.attachedToWindow) {
            return false;
        }
        this.chooseDefaultOnly = false;
        this.showPopupWithLimit(this.initialActivityCount);
        return true;
    }

    /**
     * Integer.MAX_VALUE means no limit and no footer. Throws IllegalStateException when no model
     * has been set.
     */
    private void showPopupWithLimit(int maxActivityCount) {
        if (this.adapter.getDataModel() == null) {
            throw new IllegalStateException("No data model. Did you call #setDataModel?");
        }

        // Removed again in dismissPopup and onDetachedFromWindow.
        this.getViewTreeObserver().removeGlobalOnLayoutListener(this.globalLayoutListener);
        this.getViewTreeObserver().addOnGlobalLayoutListener(this.globalLayoutListener);

        final boolean defaultActivityButtonShown = this.defaultActivityButton.getVisibility() == VISIBLE;
        final int activityCount = adapter.getActivityCount();
        // When the default button is visible, the list leaves out the default. One extra activity
        // therefore fits before a footer is needed.
        final int maxActivityCountOffset = defaultActivityButtonShown ? 1 : 0;
        // Example: limit 4, button shown, 6 activities. Since 6 > 5, the footer is shown with a
        // limit of 3. That gives 3 activity rows plus the footer, so the row count stays at 4.
        if (maxActivityCount != Integer.MAX_VALUE
                && activityCount > maxActivityCount + maxActivityCountOffset) {
            this.adapter.setShowFooter(true);
            adapter.setMaxActivityCount(maxActivityCount - 1);
        } else {
            this.adapter.setShowFooter(false);
            this.adapter.setMaxActivityCount(maxActivityCount);
        }
        IcsListPopupWindow popupWindow = this.getListPopupWindow();
        // Flags and width are set only when the popup opens. An open popup only gets the new limit
        // and footer state.
        if (!popupWindow.isShowing()) {
            // The default is listed when picking a new default or when there is no default button.
            // It is highlighted only when the button is visible, which here means choose-default
            // mode.
            if (this.chooseDefaultOnly || !defaultActivityButtonShown) {
                this.adapter.setDefaultFlags(true, defaultActivityButtonShown);
            } else {
                this.adapter.setDefaultFlags(false, false);
            }
            // Measured over all activities, so the width does not change when the list expands.
            int contentWidth = Math.min(adapter.measureContentWidth(), this.maxWidth);
            popupWindow.setContentWidth(contentWidth);
            popupWindow.show();
            if (this.provider != null) {
                this.provider.subUiVisibilityChanged(true);
            }
            popupWindow.getListView().setContentDescription(this.context.getString(R.string.abs__activitychooserview_choose_application));
        }
    }

    /**
     * Dismisses the popup window with activities.
     *
     * @return True if dismissed, false if already dismissed.
     */
    public boolean dismissPopup() {
        if (this.isPopupShowing()) {
            this.getListPopupWindow().dismiss();
            ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
            // A ViewTreeObserver that is no longer alive throws on use, so removal is skipped
            // then.
            if (viewTreeObserver.isAlive()) {
                viewTreeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
            }
        }
        return true;
    }

    /**
     * Gets whether the popup window with activities is showing.
     *
     * @return True if the popup is showing.
     */
    public boolean isPopupShowing() {
        return this.getListPopupWindow().isShowing();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            // The model observer is held only while attached, and is dropped again in
            // onDetachedFromWindow.
            dataModel.registerObserver(this.dataSetObserver);
        }
        this.attachedToWindow = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ActivityChooserModel dataModel = this.adapter.getDataModel();
        if (dataModel != null) {
            dataModel.unregisterObserver(this.dataSetObserver);
        }
        ViewTreeObserver viewTreeObserver = this.getViewTreeObserver();
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.removeGlobalOnLayoutListener(this.globalLayoutListener);
        }
        this.attachedToWindow = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View child = this.contentView;
        // Without the default button, the given height is forced to EXACTLY, so the content fills
        // the full height.
        if (this.defaultActivityButton.getVisibility() != VISIBLE) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                    MeasureSpec.getSize(heightMeasureSpec), MeasureSpec.EXACTLY);
        }

        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        this.setMeasuredDimension(child.getMeasuredWidth(), child.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Let the content view take as much as possible since it may become
        // smaller than the current ActivityChooser view width in which case
        // it will start ellipsizing.
        this.contentView.layout(0, 0, right - left, bottom - top);

        if (!this.getListPopupWindow().isShowing()) {
            this.dismissPopup();
        } else {
            // An open popup is shown again with its current limit, so it follows the new layout.
            this.showPopupWithLimit(this.adapter.getMaxActivityCount());
        }
    }

    /**
     * Gets the data model backing this view.
     *
     * @return The data model.
     */
    public ActivityChooserModel getDataModel() {
        return this.adapter.getDataModel();
    }

    /**
     * Sets a listener to receive a callback when the popup is dismissed.
     *
     * @param listener The listener to be notified upon dismissal.
     */
    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        this.dismissListener = listener;
    }

    /**
     * Sets the initial count for activities to show if not set to show all
     * activities.
     *
     * @param itemCount The default activities count.
     */
    public void setInitialActivityCount(int itemCount) {
        this.initialActivityCount = itemCount;
    }

    /**
     * Sets a content description of the default action button. This
     * resource should be a string taking one formatting argument and
     * will be used to format the content description of the button
     * dynamically depending on the current default action.
     *
     * @param resourceId The resource id.
     */
    public void setDefaultActionButtonContentDescription(int resourceId) {
        this.defaultActionDescriptionId = resourceId;
    }

    /**
     * Gets the list popup window which is lazily initialized.
     *
     * @return The popup.
     */
    private IcsListPopupWindow getListPopupWindow() {
        // Created on first use, anchored to this view and modal. Item clicks and dismissal go to
        // the shared listener.
        if (this.listPopupWindow == null) {
            this.listPopupWindow = new IcsListPopupWindow(this.getContext());
            this.listPopupWindow.setAdapter(this.adapter);
            this.listPopupWindow.setAnchorView(ActivityChooserView.this);
            this.listPopupWindow.setModal(true);
            this.listPopupWindow.setOnItemClickListener(this.listener);
            this.listPopupWindow.setOnDismissListener(this.listener);
        }
        return this.listPopupWindow;
    }

    /**
     * Updates the buttons state.
     */
    private void updateButtons() {
        // The expand button is disabled when the adapter has no rows.
        if (this.adapter.getCount() > 0) {
            this.expandActivitiesButton.setEnabled(true);
        } else {
            this.expandActivitiesButton.setEnabled(false);
        }
        final int activityCount = this.adapter.getActivityCount();
        final int historySize = this.adapter.getHistorySize();
        // The default button appears only when there are activities and some history.
        if (activityCount > 0 && historySize > 0) {
            this.defaultActivityButton.setVisibility(VISIBLE);
            ResolveInfo activity = this.adapter.getDefaultActivity();
            PackageManager packageManager = this.context.getPackageManager();
            this.defaultActivityIcon.setImageDrawable(activity.loadIcon(packageManager));
            // A zero id means no description format was set.
            if (this.defaultActionDescriptionId != 0) {
                CharSequence label = activity.loadLabel(packageManager);
                String contentDescription = this.context.getString(
                        this.defaultActionDescriptionId, label);
                this.defaultActivityButton.setContentDescription(contentDescription);
            }
        } else {
            this.defaultActivityButton.setVisibility(View.GONE);
        }
        // The content background is shown only together with the default button.
        if (this.defaultActivityButton.getVisibility() == VISIBLE) {
            this.contentView.setBackgroundDrawable(this.contentBackground);
        } else {
            this.contentView.setBackgroundDrawable(null);
        }
    }

    /**
     * Interface implementation to avoid publishing them in the APIs.
     */
    private class ChooserListener implements AdapterView.OnItemClickListener, OnClickListener,
            OnLongClickListener, PopupWindow.OnDismissListener {

        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
            ChooserAdapter adapter = (ChooserAdapter) adapterView.getAdapter();
            switch (adapter.getItemViewType(position)) {
                case ChooserAdapter.ITEM_VIEW_TYPE_FOOTER:
                    // The footer row expands the list to every activity.
                    ActivityChooserView.this.showPopupWithLimit(Integer.MAX_VALUE);
                    break;

                case ChooserAdapter.ITEM_VIEW_TYPE_ACTIVITY:
                    ActivityChooserView.this.dismissPopup();
                    if (ActivityChooserView.this.chooseDefaultOnly) {
                        // In choose-default mode, row 0 is already the default, so picking it
                        // changes nothing. Any other row becomes the new default.
                        if (position > 0) {
                            ActivityChooserView.this.adapter.getDataModel().setDefaultActivity(position);
                        }
                    } else {
                        // When the list leaves out the default, row 0 shows model activity 1, so
                        // the position is shifted by one.
                        if (!ActivityChooserView.this.adapter.isIncludingDefault()) {
                            position++;
                        }
                        Intent launchIntent = ActivityChooserView.this.adapter.getDataModel().chooseActivity(position);
                        // Nothing is launched when the model returns no intent.
                        if (launchIntent != null) {
                            // The launch goes through LaunchIntentTask, which starts the activity
                            // from onPostExecute.
                            new LaunchIntentTask().execute(new Intent[]{launchIntent});
                        }
                    }
                    break;

                default:
                    throw new IllegalArgumentException();
            }
        }

        public void onClick(View view) {
            if (view == ActivityChooserView.this.defaultActivityButton) {
                ActivityChooserView.this.dismissPopup();
                ResolveInfo defaultActivity = ActivityChooserView.this.adapter.getDefaultActivity();
                // The default is mapped back to its model index, because chooseActivity takes an
                // index.
                final int index = ActivityChooserView.this.adapter.getDataModel().getActivityIndex(defaultActivity);
                Intent launchIntent = ActivityChooserView.this.adapter.getDataModel().chooseActivity(index);
                if (launchIntent != null) {
                    new LaunchIntentTask().execute(new Intent[]{launchIntent});
                }
            } else if (view == ActivityChooserView.this.expandActivitiesButton) {
                // The expand button always opens in normal mode with the initial limit.
                ActivityChooserView.this.chooseDefaultOnly = false;
                ActivityChooserView.this.showPopupWithLimit(ActivityChooserView.this.initialActivityCount);
            } else {
                throw new IllegalArgumentException();
            }
        }

        public boolean onLongClick(View view) {
            if (view == ActivityChooserView.this.defaultActivityButton) {
                // A long press opens the list for picking a new default, but only when there are
                // rows. It always consumes the event.
                if (ActivityChooserView.this.adapter.getCount() > 0) {
                    ActivityChooserView.this.chooseDefaultOnly = true;
                    ActivityChooserView.this.showPopupWithLimit(ActivityChooserView.this.initialActivityCount);
                }
            } else {
                throw new IllegalArgumentException();
            }
            return true;
        }

        @Override
        public void onDismiss() {
            // Tells the outside listener, and then the provider, that the sub UI is gone.
            this.notifyDismissListener();
            if (ActivityChooserView.this.provider != null) {
                ActivityChooserView.this.provider.subUiVisibilityChanged(false);
            }
        }

        private void notifyDismissListener() {
            if (ActivityChooserView.this.dismissListener != null) {
                ActivityChooserView.this.dismissListener.onDismiss();
            }
        }
    }

    /**
     * Keeps the popup in sync with the visibility of this view on layout changes.
     */
    private final ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (ActivityChooserView.this.isPopupShowing()) {
                // If this view is hidden while the popup is open, the popup is closed. Otherwise
                // show() is called again so the popup moves with its anchor.
                if (!ActivityChooserView.this.isShown()) {
                    ActivityChooserView.this.getListPopupWindow().dismiss();
                } else {
                    ActivityChooserView.this.getListPopupWindow().show();
                    if (ActivityChooserView.this.provider != null) {
                        ActivityChooserView.this.provider.subUiVisibilityChanged(true);
                    }
                }
            }
        }
    };

    /**
     * Series of methods that are only available on ICS+ so this
     * class can be loaded safely on Gingerbread.
     */
    private static class ActivationHelper {
        public static void setActivated(View v, boolean activated) {
            // Called only behind the IS_HONEYCOMB_OR_LATER check, because setActivated does not
            // exist before API 11.
            v.setActivated(activated);
        }
    }


    private class LaunchIntentTask extends BaseAsyncTask {

        @Override
        protected void onPostExecute(Object o) {
            this.startIntent((Intent) o);
        }

        protected void startIntent(Intent intent) {
            ActivityChooserView.this.context.startActivity(intent);
        }
    }

    /**
     * Adapter for backing the list of activities shown in the popup.
     */
    private class ChooserAdapter extends BaseAdapter {

        /**
         * ID for views that are displayed for the sub-menu.
         */
        private static final int ITEM_VIEW_TYPE_FOOTER = 1;
        /**
         * ID for views that represent an activity in the chooser popup.
         */
        private static final int ITEM_VIEW_TYPE_ACTIVITY = 0;

        /**
         * The number of activities that can be shown in the menu.
         */
        private int maxActivities = 4;
        /**
         * The backing data model.
         */
        private ActivityChooserModel model;
        /**
         * Whether to include the default action.
         */
        private boolean includeDefault;
        /**
         * Whether to show a footer for seeing all activities.
         */
        private boolean showFooter;
        /**
         * Whether to highlight the first/default activity.
         */
        private boolean highlightFirst;

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemViewType(int)
         */
        public int getItemViewType(int position) {
            // When shown, the footer is always the last row.
            if (this.showFooter && position == this.getCount() - 1) {
                return ITEM_VIEW_TYPE_FOOTER;
            }
            return ITEM_VIEW_TYPE_ACTIVITY;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getViewTypeCount()
         */
        public int getViewTypeCount() {
            return 3;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getCount()
         */
		public int getCount() {
            int activityCount = this.model.getActivityCount();
            final int offset;
            // The default is excluded only when the model has one, which makes the shift one or
            // zero.
            if (!this.includeDefault && this.model.getDefaultActivity() != null) {
                offset = 1;
            } else {
                offset = 0;
            }
            // Example: 6 activities, default excluded, limit 3. min(5, 3) = 3 rows, plus 1 for the
            // footer, gives 4.
            activityCount = Math.min(activityCount - offset, this.maxActivities);
            if (this.showFooter) {
                activityCount++;
            }
            return activityCount;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItem(int)
         */
        public Object getItem(int position) {
            final int itemViewType = this.getItemViewType(position);
            switch (itemViewType) {
                case ITEM_VIEW_TYPE_FOOTER:
                    return null;

                case ITEM_VIEW_TYPE_ACTIVITY:
                    // Same shift as in getCount, so row positions map to model indices.
                    if (!this.includeDefault && this.model.getDefaultActivity() != null) {
                        position++;
                    }
                    return this.model.getActivity(position);

                default:
                    throw new IllegalArgumentException();
            }
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getItemId(int)
         */
        public long getItemId(int position) {
            return position;
        }

        /*
         * (non-Javadoc)
         * @see android.widget.Adapter#getView(int, android.view.View,
         * android.view.ViewGroup)
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final int itemViewType = this.getItemViewType(position);
            switch (itemViewType) {
                case ITEM_VIEW_TYPE_FOOTER:
                    if (convertView == null || convertView.getId() != ITEM_VIEW_TYPE_FOOTER) {
                        final LayoutInflater layoutInflater = LayoutInflater.from(ActivityChooserView.this.getContext());
                        convertView = layoutInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                        // The view type is stored as the id, so a recycled footer view can be
                        // reused without reinflating.
                        convertView.setId(ITEM_VIEW_TYPE_FOOTER);
                        TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                        titleView.setText(ActivityChooserView.this.context.getString(R.string.abs__activity_chooser_view_see_all));
                    }
                    return convertView;

                case ITEM_VIEW_TYPE_ACTIVITY:
                    if (convertView == null || convertView.getId() != R.id.abs__list_item) {
                        final LayoutInflater layoutInflater = LayoutInflater.from(ActivityChooserView.this.getContext());
                        convertView = layoutInflater.inflate(R.layout.abs__activity_chooser_view_list_item, parent, false);
                    }
                    PackageManager packageManager = ActivityChooserView.this.context.getPackageManager();
                    // Set the icon
                    ImageView iconView = (ImageView) convertView.findViewById(R.id.abs__icon);
                    ResolveInfo activity = (ResolveInfo) this.getItem(position);
                    iconView.setImageDrawable(activity.loadIcon(packageManager));
                    // Set the title.
                    TextView titleView = (TextView) convertView.findViewById(R.id.abs__title);
                    titleView.setText(activity.loadLabel(packageManager));
                    // Highlight the first item if it is the default one.
                    if (IS_HONEYCOMB_OR_LATER) {
                        // Only row 0 is highlighted, and only when the default is listed and
                        // highlighting was requested. Other rows are cleared, since a recycled
                        // view may still be activated.
                        if (this.includeDefault && position == 0 && this.highlightFirst) {
                            ActivationHelper.setActivated(convertView, true);
                        } else {
                            ActivationHelper.setActivated(convertView, false);
                        }
                    }
                    return convertView;

                default:
                    throw new IllegalArgumentException();
            }
        }

        /**
         * Measures and returns the width of the widest activity view
         * as if all activities were shown.
         *
         * @return The width.
         */
        public int measureContentWidth() {
            // Temporarily lift the limit so that all activities are measured.
            final int oldMaxActivityCount = this.maxActivities;
            // The field is set directly so that observers are not notified, while getCount reports
            // every activity.
            this.maxActivities = Integer.MAX_VALUE;

            int contentWidth = 0;
            final int widthMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int heightMeasureSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            final int itemCount = this.getCount();
            View itemView = null;
            for (int i = 0; i < itemCount; i++) {
                // One view is reused for every row as convertView, and only the widest measured
                // width is kept.
                itemView = this.getView(i, itemView, null);
                itemView.measure(widthMeasureSpec, heightMeasureSpec);
                contentWidth = Math.max(contentWidth, itemView.getMeasuredWidth());
            }

            this.maxActivities = oldMaxActivityCount;

            return contentWidth;
        }

        /**
         * Sets the maximum number of activities to display.
         *
         * @param maxActivityCount The max number.
         */
        public void setMaxActivityCount(int maxActivityCount) {
            // Observers are notified only on a real change, which avoids needless button and list
            // refreshes.
            if (this.maxActivities != maxActivityCount) {
                this.maxActivities = maxActivityCount;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Gets the default activity.
         *
         * @return The default activity.
         */
        public ResolveInfo getDefaultActivity() {
            return this.model.getDefaultActivity();
        }

        /**
         * Sets whether to show the footer view.
         *
         * @param showFooterView True to show.
         */
        public void setShowFooter(boolean showFooterView) {
            if (this.showFooter != showFooterView) {
                this.showFooter = showFooterView;
                this.notifyDataSetChanged();
            }
        }

        /**
         * Gets the number of activities in the backing model.
         *
         * @return The number.
         */
        public int getActivityCount() {
            return this.model.getActivityCount();
        }

        /**
         * Gets the history size of backing model.
         *
         * @return The number.
         */
        public int getHistorySize() {
            return this.model.getHistorySize();
        }

        /**
         * Gets the maximum number activities that can be shown.
         */
        public int getMaxActivityCount() {
            return this.maxActivities;
        }

        /**
         * Sets a new backing model.
         *
         * @param dataModel The new model.
         */
        public void setDataModel(ActivityChooserModel dataModel) {
            ActivityChooserModel oldDataModel = ActivityChooserView.this.adapter.getDataModel();
            // Observer registration is moved from the old model to the new one only while this
            // view is attached.
            if (oldDataModel != null && ActivityChooserView.this.attachedToWindow) {
                oldDataModel.unregisterObserver(ActivityChooserView.this.dataSetObserver);
            }
            this.model = dataModel;
            if (dataModel != null && ActivityChooserView.this.attachedToWindow) {
                dataModel.registerObserver(ActivityChooserView.this.dataSetObserver);
            }
            this.notifyDataSetChanged();
        }

        /**
         * Gets the model to this adapter.
         *
         * @return The adapted model.
         */
        public ActivityChooserModel getDataModel() {
            return this.model;
        }

        /**
         * Sets whether to include the default action as a list item.
         *
         * @param includeDefault True to include.
         * @param highlightDefault True to highlight the default item if
         *     there is an item for the default action.
         */
        public void setDefaultFlags(boolean includeDefault, boolean highlightDefault) {
            // Observers are notified only when either flag actually changes.
            if (this.includeDefault != includeDefault || this.highlightFirst != highlightDefault) {
                this.includeDefault = includeDefault;
                this.highlightFirst = highlightDefault;
                notifyDataSetChanged();
            }
        }

        /**
         * Returns if the activity chooser view contains the default activity.
         *
         * @return True if shown.
         */
        public boolean isIncludingDefault() {
            return this.includeDefault;
        }
    }
}
