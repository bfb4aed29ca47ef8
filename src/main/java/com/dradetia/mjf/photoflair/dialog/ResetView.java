/*
 * Builds the "Start Over" panel that warns about losing changes and forwards the Yes/No answer to
 * a ResetListener. The constructor sizes and colors this vertical layout, then buildViews()
 * creates a colored header with a centered title, a warning message and a weighted two-button row.
 * bindListeners() then wires the buttons to the listener. Each button gets its own Drawable built
 * from AppState's icon, and the text and header colors are read from AppState when the view is
 * built.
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

public class ResetView extends LinearLayout {

    private Context context;
    private RelativeLayout header;
    private TextView title;
    private TextView message;
    private PfButtonView yesButton;
    private PfButtonView noButton;
    /**
     * May be null; the click handlers check it before each call.
     */
    private ResetListener listener;

    public ResetView(Context context, ResetListener listener) {
        super(context);
        // The width is 400 dp converted to pixels, and the height grows to fit the children added
        // later.
        this.setLayoutParams(new LayoutParams(dpToPx(400), LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(Color.WHITE);
        this.setOrientation(LinearLayout.VERTICAL);
        this.context = context;
        this.listener = listener;
        // Listeners can only be bound after buildViews has assigned yesButton and noButton;
        // reversing the two calls dereferences null fields.
        buildViews();
        bindListeners();
    }

    /**
     * Children are added header first, then message, then button row, matching their top-to-bottom
     * order.
     */
    public void buildViews() {

        header = new RelativeLayout(getContext());
        LinearLayout.LayoutParams headerContainer = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dpToPx(55));
        header.setId(10);
        // The int from getLastIndex() is used as the header's color value.
        header.setBackgroundColor(AppState.getInstance().getLastIndex());

        title = new TextView(getContext());
        RelativeLayout.LayoutParams titleParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        title.setId(12);
        title.setBackgroundColor(Color.TRANSPARENT);
        title.setTextColor(Color.WHITE);
        title.setText("Start Over");
        title.setTextSize(25);
        // Both centering rules keep the title in the middle of the 55 dp header.
        titleParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        titleParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        header.addView(title, titleParams);
        addView(header, headerContainer);

        message = new TextView(getContext());
        // The long warning wraps onto several lines within the fixed 250 dp width, and
        // WRAP_CONTENT height lets the panel grow to fit them.
        LinearLayout.LayoutParams messageParams = new LinearLayout.LayoutParams(dpToPx(250), LayoutParams.WRAP_CONTENT);
        messageParams.setMargins(dpToPx(25), dpToPx(25), dpToPx(25), 0);
        message.setGravity(Gravity.CENTER_HORIZONTAL);
        message.setId(11);
        message.setBackgroundColor(Color.TRANSPARENT);
        message.setText("Going Back will cause you to lose any changes you've made. Are you sure you want to go back?");
        message.setTextColor(Color.BLACK);
        message.setGravity(Gravity.CENTER);
        addView(message, messageParams);

        LinearLayout buttonContainerLayout = new LinearLayout(getContext());
        LinearLayout.LayoutParams buttonContainerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // 28 dp of space above the button row and 25 dp below it separate the row from the message
        // and the panel's bottom edge.
        buttonContainerParams.setMargins(0, dpToPx(28), 0, dpToPx(25));
        buttonContainerLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout yesButtonLayout = new LinearLayout(getContext());
        // Both wrappers carry weight 1.0, so they share the leftover row width equally and each
        // centers its button within its half.
        LinearLayout.LayoutParams yesButtonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1.0f);

        yesButtonLayout.setGravity(Gravity.CENTER_HORIZONTAL);

        yesButton = new PfButtonView(getContext());

        LinearLayout.LayoutParams yesButtonViewParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        yesButton.setTextSize(15);
        yesButton.setId(13);

        // newDrawable() gives this button a separate Drawable object on the icon's shared state,
        // so its bounds and state stay independent of other views.
        Drawable d = AppState.getInstance().getIconDrawable().getConstantState().newDrawable(getResources());
        if (d != null && yesButton != null) {
            yesButton.setBackgroundDrawable(d);
        }

        yesButton.setText("Yes");
        // The int from getRowCount() sets the label color.
        yesButton.setTextColor(AppState.getInstance().getRowCount());
        // 40 dp of horizontal and 8 dp of vertical padding around the label; at density 1.5 that
        // is 60 px and 12 px.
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

        // A separate copy again, so the Yes and No backgrounds are distinct Drawable objects.
        Drawable d2 = AppState.getInstance().getIconDrawable().getConstantState().newDrawable(getResources());
        if (d2 != null && noButton != null) {
            noButton.setBackgroundDrawable(d2);
        }


        noButton.setText("No");
        noButton.setTextColor(AppState.getInstance().getRowCount());
        noButton.setPadding(dpToPx(40), dpToPx(8), dpToPx(40), dpToPx(8));
        noButtonLayout.addView(noButton, noButtonViewParams);
        buttonContainerLayout.addView(noButtonLayout, noButtonLayoutParams);

        addView(buttonContainerLayout, buttonContainerParams);
    }

    private void bindListeners() {
        // The listener is read at tap time, so whatever value the field holds when the button is
        // pressed receives the call.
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
     * Converts dp to the nearest whole pixel. For example, 25 dp at density 2.625 gives 65.625 +
     * 0.5 = 66.125, which truncates to 66 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) ((float) dp * density + 0.5f);
    }

    /**
     * onYes fires for Yes and onNo for No. Dismissing the dialog and discarding changes are left
     * to the implementer.
     */
    public interface ResetListener {
        public void onYes();

        public void onNo();

    }
}
