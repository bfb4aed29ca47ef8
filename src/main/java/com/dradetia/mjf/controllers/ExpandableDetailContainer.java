/*
 * Wraps a content view in a bordered box with an optional title tab and a "show more" bar. The bar
 * collapses the content to a fixed height and expands it back to its measured height. The
 * constructor inflates the holder layout and reads colours and tab alignment from preferences;
 * setupContent then styles the views and waits for the first layout pass to measure the content.
 * updateHeight records that measured height once and, when it is larger than the collapsed height,
 * shows the bar and clamps the container. The bar's tag holds the state (null or "hiding" for
 * collapsed, "showing" for expanded); collapse, expand and the click handler read and write it,
 * and both toggles post their work to the UI thread.
 */
package com.dradetia.mjf.controllers;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.util.StringUtils;

public class ExpandableDetailContainer extends RelativeLayout {
    private ViewGroup contentView;
    private ToggleInterceptor toggleInterceptor;
    /**
     * Collapsed height in dp, converted to pixels each time it is used; null means the content is
     * never clamped.
     */
    private Integer collapsedHeight;
    /**
     * Expanded height in pixels, taken from the content's first non-zero measured height; 0 means
     * it has not been measured yet.
     */
    private Integer expandedHeight;
    private boolean expandable;
    private BitmapDrawable showMoreArrow;
    private BitmapDrawable showLessArrow;
    private Context context;

    private LinearLayout tabContainer;
    private TextView tabTextView;
    private LinearLayout showMoreView;
    private TextView showMoreTextView;
    private ImageView showArrowImage;
    private FrameLayout childContainer;

    private RelativeLayout borderLayout;
    private int borderColor;
    private int backgroundColor;
    private TabAlignment tabAlignment;
    private int containerTitleColor;
    private int containerTitleTextColor;
    private int showMoreColor;
    private int showMoreTextColor;
    private LowerCasePreferences settings;

    public ExpandableDetailContainer(Context context, ViewGroup content, Integer collapsedHeight, boolean expandable, String tabTitle,
                                     LowerCasePreferences settings, ToggleInterceptor toggleInterceptor) {
        // Delegates with a default padding of 15 dp.
        this(context, content, collapsedHeight, expandable, tabTitle, settings, toggleInterceptor, 15);
    }

