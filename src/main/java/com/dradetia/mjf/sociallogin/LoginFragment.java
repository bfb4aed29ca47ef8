/*
 * Shows a username and password form for the host activity's service, validates it, and runs that
 * service's SocialLoginAuthTask while a progress dialog is up and the submit button is disabled.
 * The fragment is the task's listener. Success shows a message dialog whose dismissal tells the
 * activity it is logged in. Failure shows either a no-connection dialog that closes the activity
 * or a configurable error dialog. The username is stashed in settings on pause and restored on
 * resume, and pausing also cancels any running login.
 */
package com.dradetia.mjf.sociallogin;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.fragments.AppBaseFragment;
import com.dradetia.mjf.util.AppHelper;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.util.LowerCasePreferences;
import com.dradetia.mjf.views.FormElement;
import com.dradetia.mjf.views.GenericImageViewButton;
import com.dradetia.mjf.views.TextFormElement;

public class LoginFragment extends AppBaseFragment implements SocialLoginAuthTask.AuthTaskListener
{
  protected SocialLoginCallbacks callbacks;

  protected SocialLoginAuthTask authTask;

  protected FormElement[] inputFields;
  protected GenericImageViewButton submitButton;

  protected String successMessage;

  protected ProgressDialog progressDialog;

  public LoginFragment()
  {
    super();
    setLayoutId(R.layout.social_login_fragment);
  }

  @Override
  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    try
    {
      callbacks = (SocialLoginCallbacks)activity;
    }
    catch (ClassCastException e)
    {
      throw new ClassCastException(activity.toString() + " must implement SocialLoginFragment.IActivityCallbacks");
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View fragmentView = inflater.inflate(getLayoutId(), container, false);
    setRootView(fragmentView);

    return fragmentView;
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    // Fills the configured or bundled success pattern with the account name now, so the text is
    // ready when the task reports success, including for the toast shown after the activity is
    // gone.
    successMessage = String.format(getSettings().getString("SocialLoginSuccessMessage", getString(R.string.sl_successful_submit_message)), callbacks.getAccountName());

    bindTitle();
    bindInputFields();
    bindSubmitButton();
  }

