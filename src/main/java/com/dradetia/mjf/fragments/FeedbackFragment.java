/*
 * Shows a themed feedback form and submits its values, with device details, through a background
 * task, then shows the outcome in a modal dialog. onCreateView inflates the layout, and
 * onActivityCreated styles the intro text and send button before populateInputFields builds the
 * four form elements. A send-button click runs submitFeedback, which validates the required
 * fields, opens a progress dialog and starts SubmitFeedbackTask. When the task finishes it closes
 * that dialog and builds a success or failure dialog, whose OK button is routed back through
 * onClick. The fields submitDialog and resultDialog carry those dialogs between the steps.
 */
package com.dradetia.mjf.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.AppConstants;
import com.dradetia.mjf.R;
import com.dradetia.mjf.tasks.BackgroundTask;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.StringUtils;
import com.dradetia.mjf.views.CheckBoxFormElement;
import com.dradetia.mjf.views.FormElement;
import com.dradetia.mjf.views.GenericButton;
import com.dradetia.mjf.views.MultiLineTextFormElement;
import com.dradetia.mjf.views.TextFormElement;

public class FeedbackFragment extends AppBaseFragment implements View.OnClickListener {
	/**
	 * Set to 14 in onActivityCreated; createModalDialog also reads it for the OK button.
	 */
	private int textSize;

	/**
	 * The order is fixed: submitFeedback reads index 0 as subject, 1 as the priority checkbox, 2
	 * as email and 3 as comments.
	 */
	private FormElement[] inputFields;
	private TextView feedbackTextView;
	private GenericButton sendButton;
	private ProgressDialog submitDialog;
	private AlertDialog resultDialog;
	/**
	 * Starts empty and is restored from saved state under the key "feedbackSource".
	 */
	private String feedbackSource = "";
	
	/**
	 * Null when the no-argument constructor was used; onActivityCreated then fills it from the
	 * activity.
	 */
	private Context context;
	
	/**
	 * With this constructor, context and feedbackSource are filled in later: context from the host
	 * activity, and feedbackSource only from saved state.
	 */
	public FeedbackFragment() {
		setLayoutId(R.layout.send_feedback_fragment);
	}
	
	public FeedbackFragment(Context context, String feedbackSource) {
		
		setLayoutId(R.layout.send_feedback_fragment);
		
		this.context = context;
		this.feedbackSource = feedbackSource;
	}
	
