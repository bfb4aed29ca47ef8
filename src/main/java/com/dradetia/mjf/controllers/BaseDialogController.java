/*
 * Builds a themed modal dialog shell that filter-style dialogs share. The constructor inflates a
 * common layout, stores the filter and preferences, and derives a skin path pattern that later
 * calls fill with image file names. setupViews then colours the header from preferences, loads the
 * close button image from the skin folder, and makes both the close button and the outer parent
 * layout dismiss the dialog. Subclasses can override the two bind methods or the empty checkbox
 * callback to change this behaviour.
 */
package com.dradetia.mjf.controllers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.util.StorageUtils;
import com.dradetia.mjf.views.CheckBoxListItemView;
import com.dradetia.mjf.views.GenericButton;

public class BaseDialogController extends Dialog implements CheckBoxListItemView.CheckBoxListener {

    protected Context context;
    protected TextView headerTitle;
    protected ImageView headerImage;
    protected GenericButton doneButton;

    protected String skinPathPattern;
    protected RelativeLayout filterParent;
    private DataType filter;
    protected LowerCasePreferences settings;

    public BaseDialogController(Context context, DataType filter, LowerCasePreferences settings, String skin, String title) {
        super(context, R.style.Filter_Control_Dialog);
        setContentView(R.layout.base_dialog_controller);

        this.context = context;
        setFilter(filter);

        this.settings = settings;
        // Produces a pattern of the form <skins dir>/<skin>/%1$s; String.format later puts a file
        // name such as "button_title_close.png" in the %1$s slot.
        this.skinPathPattern = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath()).append("/")
                .append(skin).append("/%1$s").toString();

        // settings and skinPathPattern must be assigned before this call, since setupViews reads
        // both.
        setupViews(title);
        // Touching outside the window also cancels the dialog, in addition to the two dismiss
        // bindings set up in setupViews.
        setCanceledOnTouchOutside(true);
    }

    private void setupViews(String title) {
        headerImage = (ImageView) this.findViewById(R.id.header_image_bg);
        // ModalBarColor and TitleColor fall back to the given defaults when they are not stored;
        // ColorUtils.parseColor turns the stored string into a colour int.
        headerImage.setBackgroundColor(ColorUtils.parseColor(settings.getString("ModalBarColor", "FF0400ff")));
        headerTitle = (TextView) this.findViewById(R.id.header_title);
        headerTitle.setText(title);
        doneButton = (GenericButton) this.findViewById(R.id.done_button);
        filterParent = (RelativeLayout) this.findViewById(R.id.filter_controller_parent);

        doneButton.setBackgroundDrawable(
                new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_title_close.png")));

        headerTitle.setTextColor(ColorUtils.parseColor(settings.getString("TitleColor", "#000000")));

        // Both bindings run after the findViewById calls above, so doneButton and filterParent are
        // already assigned when their listeners are attached.
        bindCloseButton();
        bindParentDismiss();
    }

    protected void bindCloseButton() {
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    protected void bindParentDismiss() {
        filterParent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Left empty so this base dialog can serve as a CheckBoxListener; subclasses that show
     * checkbox lists override it.
     */
    @Override
    public void onItemClick(CheckBoxListItemView checkBoxListItemView, Integer listIndex) {
        // Intentionally blank.
    }

    public DataType getFilter() {
        return filter;
    }

    protected void setFilter(DataType filter) {
        this.filter = filter;
    }
}
