/*
 * Builds the panel shown in a photo-delete confirmation dialog and turns its two button taps into
 * callbacks. The constructor sizes and colors this vertical layout. buildViews() then stacks three
 * children: a colored header with a centered title, a message, and a row of two buttons.
 * bindListeners() attaches click handlers that forward to the ConfirmListener passed in. The
 * header color, button text color and button background are read from the AppState singleton while
 * building, and dpToPx converts every size so proportions hold across screen densities.
 */
package com.dradetia.mjf.photoflair.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.controls.PfButtonView;

public class ConfirmView extends LinearLayout {

    private Context context;
    private RelativeLayout header;
    private TextView title;
    private TextView message;
    private TextView yesButton;
    private TextView noButton;
    /**
     * May be null; both click handlers check it, so with no listener the buttons do nothing when
     * tapped.
     */
    private ConfirmListener listener;

    public ConfirmView(Context context, ConfirmListener listener) {
        super(context);
        // Width is fixed at 400 dp (600 px at density 1.5) and height follows the content.
        this.setLayoutParams(new LayoutParams(dpToPx(400), LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        this.listener = listener;
        // buildViews must run before bindListeners, because bindListeners calls setOnClickListener
        // on yesButton and noButton, which stay null until buildViews creates them.
        buildViews();
        bindListeners();
    }

    /**
     * Children are added in the order header, message, button row, which is their top-to-bottom
     * order in this vertical layout.
     */
    public void buildViews() {

        header = new RelativeLayout(getContext());
        LinearLayout.LayoutParams headerContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(55));
        header.setId(10);
        // The int returned by getLastIndex() is used directly as the header's ARGB background
        // color.
        header.setBackgroundColor(AppState.getInstance().getLastIndex());

        title = new TextView(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setId(12);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(Color.WHITE);
        title.setText("Delete Confirmation");
        title.setTextSize(25);
        // With both rules, the title sits in the middle of the 55 dp header whatever its text
        // length.
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        header.addView(title, titleParams);
        addView(header, headerContainer);

        message = new TextView(getContext());
        // The message wraps within a fixed 250 dp width, and CENTER gravity centers each line
        // inside that box.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(dpToPx(250), LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(dpToPx(25), dpToPx(25), dpToPx(25), 0);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setId(11);
        message.setBackgroundColor(Color.TRANSPARENT);
        message.setText("Are you sure you want to delete your photo?");
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        addView(message, messageParams);

        LinearLayout buttonContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        buttonContainerParams.setMargins(0, dpToPx(28), 0, dpToPx(25));
        buttonContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout yesButtonLayout = new LinearLayout(getContext());
        // Weight 1.0 on both wrappers splits the row's leftover width equally between them. Each
        // wrapper's CENTER_HORIZONTAL gravity then centers its button in its share, so Yes lands
        // in the left half and No in the right.
        LinearLayout.LayoutParams yesButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

        yesButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        // Stored in a TextView field, so PfButtonView must be a TextView subtype; only TextView
        // methods are called on it here.
        yesButton = new PfButtonView(getContext());

        LinearLayout.LayoutParams yesButtonViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        yesButton.setId(13);

        // newDrawable() builds a separate Drawable on the icon's shared constant state, so this
        // button's background bounds and state are its own rather than tied to other views using
        // the same icon.
        Drawable d = AppState.getInstance().getIconDrawable().getConstantState().newDrawable(getResources());
        if (d != null && yesButton != null) {
            yesButton.setBackgroundDrawable(d);
        }

        yesButton.setText("Yes");
        // The int returned by getRowCount() is used as the ARGB text color.
        yesButton.setTextColor(AppState.getInstance().getRowCount());
        // At density 2.0 this is 80 px on each side and 16 px above and below the label.
        yesButton.setPadding(dpToPx(40), dpToPx(8), dpToPx(40), dpToPx(8));
        yesButtonLayout.addView(yesButton, yesButtonViewParams);
        buttonContainerLayout.addView(yesButtonLayout, yesButtonLayoutParams);

        LinearLayout noButtonLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams noButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

        noButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        noButton = new PfButtonView(getContext());

        LinearLayout.LayoutParams noButtonViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        noButton.setTextSize(15);
        noButton.setId(14);

        // A second, separate copy, so the No button does not share a Drawable object with the Yes
        // button.
        Drawable d2 = AppState.getInstance().getIconDrawable().getConstantState().newDrawable(getResources());
        if (d != null && noButton != null) {
            noButton.setBackgroundDrawable(d2);
        }

        noButton.setText("No");
        noButton.setTextColor(AppState.getInstance().getRowCount());
        noButton.setPadding(dpToPx(40), dpToPx(8), dpToPx(40), dpToPx(8));
        noButtonLayout.addView(noButton, noButtonViewParams);
        buttonContainerLayout.addView(noButtonLayout, noButtonLayoutParams);

        addView(buttonContainerLayout, buttonContainerParams);
    }

    /**
     * Each handler reads the listener field when the tap happens, not when it is bound.
     */
    private void bindListeners() {
        yesButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onYes();
                }
            }
        });

        noButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onNo();
                }
            }
        });
    }

    /**
     * Rounds dp times density to the nearest pixel. For example, 55 dp at density 1.5 gives 82.5 +
     * 0.5 = 83.0, which casts to 83 px. The cast alone would truncate, so the added 0.5 makes
     * positive values round half up.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * onYes fires for the Yes button and onNo for the No button. Nothing in this view hides the
     * dialog, so the implementer must handle that.
     */
    public interface ConfirmListener {
        public void onYes();

        public void onNo();

    }
}
