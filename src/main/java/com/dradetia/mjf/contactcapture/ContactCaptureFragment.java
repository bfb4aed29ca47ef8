/*
 * Builds and drives a sign-up form on the contact capture screen. Once the activity is created, it
 * fills the layout in a fixed order: logo, title, intro text, entry fields, links and the submit
 * button, plus a Later button on initial presentation. Submitting validates every FormEntry and,
 * if all pass, shows a progress dialog and hands the entries to a FormSubmitTask. The task reports
 * back through onSuccess, onError or onResult, and each of these clears the progress state.
 * submitButton, submitTask and progressDialog are shared between these steps, and onPause cancels
 * any pending task.
 */
package com.dradetia.mjf.contactcapture;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradetia.mjf.EventApplication;
import com.dradetia.mjf.R;
import com.dradetia.mjf.controllers.BaseDialogController;
import com.dradetia.mjf.drawables.LogoImageView;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.AppBaseFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.dradetia.mjf.views.LinkCell;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

public class ContactCaptureFragment extends AppBaseFragment implements FormSubmitTask.SubmitListener
{

    /**
     * Read once in onActivityCreated, so onResult can still show it as a toast after the activity
     * has gone.
     */
    protected String postSignUpMessage;
    protected boolean initialPresentation;
    /**
     * Each element must also be a View: setupInputFields adds them to the layout by cast, and
     * submit passes the whole array to the task.
     */
    protected FormEntry[] entryGroups;
    /**
     * Only cells with a non-empty data URL are shown.
     */
    protected LinkCell[] linkViews;
    protected GenericImageViewButton submitButton;
    /**
     * Null when no submission is pending. cancelSubmit cancels and clears it.
     */
    protected FormSubmitTask submitTask;
    /**
     * Created on first use and reused for later submissions.
     */
    protected ProgressDialog progressDialog;

    /**
     * The keys are the form field names posted by FormSubmitTask. Validation and error display
     * follow array order, so the first failing group here is the one that shows its error.
     */
    protected void createEntryGroups()
    {
        entryGroups = new FormEntry[] {
            new NameFields(
                    getActivity(),
                    getSettings(),
                    "entry.331773695",
                    "First Name",
                    true,
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME,
                    "entry.1429570295",
                    "Last Name",
                    true,
                    InputType.TYPE_TEXT_FLAG_CAP_WORDS | InputType.TYPE_TEXT_VARIATION_PERSON_NAME
            ),
            new TextEntryField(
                    getActivity(),
                    getSettings(),
                    "entry.1066020094",
                    "Email",
                    true,
                    InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS)
        };
    }

    /**
     * Override to change the links shown. Entries whose URL is empty are dropped by setupLinks.
     */
    protected void createLinkViews()
    {
        linkViews = new LinkCell[] {
            new PrivacyPolicyLink(getActivity(), getSettings(), getSkinPath())
        };
    }

    public ContactCaptureFragment()
    {
        super();

        // onCreateView inflates the layout id set here.
        setLayoutId(R.layout.contact_capture_fragment);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = inflater.inflate(getLayoutId(), container, false);
        setRootView(view);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        postSignUpMessage = getSettings().getString("ContactCapturePostSignUp", getString(R.string.cc_post_sign_up));

        // The cast requires this fragment to be hosted by ContactCaptureActivity; any other host
        // throws ClassCastException.
        initialPresentation = ((ContactCaptureActivity)getActivity()).initialPresentation;

        loadLogo();
        loadTitle();
        loadPreSignUpText();
        // setupInputFields creates entryGroups and setupSubmitButton wires submit, so both must
        // run before any click can call submit.
        setupInputFields();
        setupLinks();
        setupSubmitButton();

        if (initialPresentation) {
            setupLaterButton();
        }
    }

    @Override
    public void onPause()
    {
        // Cancels any running submission so it does not report into a paused screen. This also
        // hides the dialog and re-enables the button.
        cancelSubmit();

        super.onPause();
    }

    protected void loadLogo()
    {
        // The logo's height comes from the image file itself, scaled for screen density, while its
        // width fills the parent. A missing file hides the logo.
        LogoImageView logo = (LogoImageView)getView().findViewById(R.id.cc_logo);

        String logoUrl = String.format(getSkinPath(), "menu_logo.png");

        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, decoding fills outHeight without allocating the bitmap,
            // so the size is known before the drawable is built.
            options.inJustDecodeBounds = true;

            AppHelper.decodeBounds(logoUrl, options);

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                    AppHelper.scaleForDensity(options.outHeight, getActivity()));