	/**
	 * Builds new elements on every call. The boolean is true only for the email and comments
	 * fields, which are the two that submitFeedback validates.
	 */
	protected void createInputFields() {
		inputFields = new FormElement[] {                               
										 new TextFormElement(context,
										                     getSettings(),
				                                             "Subject (optional)",
				                                             false,
				                                             -1),
				                         new CheckBoxFormElement(context,
				                        		 				 getSettings(), 
                                                                 "Mark as priority",
                                                                 false, 
                                                                 getSkinPath()),
                                         new TextFormElement(context,
                                        		 			 getSettings(), 
                                                             "Your Email",
                                                             true,
                                                             InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS),
                 				         new MultiLineTextFormElement(context,
                 				        		 					  getSettings(),
                                                                      "Your Comments",
                                                                      true,
                                                                      -1,
                                                                      120),
		};
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
		// Sets the layout id again so the inflate below uses this layout whichever constructor
		// created the fragment.
		setLayoutId(R.layout.send_feedback_fragment);		
		
        LinearLayout rootView = (LinearLayout)inflater.inflate(getLayoutId(), 
                                                               container,
                                                               false);
        
		setRootView(rootView);
		
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		// Must run before populateInputFields, because createInputFields passes context to every
		// element.
		if(context == null) {
			context = getActivity();
		}
		// Restores a source saved by onSaveInstanceState; without saved state the value from the
		// constructor is kept.
		if(savedInstanceState != null && savedInstanceState.containsKey("feedbackSource")) {
			feedbackSource = savedInstanceState.getString("feedbackSource");
		}
		
		textSize = 14;
		
		feedbackTextView = (TextView) getView().findViewById(R.id.feedback_text_textview);
		// feedback_text is a format string; the EventName setting fills its placeholder, or an
		// empty string when that setting is absent.
		feedbackTextView.setText(String.format(this.getResources().getString(R.string.feedback_text), this.getSettings().getString("EventName", "")));
		feedbackTextView.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "#ffffff")));
		feedbackTextView.setTextSize(textSize);
		
		sendButton = (GenericButton) getView().findViewById(R.id.send_feedback_button);
		// On API 16 and above setBackground is used; older levels fall back to
		// setBackgroundDrawable. getSkinPath is a format string that takes the file name.
		if(AppConstants.SUPPORTS_API_16) {
			sendButton.setBackground(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
		}
		else {
			sendButton.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
		}
		sendButton.setTextSize(textSize);
		sendButton.setTextColor(ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "#ffffff")));
		sendButton.setOnClickListener(this);

		populateInputFields();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("feedbackSource", feedbackSource);
	}
    
    protected void populateInputFields() {
    	getView().findViewById(R.id.input_field_border).setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBorderColor", "#ff474747")));
    	LinearLayout wrapperLayout = (LinearLayout)getView().findViewById(R.id.input_fields_layout);
    	wrapperLayout.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));
    	
        createInputFields();

        // Views are added in array order, so on screen the fields appear in the same order as the
        // indexes used by submitFeedback.
        for (FormElement inputField : inputFields) {
            wrapperLayout.addView(inputField);
        }
    	
    	
    }

	@Override
	public void onClick(View view) {
		// The send button and the modal OK button both use this fragment as their click listener,
		// so the view id decides which action runs.
		switch(view.getId()) {
			case R.id.send_feedback_button:
				submitFeedback();
				break;
			case R.id.modal_ok_button:
				// resultDialog is set in showResult before its OK button can be clicked.
				resultDialog.dismiss();
				break;
		}
	}

	public void submitFeedback() {
		// Uses non-short-circuit & so that both isValid calls always run, even when the email
		// check fails. If either check fails, nothing is submitted.
		if(inputFields[2].isValid() & inputFields[3].isValid()) {
			String email = ((TextFormElement)inputFields[2]).getText(-1);
			String comments = ((TextFormElement)inputFields[3]).getText(-1);
			String subject = ((TextFormElement)inputFields[0]).getText(-1);
			// getValue returns an Object, which is cast to Boolean and unboxed.
			boolean isPriority = (Boolean)((CheckBoxFormElement)inputFields[1]).getValue(-1);
			
			// Indeterminate and cancelable; showResult dismisses it only if it is still showing.
			submitDialog = ProgressDialog.show(context, "", "Submitting your feedback...", true, true);
			// The build fields are joined with hyphens, for example "REL-<incremental>-4.4-19" for
			// codename REL, release 4.4 and SDK 19.
			String deviceVersion = android.os.Build.VERSION.CODENAME+"-"+android.os.Build.VERSION.INCREMENTAL+"-"+android.os.Build.VERSION.RELEASE+"-"+android.os.Build.VERSION.SDK_INT;
			String deviceInfo = android.os.Build.BRAND + "-" + android.os.Build.MANUFACTURER+"-"+android.os.Build.MODEL+"-"+android.os.Build.PRODUCT+"-"+android.os.Build.DEVICE;
			// An empty subject is sent as "No subject".
			String subjectString = (StringUtils.isEmpty(subject)) ? "No subject" : subject;
		
			// Values are passed to the task positionally: the form URL from the FeedbackFormUrl
			// setting first, then event name, platform, source, subject, email, comments, device
			// version, device info and the priority flag as "Yes" or "No".
			String[] params = {
					getSettings().getString("FeedbackFormUrl", "https://docs.google.com/spreadsheet/formResponse?formkey=YOUR_FORM_KEY"),
					this.getSettings().getString("EventName", ""),
					"Android",
					feedbackSource,
					subjectString,
					email,
					comments,
					deviceVersion,
					deviceInfo,
					(isPriority) ? "Yes" : "No"
			};
	
	        new SubmitFeedbackTask().execute(params);
		}
	}
	
	/**
	 * When showBtn is true, the OK button is shown, skinned and wired to onClick. When it is
	 * false, the content body instead gets 15dp of padding on every side. Both callers pass true.
	 */
	private AlertDialog createModalDialog(String title, String body, boolean showBtn){
		LinearLayout view = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.modal, null);
		
		LinearLayout titleBar = (LinearLayout) view.findViewById(R.id.title_bar);
		titleBar.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("ModalBarColor", "#ffffff")));
		
		TextView titleTextView = (TextView) view.findViewById(R.id.modal_title_text_view);
		titleTextView.setTextColor(ColorUtils.parseColor(getSettings().getString("TitleColor", "#ffffff")));
		titleTextView.setText(title);

		TextView contentTextView = (TextView) view.findViewById(R.id.modal_content_text_view);
		contentTextView.setTextColor(Color.BLACK);
		contentTextView.setText(body);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setView(view);
		if(showBtn){
			GenericButton okButton = (GenericButton)view.findViewById(R.id.modal_ok_button);
			okButton.setVisibility(View.VISIBLE);
			// Uses setBackgroundDrawable at every API level, unlike the send button.
			okButton.setBackgroundDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
			okButton.setTextSize(textSize);
			okButton.setOnClickListener(this);
		} else {
			View contentBodyLayout = view.findViewById(R.id.modal_content_body_layout);
			contentBodyLayout.setPadding(
					AppHelper.dpToPx(15, context), 
					AppHelper.dpToPx(15, context), 
					AppHelper.dpToPx(15, context), 
					AppHelper.dpToPx(15, context));
		}
		return builder.create();
	}
	
	protected class SubmitFeedbackTask extends BackgroundTask {

		@Override
		protected void onPostExecute(Object result) {
			// The task's result is expected to be an Integer status code.
			showResult((Integer)result);
		}
		
		protected void showResult(Integer result) {
			// The progress dialog was created cancelable, so the user may already have closed it.
			if(submitDialog.isShowing()) {
				submitDialog.dismiss();
			}
			// Only a result equal to 200 counts as success; any other code shows the failure
			// dialog.
			if(result == 200) {
				resultDialog = createModalDialog(getString(R.string.feedback_success_dialog_title), getString(R.string.feedback_success_dialog), true);
			}
			else {
				resultDialog = createModalDialog(getString(R.string.feedback_fail_dialog_title), getString(R.string.feedback_fail_dialog), true);
			}
			
			// Besides the OK button, a tap outside the dialog also closes it.
			resultDialog.setCanceledOnTouchOutside(true);
			resultDialog.show();
		}
	}
}