  @Override
  public void onResume()
  {
    super.onResume();

    // Restore stashed field input.
    try
    {
      // Runs after onActivityCreated has built inputFields, so index 0 is the username field. Any
      // failure while restoring is printed and ignored.
      String val = getSettings().getString("com.dradetia.mjf.socialloginfragment.username_state", "");
      inputFields[0].setValue(val);
    } 
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  @Override
  public void onPause()
  {
    // Cancelling first stops a running task and hides the dialog before the activity pauses. The
    // username is stashed under the same key that onResume reads; the password is never stored.
    cancelLogin();

    // Preserve field input by stashing.
    String url = (String)inputFields[0].getValue(0);

    getSettings().edit().putString("com.dradetia.mjf.socialloginfragment.username_state", url).commit();

    super.onPause();
  }

  protected void bindTitle()
  {
    TextView title = (TextView)getView().findViewById(R.id.sl_title);
    title.setText(callbacks.getAccountName());
    title.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "#ff000000")));
  }

  protected void bindInputFields()
  {
    getView().findViewById(R.id.sl_input_field_border).setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBorderColor", "#ff474747")));

    LinearLayout parent = (LinearLayout)getView().findViewById(R.id.sl_input_field_layout);
    parent.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));

    // Order matters: index 0 is the username and index 1 the password, and submit, onPause and
    // onResume all read the fields by position.
    String topLabel = getSettings().getString("SocialLoginTopInputLabel", getString(R.string.sl_top_input_label));
    String bottomLabel = getSettings().getString("SocialLoginBottomInputLabel", getString(R.string.sl_bottom_input_label));

    // Only one is hidden.
    inputFields = new FormElement[] {
        new TextFormElement(
            getActivity(),
            getSettings(),
            topLabel,
            true,
            InputType.TYPE_CLASS_TEXT
            ),
            
        new TextFormElement(
            getActivity(),
            getSettings(),
            bottomLabel,
            true,
            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD
            )
    };

    for (FormElement field : inputFields)
    {
      parent.addView(field);
    }
  }

  protected void bindSubmitButton()
  {
    TextView buttontext = (TextView)getView().findViewById(R.id.sl_submit_button_text);
    buttontext.setText(getSettings().getString("SocialLoginSubmitButtonText", getString(R.string.sl_submit_button_text)));
    buttontext.setTextColor(ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "ff000000")));

    submitButton = (GenericImageViewButton)getView().findViewById(R.id.sl_submit_button);
    submitButton.setEnabled(true);
    submitButton.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
    submitButton.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        submit();
      }
    });
  }

  /**
   * Checks every field and keeps the first invalid position. For example, if only the password
   * fails, firstErrorPos is 1 and only that field shows its error. firstErrorPos is set whenever
   * allValid turns false, so it is never -1 when used. When all fields are valid, a new task is
   * made for the activity's service and run with username then password, the order the task reads
   * from its params.
   */
  protected void submit()
  {
    boolean allValid = true;
    int firstErrorPos = -1;

    for (int fieldpos = 0; fieldpos < inputFields.length; fieldpos++)
    {
      boolean valid = inputFields[fieldpos].isValid();

      allValid = allValid && valid;

      if (!valid && firstErrorPos < 0)
      {
        firstErrorPos = fieldpos;
      }
    }

    if (!allValid)
    {
      inputFields[firstErrorPos].showError();
    }
    else
    {
      showProgress();

      String username = (String)inputFields[0].getValue(0);
      String password = (String)inputFields[1].getValue(0);

      authTask = SocialLoginTaskFactory.create(getSettings(), callbacks.getApiType(), this);
      authTask.execute(username, password);
    }
  }

  /**
   * Disables submit so a second task can't start. The cancelable dialog is created once and reused
   * across calls, and it is shown only if it is hidden.
   */
  public void showProgress()
  {
    submitButton.setEnabled(false);

    if (progressDialog == null)
    {
      progressDialog = new ProgressDialog(getActivity());

      progressDialog.setMessage("Authenticating...");
      progressDialog.setCancelable(true);
      progressDialog.setIndeterminate(true);
    }

    if (!progressDialog.isShowing())
    {
      progressDialog.show();
    }
  }

  public void hideProgress()
  {
    if ((progressDialog != null) && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }

    submitButton.setEnabled(true);
  }

  /**
   * Cancelling with interrupt asks the task to stop, and the task then reports onAborted instead
   * of onSucceeded or onFailed. Clearing the reference lets the next submit create a fresh task.
   */
  public void cancelLogin()
  {
    if (authTask != null)
    {
      authTask.cancel(true);
      authTask = null;
    }

    hideProgress();
  }

  /**
   * The loggedIn flag is the task's saved result at cancellation time. A login already written to
   * prefs still counts as success and shows the dialog, while any other abort just re-enables the
   * form.
   */
  @Override public void onAborted(boolean loggedIn)
  {
    // If we're still active, do the logged-on behavior (losing the dialog).
    // Otherwise, use the toast.
    if ((getActivity() != null) && !getActivity().isFinishing())
    {
      if (loggedIn)
      {
        onSucceeded();
      }
      else
      {
        hideProgress();
      }
    }
    else if (loggedIn)
    {
      Toast.makeText(EventApplication.getAppContext(), successMessage, Toast.LENGTH_LONG).show();
    }
  }

  /**
   * The activity hears setLoggedIn(true) only after the user dismisses the success dialog, and
   * that call finishes it with RESULT_OK.
   */
  @Override public void onSucceeded()
  {
    hideProgress();

    String successTitle = getSettings().getString("SocialLoginSuccessTitle", getString(R.string.sl_successful_submit_title));

    Dialog dialog = new MessageDialog(getActivity(), null, getSettings(), getSkinName(), successTitle, successMessage);
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
    {
      @Override public void onDismiss(DialogInterface dialog)
      {
        callbacks.setLoggedIn(true);
      }
    });
    dialog.show();
  }

  /**
   * Without a network connection, dismissing the dialog finishes the activity. With a connection,
   * a configurable failure dialog is shown and the form stays open for another try.
   */
  @Override public void onFailed()
  {
    hideProgress();

    if (!AppHelper.isNetworkAvailable(getActivity()))
    {
      Dialog dialog = new MessageDialog(getActivity(), null, getSettings(), getSkinName(), "No Connection",
          "Sorry, you don't have any connection.  Please try again later.");
      dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
      {
        @Override public void onDismiss(DialogInterface dialog)
        {
          getActivity().finish();
        }
      });
      dialog.show();
    }
    else
    {
      String failedTitle = getSettings().getString("SocialLoginFailedTitle", getString(R.string.sl_failed_submit_title));
      String failedMessage = getSettings().getString("SocialLoginFailedMessage", getString(R.string.sl_failed_submit_message));

      new MessageDialog(getActivity(), null, getSettings(), getSkinName(), failedTitle, failedMessage).show();
    }
  }


  /**
   * Builds a one-button dialog by inflating the message layout into the base controller's body.
   * The OK button calls dismiss, which fires any dismiss listener the caller has set.
   */
  public static class MessageDialog extends BaseDialogController
  {
    public MessageDialog(final Context context, final DataType type, LowerCasePreferences settings, String skinName, String title, String message)
    {
      super(context, type, settings, skinName, title);

      RelativeLayout body = (RelativeLayout)findViewById(R.id.body);
      LayoutInflater.from(context).inflate(R.layout.message_dialog, body, true);

      TextView messageView = (TextView)body.findViewById(R.id.message_dialog_text);
      messageView.setText(message);

      TextView buttontext = (TextView)body.findViewById(R.id.message_dialog_okay_text);
      buttontext.setTextColor(ColorUtils.parseColor(settings.getString("ButtonTextColor", "ff000000")));

      GenericImageViewButton button = (GenericImageViewButton)body.findViewById(R.id.message_dialog_okay_button);
      button.setImageDrawable(new BitmapDrawable(context.getResources(), String.format(skinPathPattern, "button.png")));
      button.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View view)
        {
          dismiss();
        }
      });
    }
  }
}
