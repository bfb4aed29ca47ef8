/*
 * Builds a download progress panel with a header, a message, a thin horizontal progress bar and a
 * Cancel button, and reports Cancel taps through CancelListener. The constructor runs buildViews()
 * to create the children and then bindListeners() to wire the button. setProgress passes values
 * straight to the bar, and PhotoFlairDialog.setProgress forwards its calls here. The header color,
 * button text color and button background come from AppState when the view is built.
 */
package com.dradetia.mjf.photoflair.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.photoflair.AppState;
import com.dradetia.mjf.photoflair.controls.PfButtonView;

public class ProgressView extends LinearLayout {

    /**
     * The ProgressBar below is built from this context rather than getContext().
     */
    private Context context;
    private RelativeLayout header;
    private TextView title;
    private TextView message;
    private ProgressBar progressBar;
    private PfButtonView cancelButton;
    private CancelListener listener;

    public ProgressView(Context context, CancelListener listener) {
        super(context);
        this.setLayoutParams(new LayoutParams(dpToPx(400), LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        this.listener = listener;
        // Must follow buildViews, since the listener is attached to cancelButton, which buildViews
        // creates.
        buildViews();
        bindListeners();
    }

    public void buildViews() {

        header = new RelativeLayout(getContext());
        LinearLayout.LayoutParams headerContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(55));
        header.setId(10);
        // The int from getLastIndex() is applied as the header's color, as in the other dialog
        // panels.
        header.setBackgroundColor(AppState.getInstance().getLastIndex());

        title = new TextView(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setId(12);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(Color.WHITE);
        title.setText("Downloading Content");
        title.setTextSize(25);
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        header.addView(title, titleParams);
        addView(header, headerContainer);

        message = new TextView(getContext());
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(dpToPx(250), LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(dpToPx(25), dpToPx(25), dpToPx(25), 0);
        // The later setGravity(CENTER) call replaces this value, so lines end up centered both
        // ways inside the 250 dp box.
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setId(11);
        message.setBackgroundColor(Color.TRANSPARENT);
        message.setText("Please wait while your content is downloaded.");
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        addView(message, messageParams);

        // progressBarStyleHorizontal gives a determinate bar that fills in proportion to progress,
        // instead of the default spinning indicator. The null AttributeSet means no XML attributes
        // apply.
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // The eight values are x/y radius pairs for the four corners. They are in pixels, not dp,
        // so the rounding does not scale with screen density.
        float radius[] = new float[]{2, 2, 2, 2, 2, 2, 2, 2};
        ShapeDrawable shape = new ShapeDrawable(new RoundRectShape(radius, null, null));
        shape.getPaint().setColor(Color.parseColor("#25a9e1"));
        // A ClipDrawable shows a part of the shape, measured from the left, that matches its
        // level. ProgressBar sets the level from progress over max, so with the default max of
        // 100, setProgress(40) reveals the left 40 percent. No track drawable is set, so the
        // unfilled part shows the white background.
        ClipDrawable progressDrawable = new ClipDrawable(shape, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        progressBar.setProgressDrawable(progressDrawable);
        // The bar is 5 dp tall, with 10 dp margins on all sides that keep it clear of the message
        // and the button.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(5));
        progressParams.setMargins(dpToPx(10), dpToPx(10), dpToPx(10), dpToPx(10));
        addView(progressBar, progressParams);

        LinearLayout buttonContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The single button is centered by the container's gravity, with no weighted wrapper as in
        // the two-button panels.
        buttonContainerLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        buttonContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

        cancelButton = new PfButtonView(getContext());
        // Height is fixed at 35 dp, so the padding below sets only horizontal space and the
        // vertical padding stays zero.
        LinearLayout.LayoutParams cancelButtonViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, dpToPx(35));
        cancelButtonViewParams.setMargins(0, dpToPx(10), 0, dpToPx(10));
        cancelButton.setId(13);
        cancelButton.setTextSize(15);

        // Passes the drawable returned by getIconDrawable() itself, rather than a newDrawable()
        // copy as the Yes/No panels do.
        cancelButton.setBackgroundDrawable(AppState.getInstance().getIconDrawable());

        cancelButton.setText("Cancel");
        cancelButton.setTextColor(AppState.getInstance().getRowCount());
        cancelButton.setPadding(dpToPx(40), 0, dpToPx(40), 0);
        buttonContainerLayout.addView(cancelButton, cancelButtonViewParams);

        addView(buttonContainerLayout, buttonContainerParams);
    }

    private void bindListeners() {
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener, taps do nothing; this view never hides the dialog itself.
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * Same rounding as the other panels. For example, 35 dp at density 3.0 gives 105 + 0.5 =
     * 105.5, which truncates to 105 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * ProgressBar clamps the value to the range 0 to max, so values outside that range show as
     * empty or full.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public interface CancelListener {
        void onCancel();
    }
}
