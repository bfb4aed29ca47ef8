/*
 * Builds a horizontally scrolling bar of pack tiles from an AssetsObject, with one PackItemView
 * per sticker, frame and stock photo entry, added in that group order. Calls must come in order:
 * setAssets creates the HorizontalScrollView, buildPackLayout creates the inner LinearLayout row,
 * and refreshPackItems fills the row and selects the first tile. getNumPackbarChildren and
 * getScrollLayout both read that row. Tapping a tile makes it the selected one, clears the others,
 * and passes the tile, its kind and its id to the registered OnPackBarSelectedListener.
 */
package com.dradetia.mjf.photoflair.store;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.enums.ItemKind;
import com.dradetia.mjf.photoflair.objects.AssetsObject;
import com.dradetia.mjf.photoflair.objects.FrameObject;
import com.dradetia.mjf.photoflair.objects.StickerObject;
import com.dradetia.mjf.photoflair.objects.StockPhotoObject;

import java.util.Map;

public class StorePackBarView extends RelativeLayout implements AdapterView.OnItemSelectedListener {
    private OnPackBarSelectedListener packListener;
    private LinearLayout packLayout;
    private AssetsObject assets;
    private Context context;
    private HorizontalScrollView scrollView;
    private Drawable defaultBackground = null;
    private Drawable selectedBackground = null;
    private Drawable pressedBackground = null;
    private int selectedIndex = 0;

    public StorePackBarView(Context ctx) {
        super(ctx);
        this.context = ctx;
    }

    public StorePackBarView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        this.context = ctx;
    }

    /**
     * Must be called before buildPackLayout, because that method needs the scroll view created
     * here.
     */
    public void setAssets(AssetsObject assets) {
        this.assets = assets;
        setupScrollView();
    }

    private void setupScrollView() {
        // The bar's background comes from the shared AppState footer drawable.
        setBackgroundDrawable(AppState.getInstance().getFooterDrawable());
        scrollView = new HorizontalScrollView(context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        addView(scrollView, layoutParams);
    }

    public void setOnPackBarSelectedListener(OnPackBarSelectedListener listener) {
        packListener = listener;
    }

    public void buildPackLayout() {

        // The row is created only while the scroll view is empty, so repeated calls reuse the same
        // packLayout. A HorizontalScrollView accepts only one direct child.
        if (scrollView.getChildCount() == 0) {
            packLayout = new LinearLayout(context);
            packLayout.setOrientation(LinearLayout.HORIZONTAL);
            packLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            packLayout.setPadding(0, dpToPx(3), 0, dpToPx(3));
            scrollView.addView(packLayout);
        }

        requestLayout();
    }

    /**
     * Rebuilds every tile from the stored assets, then marks the first tile selected through both
     * the View state and the tile's own flag. With no entries, nothing is selected. The listener
     * is not notified, so the caller has to show the first pack itself.
     */
    public void refreshPackItems() {
        packLayout.removeAllViews();
        addPackItems(assets);
        if (packLayout.getChildAt(0) != null) {
            packLayout.getChildAt(0).setSelected(true);
            ((PackItemView) packLayout.getChildAt(0)).setPackSelected(true);
        }
    }

    /**
     * The three loops differ only in the map they read and the ItemKind they pass. Within each
     * group, tiles follow the map's own iteration order. The method always returns true.
     */
    private Boolean addPackItems(AssetsObject obj) {
        for (Map.Entry<String, StickerObject> set : obj.getStickerHash().entrySet()) {
            PackItemView i = new PackItemView(context, set.getKey(), set.getValue(), ItemKind.STICKER);
            i.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uniqueID = ((PackItemView) view).getUniqueID();
                    ItemKind type = ((PackItemView) view).getType();

                    // Tiles are matched by unique ID, so if tiles of different kinds share an ID,
                    // all of them are highlighted. Every other tile is cleared.
                    for (int i = 0; i < packLayout.getChildCount(); i++) {
                        PackItemView child = (PackItemView) packLayout.getChildAt(i);
                        if (child.getUniqueID().equals(uniqueID)) {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        } else {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }

                    }

                    // The listener is optional; without one, only the highlight changes.
                    if (packListener != null) {
                        packListener.onPackSelected(view, type, uniqueID);
                    }

                }
            });
            packLayout.addView(i);
        }

        // Frame tiles use the same click handling as sticker tiles.
        for (Map.Entry<String, FrameObject> set : obj.getFrameHash().entrySet()) {
            PackItemView i = new PackItemView(context, set.getKey(), set.getValue(), ItemKind.FRAME);
            i.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uniqueID = ((PackItemView) view).getUniqueID();
                    ItemKind type = ((PackItemView) view).getType();

                    for (int i = 0; i < packLayout.getChildCount(); i++) {
                        PackItemView child = (PackItemView) packLayout.getChildAt(i);
                        if (child.getUniqueID().equals(uniqueID)) {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        } else {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }

                    }

                    if (packListener != null) {
                        packListener.onPackSelected(view, type, uniqueID);
                    }

                }
            });
            packLayout.addView(i);
        }

        // Stock photo tiles come last and use the same click handling.
        for (Map.Entry<String, StockPhotoObject> set : obj.getStockPhotoHash().entrySet()) {
            PackItemView i = new PackItemView(context, set.getKey(), set.getValue(), ItemKind.STOCK);
            i.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    String uniqueID = ((PackItemView) view).getUniqueID();
                    ItemKind type = ((PackItemView) view).getType();

                    for (int i = 0; i < packLayout.getChildCount(); i++) {
                        PackItemView child = (PackItemView) packLayout.getChildAt(i);
                        if (child.getUniqueID().equals(uniqueID)) {
                            child.setSelected(true);
                            child.setPackSelected(true);
                        } else {
                            child.setSelected(false);
                            child.setPackSelected(false);
                        }

                    }

                    if (packListener != null) {
                        packListener.onPackSelected(view, type, uniqueID);
                    }

                }
            });
            packLayout.addView(i);
        }
        return true;
    }

    /**
     * Uses the same rounding as the detail view: at density 2.0, 3 dp becomes (int)(6.0 + 0.5) = 6
     * px.
     */
    private int dpToPx(int dp) {
        float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Required by AdapterView.OnItemSelectedListener. Selection here comes from the tile click
     * listeners, so both of these callbacks do nothing.
     */
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Counts tiles in the row. It needs buildPackLayout to have created packLayout first.
     */
    public int getNumPackbarChildren() {
        return packLayout.getChildCount();
    }

    public LinearLayout getScrollLayout() {
        return packLayout;
    }

    /**
     * Called after the selection highlight has been updated, with the tapped tile view, its kind
     * and its id.
     */
    public static interface OnPackBarSelectedListener {
        public void onPackSelected(View view, ItemKind type, String uniqueID);
    }
}