    public ExpandableDetailContainer(Context context, ViewGroup content, Integer collapsedHeight, boolean expandable, String tabTitle,
                                     LowerCasePreferences settings, ToggleInterceptor toggleInterceptor, int padding) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.detail_content_holder_control, this, true);

        int dpPadding = AppHelper.dpToPx(padding, context);
        // Padding is applied on the left, top and right only, converted through AppHelper.dpToPx.
        this.setPadding(dpPadding, dpPadding, dpPadding, 0);
        this.context = context;
        this.collapsedHeight = collapsedHeight;
        this.expandedHeight = 0;
        this.settings = settings;
        this.toggleInterceptor = toggleInterceptor;
        this.expandable = expandable;
        this.contentView = content;

        this.tabContainer = (LinearLayout) this.findViewById(R.id.tab_container);
        this.tabTextView = (TextView) this.findViewById(R.id.tab_textview);
        this.childContainer = (FrameLayout) this.findViewById(R.id.child_control_container);
        this.showMoreView = (LinearLayout) this.findViewById(R.id.show_more_view);
        this.showMoreTextView = (TextView) this.findViewById(R.id.show_more_textview);
        this.showArrowImage = (ImageView) this.findViewById(R.id.show_arrow_imageview);
        this.borderLayout = (RelativeLayout) this.findViewById(R.id.border_layout);

        this.borderColor = ColorUtils.parseColor(this.settings.getString("DetailContainerBorderColor", "FF474747"));
        this.backgroundColor = ColorUtils.parseColor(this.settings.getString("DetailContainerBackgroundColor", "FFFFFFFF"));
        // DetailTabAlignment is used as a position in TabAlignment, defaulting to 1 (Left); stored
        // values outside 0–3 make fromValue throw.
        this.tabAlignment = TabAlignment.fromValue(this.settings.getInt("DetailTabAlignment", 1));
        this.containerTitleColor = ColorUtils.parseColor(this.settings.getString("ContainerTitleColor", "FF474747"));
        this.containerTitleTextColor = ColorUtils.parseColor(this.settings.getString("ContainerTitleTextColor", "FFFFFFFF"));
        this.showMoreColor = ColorUtils.parseColor(this.settings.getString("ShowMoreColor", "FF474747"));
        this.showMoreTextColor = ColorUtils.parseColor(this.settings.getString("ShowMoreTextColor", "FFFFFFFF"));

        // setupContent reads the colour and alignment fields above, so they must be loaded first.
        setupContent(content, tabTitle, expandable);
        bindShowMoreClick();
    }

    private void setupContent(final ViewGroup content, String tabTitle, boolean expandable) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        Resources resources = EventApplication.getAppContext().getResources();
        // Builds <skins dir>/<selected skin>/%1$s, which is filled in below with each arrow image
        // name.
        StringBuilder skinPathPattern = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath());
        skinPathPattern.append("/");
        skinPathPattern.append(LowerCasePreferences.getSelectedSkin(context));
        skinPathPattern.append("/%1$s");

        showMoreArrow = new BitmapDrawable(resources, String.format(skinPathPattern.toString(), "ind_arrow_show_more.png"));
        // setTargetDensity scales each arrow bitmap for the screen's actual density.
        showMoreArrow.setTargetDensity(outMetrics);
        showLessArrow = new BitmapDrawable(resources, String.format(skinPathPattern.toString(), "ind_arrow_show_less.png"));
        showLessArrow.setTargetDensity(outMetrics);

        // Starts with the show-more arrow to match the initial collapsed state, where the tag is
        // null.
        showArrowImage.setImageDrawable(showMoreArrow);

        // Only expandable containers get the background colour and a 2 px frame; the frame comes
        // from padding the border layout so that its colour shows around the child.
        if (expandable) {
            this.childContainer.setBackgroundColor(backgroundColor);
            this.borderLayout.setBackgroundColor(borderColor);
            this.borderLayout.setPadding(2, 2, 2, 2);
        }

        this.showMoreView.setBackgroundColor(showMoreColor);
        this.showMoreTextView.setTextColor(showMoreTextColor);
        // Content.
        if (!StringUtils.isEmpty(tabTitle)) {
            this.tabContainer.setVisibility(View.VISIBLE);
            switch (tabAlignment) {
                case None:
                    this.tabContainer.setVisibility(View.GONE);
                    break;
                case Center:
                    this.tabContainer.setGravity(Gravity.CENTER);
                    break;
                case Right:
                    this.tabContainer.setGravity(Gravity.RIGHT);
                    break;
                default:
                    this.tabContainer.setGravity(Gravity.LEFT);
                    break;
            }
            // Tints the tab's background drawable with the title colour while keeping the
            // drawable's shape.
            this.tabTextView.getBackground().setColorFilter(containerTitleColor, PorterDuff.Mode.SRC_ATOP);
            this.tabTextView.setText(tabTitle);
            this.tabTextView.setTextColor(containerTitleTextColor);
        }

        if (content != null) {
            childContainer.addView(content);
            // Height can only be read after layout, so a one-shot global layout listener removes
            // itself and then measures the content.
            final ViewTreeObserver observer = content.getViewTreeObserver();
            if (observer.isAlive()) {
                observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onGlobalLayout() {
                        // Before API 16 the removal method is named removeGlobalOnLayoutListener;
                        // later versions use removeOnGlobalLayoutListener.
                        if (Build.VERSION.SDK_INT < 16) {
                            content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        } else {
                            content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                        updateHeight();
                    }
                });
            }
        }
    }

    private void updateHeight() {
        // Records the height only once: after expandedHeight is above 0, later calls are ignored,
        // and content with zero height is skipped until it has a size.
        if (contentView != null && expandedHeight <= 0 && contentView.getHeight() > 0) {
            this.expandedHeight = contentView.getHeight();

            // Clamps only when the collapsed height in pixels is smaller than the content. For
            // example, with a collapsed height of 200 px and content 500 px tall, the bar appears
            // and the container is set to 200 px; with content 150 px tall nothing changes.
            if (this.collapsedHeight != null && AppHelper.dpToPx(this.collapsedHeight, context) < this.expandedHeight) {
                // Once disableShowMore has run, the bar stays hidden here even when the content is
                // clamped.
                if (!showMoreDisabled)
                    this.showMoreView.setVisibility(View.VISIBLE);
                this.childContainer.getLayoutParams().height = AppHelper.dpToPx(this.collapsedHeight, this.context);
            }
        }
    }

    private void bindShowMoreClick() {
        this.showMoreView.setOnClickListener(new OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // With no interceptor set, every click toggles the state.
                boolean canToggle = true;
                if (toggleInterceptor != null) {
                    canToggle = !toggleInterceptor.canToggle(isCollapsed());
                }
                if (canToggle) {
                    if (isCollapsed()) {
                        expand(true);
                    } else {
                        collapse(true);
                    }
                }
            }
        });
    }

    /**
     * Does nothing unless the container is expanded; the change is posted to the view's message
     * queue, so it runs later on the UI thread.
     */
    public void collapse(final boolean animated) {
        if (isExpanded()) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // The tag is set first because isCollapsed and isExpanded read it; the text
                    // and arrow then offer the opposite action.
                    showMoreView.setTag("hiding");
                    showMoreTextView.setText(getResources().getString(R.string.detail_container_show_more));
                    showArrowImage.setImageDrawable(showMoreArrow);

                    // ValueAnimator needs API 11, so on older devices, or when animated is false,
                    // the height is assigned directly.
                    if (Build.VERSION.SDK_INT >= 11 && animated) {
                        animateHeight(expandedHeight, AppHelper.dpToPx(collapsedHeight, context));
                    } else {
                        childContainer.getLayoutParams().height = AppHelper.dpToPx(collapsedHeight, context);
                    }
                }
            });
        }
    }

    /**
     * Mirrors collapse: it acts only when the container is collapsed, including the initial
     * null-tag state, and grows it to the measured expandedHeight.
     */
    public void expand(final boolean animated) {
        if (isCollapsed()) {
            this.post(new Runnable() {
                @Override
                public void run() {
                    // Set views for expansion and expand the container.
                    showMoreView.setTag("showing");
                    showMoreTextView.setText(getResources().getString(R.string.detail_container_show_less));
                    showArrowImage.setImageDrawable(showLessArrow);

                    if (Build.VERSION.SDK_INT >= 11 && animated) {
                        animateHeight(AppHelper.dpToPx(collapsedHeight, context), expandedHeight);
                    } else {
                        childContainer.getLayoutParams().height = expandedHeight;
                    }
                }
            });
        }

    }

    public boolean isCollapsed() {
        // A null tag, which holds before the first toggle, counts as collapsed; the tag is
        // compared with == against the same string literals that collapse and expand assign.
        return showMoreView.getTag() == null || showMoreView.getTag() == "hiding";
    }

    public boolean isExpanded() {
        return showMoreView.getTag() == "showing";
    }

    /**
     * Handed out by getListLoaderListener. A positive count shows the container and measures again
     * after the next layout; a count of zero or less changes nothing.
     */
    private ItemCountListener itemCountListener = new ItemCountListener() {
        @Override
        public void onItemCountChanged(int count) {
            if (count > 0) {
                setVisibility(View.VISIBLE);
                final ViewTreeObserver observer = getViewTreeObserver();
                if (observer.isAlive()) {
                    observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @SuppressLint("NewApi")
                        @Override
                        public void onGlobalLayout() {
                            // The listener removes itself after a single call, then runs
                            // updateHeight again, which still does nothing if a height was already
                            // recorded.
                            if (getViewTreeObserver().isAlive()) {
                                if (Build.VERSION.SDK_INT < 16) {
                                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                                } else {
                                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                }
                                updateHeight();
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Handed out by getControlLoaderListener; it maps visible to VISIBLE and not visible to GONE,
     * so a hidden container takes no space.
     */
    private VisibilityListener visibilityListener = new VisibilityListener() {
        @Override
        public void onVisibilityChanged(boolean isVisible) {
            if (isVisible) {
                setVisibility(View.VISIBLE);
            } else {
                setVisibility(View.GONE);
            }
        }
    };

    public ItemCountListener getListLoaderListener() {
        return itemCountListener;
    }

    public VisibilityListener getControlLoaderListener() {
        return visibilityListener;
    }

    public boolean isExpandable() {
        return expandable;
    }

    /**
     * Consulted by the show-more click, which passes in the current collapsed state.
     */
    public interface ToggleInterceptor {
        public boolean canToggle(boolean isToExpand);
    }

    public interface ItemCountListener {
        public void onItemCountChanged(int count);
    }

    public interface VisibilityListener {
        public void onVisibilityChanged(boolean isVisible);
    }

    /**
     * Set only by disableShowMore; once it is true, updateHeight no longer shows the bar.
     */
    private boolean showMoreDisabled = false;

    /**
     * When on, replaces the configured colours with fixed white and gray backgrounds and #50595f
     * text; when off, restores the colours read from preferences. Expandable containers get the 2
     * px border padding in both cases.
     */
    public void setEasyReaderModeOn(boolean on) {
        if (on) {
            if (isExpandable()) {
                this.childContainer.setBackgroundColor(Color.WHITE);
                this.borderLayout.setBackgroundColor(Color.WHITE);
                this.borderLayout.setPadding(2, 2, 2, 2);
            }

            this.showMoreView.setBackgroundColor(Color.GRAY);
            this.showMoreTextView.setTextColor(Color.parseColor("#50595f"));

            this.tabTextView.getBackground().setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP);
            this.tabTextView.setTextColor(Color.parseColor("#50595f"));
        } else {
            if (isExpandable()) {
                this.childContainer.setBackgroundColor(backgroundColor);
                this.borderLayout.setBackgroundColor(borderColor);
                this.borderLayout.setPadding(2, 2, 2, 2);
            }
            this.showMoreView.setBackgroundColor(showMoreColor);
            this.showMoreTextView.setTextColor(showMoreTextColor);

            this.tabTextView.getBackground().setColorFilter(containerTitleColor, PorterDuff.Mode.SRC_ATOP);
            this.tabTextView.setTextColor(containerTitleTextColor);
        }
    }

    public enum TabAlignment {
        /**
         * The declared order must match the stored integers, because fromValue indexes values() by
         * position and never reads the value field; for example, 2 gives Center.
         */
        None(0), Left(1), Center(2), Right(3);

        private int value;

        private TabAlignment(int value) {
            this.value = value;
        }

        private static final TabAlignment[] allValues = values();

        public static TabAlignment fromValue(int value) {
            return allValues[value];
        }
    }

    /**
     * Expands without animation if the container is not already expanded, then hides the bar. The
     * expand step is posted, so it runs after this method returns.
     */
    public void disableShowMore() {
        showMoreDisabled = true;
        if (!isExpanded())
            expand(false);
        showMoreView.setVisibility(View.GONE);
    }

    @SuppressLint("NewApi")
    private void animateHeight(float base, float top) {
        // Animates from base to top in pixels over 300 ms, writing each frame's value into the
        // child's layout height and requesting a new layout. For example, going from 200 to 500
        // passes through 350 at the midpoint of the accelerate-decelerate curve.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(base, top);
        valueAnimator.setDuration(300);
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                childContainer.getLayoutParams().height = value.intValue();
                childContainer.requestLayout();
            }
        });
        valueAnimator.start();
    }

}
