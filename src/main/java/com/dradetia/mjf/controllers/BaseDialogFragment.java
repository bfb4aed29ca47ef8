/*
 * Fragment-based version of the same themed dialog shell, built so that it can be re-created by
 * the fragment manager. The full constructor stores the context, filter, preferences, skin path
 * pattern and title. onSaveInstanceState writes the filter, pattern and title into the bundle, and
 * onCreate reads them back when the empty constructor was used, which it detects by a null
 * context. onCreateView then inflates the shared layout, colours the header and title from
 * preferences, loads the close image from the skin folder, and makes the close button and the
 * outer layout dismiss the dialog.
 */
package com.dradetia.mjf.controllers;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class BaseDialogFragment extends DialogFragment implements CheckBoxListItemView.CheckBoxListener {

    protected Context context;
    protected TextView headerTitle;
    protected ImageView headerImage;
    protected GenericButton doneButton;

    protected String skinPathPattern;
    protected String title;
    protected RelativeLayout filterParent;
    protected DataType filter;
    protected LowerCasePreferences settings;

    public BaseDialogFragment(Context context, DataType filter, LowerCasePreferences settings, String skin, String title) {
        this.context = context;
        this.filter = filter;
        this.settings = settings;
        // Same <skins dir>/<skin>/%1$s pattern as the dialog variant. It is saved to the bundle,
        // so a re-created fragment can load skin images without knowing the skin name.
        this.skinPathPattern = new StringBuilder(StorageUtils.getDirectory(context, "skins", false, true).getPath()).append("/")
                .append(skin).append("/%1$s").toString();
        this.title = title;

        // STYLE_NO_FRAME drops the standard dialog frame, so only the inflated layout shows,
        // styled by the given theme.
        setStyle(STYLE_NO_FRAME, R.style.Filter_Control_Dialog);
    }

    /**
     * For the system, which re-creates a shown dialog after a rotation; onCreate then restores
     * what the other constructor stored.
     */
    public BaseDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A null context means the empty constructor ran. Every field the full constructor sets
        // must then come from the bundle and the current activity; settings are rebuilt from the
        // activity rather than saved.
        if (context == null) {
            context = getActivity();
            settings = LowerCasePreferences.forSkin(context);
            filter = (DataType) savedInstanceState.getSerializable("filter");
            skinPathPattern = savedInstanceState.getString("skinPathPattern");
            title = savedInstanceState.getString("title");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read in onCreate, where the serializable filter is cast
        // back to DataType.
        outState.putSerializable("filter", filter);
        outState.putString("skinPathPattern", skinPathPattern);
        outState.putString("title", title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.base_dialog_controller, container);
        // Forces the root to wrap its content in both directions, whatever params the inflater
        // gave it.
        view.setLayoutParams(new ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT));

        headerImage = (ImageView) view.findViewById(R.id.header_image_bg);
        headerImage.setBackgroundColor(ColorUtils.parseColor(settings.getString("ModalBarColor", "FF0400ff")));
        headerTitle = (TextView) view.findViewById(R.id.header_title);
        headerTitle.setText(title);
        headerTitle.setTextColor(ColorUtils.parseColor(settings.getString("TitleColor", "#000000")));
        doneButton = (GenericButton) view.findViewById(R.id.done_button);
        filterParent = (RelativeLayout) view.findViewById(R.id.filter_controller_parent);

        // Reads context, so when the fragment was re-created, onCreate must already have restored
        // it from the activity.
        doneButton.setBackgroundDrawable(
                new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button_title_close.png")));

        bindCloseButton();

        bindParentDismiss();

        return view;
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

    @Override
    public void onItemClick(CheckBoxListItemView checkBoxListItemView, Integer listIndex) {
        // Intentionally blank.
    }
}