            logo.setLayoutParams(layoutParams);
            logo.setImageDrawable(new BitmapDrawable(getResources(), logoUrl));
            logo.setVisibility(View.VISIBLE);
        }
        catch(FileNotFoundException e) {
            // hide the logo
            logo.setVisibility(View.GONE);
        }
    }

    protected void loadTitle()
    {
        // Falls back to the cc_title string resource, with opaque black text if
        // DetailTitleTextColor is unset.
        TextView title = (TextView)getView().findViewById(R.id.cc_title);

        title.setText(getSettings().getValueOr("ContactCaptureTitle", getString(R.string.cc_title)));
        title.setTextColor(
                ColorUtils.parseColor(
                        getSettings().getString("DetailTitleTextColor", "#ff000000")));
    }

    protected void loadPreSignUpText()
    {
        TextView text = ((TextView)getView().findViewById(R.id.cc_pre_sign_up));

        // Uses the same colour setting as the title so the two texts match.
        text.setText(getSettings().getValueOr("ContactCapturePreSignUp", getString(R.string.cc_pre_sign_up)));
        text.setTextColor(
                ColorUtils.parseColor(
                        getSettings().getString("DetailTitleTextColor", "#ff000000")));
    }

    protected void setupInputFields()
    {
        // The border view and the field container are coloured separately from settings, with dark
        // grey and white as defaults.
        getView().findViewById(R.id.cc_input_field_border).setBackgroundColor(
                ColorUtils.parseColor(
                        getSettings().getString("DetailContainerBorderColor", "#ff474747")));

        LinearLayout layout = ((LinearLayout)getView().findViewById(R.id.cc_input_field_layout));

        layout.setBackgroundColor(
                ColorUtils.parseColor(
                        getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));

        createEntryGroups();

        // Groups are added as child views in array order, so the on-screen order matches
        // createEntryGroups.
        for (FormEntry entryGroup : entryGroups) {
            layout.addView((View) entryGroup);
        }
    }

    protected void setupLinks()
    {
        // Cells whose URL is empty are filtered out. If none remain, the whole links block is
        // hidden. Otherwise separators go between links, never after the last one. Example: three
        // links produce link, line, link, line, link; a single link gets no line.
        createLinkViews();

        LinearLayout linksLayout = (LinearLayout)getView().findViewById(R.id.cc_links_layout);

        int backgroundColor = ColorUtils.parseColor(
                    getSettings().getString("DetailContainerBackgroundColor", "#ffffffff"));

        linksLayout.setBackgroundColor(backgroundColor);

        List<LinkCell> links = new ArrayList<LinkCell>();

        for (LinkCell linkView : linkViews) {
            if (!linkView.getDataUrl().isEmpty()) {
                links.add(linkView);
            }
        }

        if (links.size() <= 0) {
            // hide links
            linksLayout.setVisibility(View.GONE);
        }
        else {
            linksLayout.setVisibility(View.VISIBLE);

            int borderColor = ColorUtils.parseColor(
                    getSettings().getString("DetailTextColor", "#FF474747"));

            RelativeLayout.LayoutParams fullWidthLineParams;
            // One params object, with the height from the cc_links_border_size dimension, is
            // shared by every separator line.
            fullWidthLineParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.FILL_PARENT,
                    getResources().getDimensionPixelSize(R.dimen.cc_links_border_size));

            getView().findViewById(R.id.cc_links_border).setBackgroundColor(
                    ColorUtils.parseColor(
                            getSettings().getString("DetailContainerBorderColor", "#ff474747")));

            for (int index = 0; index < links.size(); ++index) {
                linksLayout.addView(links.get(index));

                if (index < (links.size() - 1)) {
                    View line = new View(getActivity());
                    line.setLayoutParams(fullWidthLineParams);
                    line.setBackgroundColor(borderColor);
                    linksLayout.addView(line);
                }
            }
        }
    }

    protected void setupSubmitButton()
    {
        TextView text = (TextView)getView().findViewById(R.id.cc_submit_button_text);
        text.setText("Submit");
        text.setTextColor(ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "ff000000")));

        submitButton = (GenericImageViewButton)getView().findViewById(R.id.cc_submit_button);
        // Enabled here and again by hideProgress, and disabled by showProgress while a submission
        // runs.
        submitButton.setEnabled(true);
        submitButton.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Only called on initial presentation. Later finishes the activity without submitting, and the
     * prompt tells the user they can submit from Settings instead.
     */
    protected void setupLaterButton()
    {
        TextView laterPrompt = ((TextView)getView().findViewById(R.id.cc_later_prompt));
        laterPrompt.setVisibility(View.VISIBLE);
        laterPrompt.setText("Or submit from the Settings page later.");
        laterPrompt.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "#ff000000")));

        TextView laterButtonText = ((TextView)getView().findViewById(R.id.cc_later_button_text));
        laterButtonText.setText("Later");
        laterButtonText.setTextColor(
                ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "ff000000")));

        GenericImageViewButton laterButton = ((GenericImageViewButton)getView().findViewById(R.id.cc_later_button));
        laterButton.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
        laterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // The button's container starts out hidden and is shown only after the button is set up.
        getView().findViewById(R.id.cc_later_button_layout).setVisibility(View.VISIBLE);
    }

    /**
     * isValid runs on every group, because entryValid is computed before being combined with
     * valid. Only the first failing group shows its error. Example: name fields valid and email
     * invalid gives firstInvalid = 1, so entryGroups[1].showError() runs.
     */
    protected void submit()
    {
        boolean valid = true;
        boolean entryValid;
        int firstInvalid = -1;

        for (int idx = 0; idx < entryGroups.length; ++idx) {
            FormEntry entry = entryGroups[idx];
            entryValid = entry.isValid();
            valid = (valid && entryValid);

            if (!entryValid && firstInvalid < 0) {
                firstInvalid = idx;
            }
        }

        if (valid) {
            showProgress();

            submitTask = new FormSubmitTask(getSettings(), this);
            // The whole array goes in as the single varargs element, so doInBackground receives
            // one group array.
            submitTask.execute(entryGroups);
        }
        else {
            entryGroups[firstInvalid].showError();
        }
    }

    /**
     * Disabling the submit button blocks a second submission while one runs.
     */
    public void showProgress()
    {
        submitButton.setEnabled(false);

        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage("Submitting...");
            progressDialog.setCancelable(true);
            progressDialog.setIndeterminate(true);
        }

        // Showing is skipped if the dialog is already visible, so repeated calls do not stack
        // dialogs.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void hideProgress()
    {
        // Handles a dialog that was never created as well as one already dismissed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        submitButton.setEnabled(true);
    }

    public void cancelSubmit()
    {
        if (submitTask != null) {
            // cancel(true) allows interrupting the worker thread. Clearing the field lets the next
            // submit create a fresh task.
            submitTask.cancel(true);

            submitTask = null;
        }

        hideProgress();
    }

    /**
     * Reached when the task is cancelled. If the activity is gone or finishing, only a success is
     * reported, as a toast using the application context. Otherwise success goes on to onSuccess,
     * and anything else just clears the progress state.
     */
    @Override
    public void onResult(boolean success)
    {
        if ((getActivity() == null) || getActivity().isFinishing()) {
            // the activity has closed but the submission was successful
            if (success) {
                Toast.makeText(
                    EventApplication.getAppContext(),
                        postSignUpMessage,
                        Toast.LENGTH_LONG)
                    .show();
            }

            return;
        }

        if (success) {
            onSuccess();
        }
        else {
            hideProgress();
        }
    }


    /**
     * After the thank-you dialog is dismissed, the activity finishes.
     */
    @Override
    public void onSuccess()
    {
        hideProgress();

        String message = getSettings().getString(
                "ContactCapturePostSignUp",
                "Thanks for signing up!  This is the post-submission message from the CMS.");

        Dialog dialog =
            new MessageDialog(
                    getActivity(),
                        null,
                        getSettings(),
                        getSkinName(),
                        "Thanks!",
                        message);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                getActivity().finish();
            }
        });
        dialog.show();
    }

    /**
     * With no network, dismissing the dialog closes the screen. For any other error, the screen
     * stays open with the submit button re-enabled, so the user can try again.
     */
    @Override
    public void onError()
    {
        hideProgress();

        Dialog dialog;

        if (!AppHelper.isNetworkAvailable(getActivity())) {
            dialog =
                new MessageDialog(
                    getActivity(),
                        null,
                        getSettings(),
                        getSkinName(),
                        "No Connection",
                        "Sorry, you don't have any connection.  Please try again later."
                );

            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    getActivity().finish();
                }
            });
            dialog.show();
        }
        else {
            dialog =
                new MessageDialog(
                    getActivity(),
                        null,
                        getSettings(),
                        getSkinName(),
                        "Error",
                        "Sorry, there was an error in your submission.  Please try again later."
                );
            dialog.show();
        }
    }

    /**
     * Puts the message layout into the base dialog's body container. The OK button dismisses the
     * dialog, which fires any dismiss listener the caller attached.
     */
    public static class MessageDialog extends BaseDialogController
    {
        public MessageDialog(Context context, DataType dataType, LowerCasePreferences settings, String skin, String title, String message)
        {
            super(context, dataType, settings, skin, title);

            RelativeLayout body = (RelativeLayout)findViewById(R.id.body);
            // attachToRoot is true, so the inflated layout is added straight into body.
            LayoutInflater.from(context).inflate(R.layout.message_dialog, body, true);

            // Set up views in message dialog
            ((TextView)body.findViewById(R.id.message_dialog_text)).setText(message);
            ((TextView)body.findViewById(R.id.message_dialog_okay_text))
                    .setTextColor(ColorUtils.parseColor(settings.getString("ButtonTextColor", "ff000000")));

            GenericImageViewButton okayButton = (GenericImageViewButton)body.findViewById(R.id.message_dialog_okay_button);
            // skinPathPattern comes from BaseDialogController; String.format substitutes the
            // button image's file name into it.
            okayButton.setImageDrawable(new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button.png")));
            View.OnClickListener listener =
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                    }
                };
            okayButton.setOnClickListener(listener);
        }
    }
}
