/*
 * Shows the signed-in account for the activity's service along with a sign-out button, styling
 * each view with colours from settings. The service and account name come from the hosting
 * activity, which must implement SocialLoginCallbacks. Signing out clears the stored login data
 * and then tells the activity, which swaps in the login form.
 */
package com.dradetia.mjf.sociallogin;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradetia.mjf.R;
import com.dradetia.mjf.fragments.AppBaseFragment;
import com.dradetia.mjf.util.ColorUtils;
import com.dradetia.mjf.views.GenericImageViewButton;

public class LogoutFragment extends AppBaseFragment
{
  protected SocialLoginCallbacks callbacks;

  public LogoutFragment()
  {
    super();
    setLayoutId(R.layout.social_logout_fragment);
  }

  /**
   * The cast fails fast with a ClassCastException when the host activity lacks the callbacks,
   * instead of failing later inside the bind methods.
   */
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

  /**
   * Binding waits until this point because each bind method reads views through getView and values
   * through callbacks, and both are available by now.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);

    bindTitle();
    bindFields();
    bindButton();
  }

  protected void bindTitle()
  {
    TextView title = (TextView)getView().findViewById(R.id.sl_title);
    title.setText(callbacks.getAccountName());
    title.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTitleTextColor", "#ff000000")));
  }

  protected void bindFields()
  {
    getView().findViewById(R.id.sl_text_field_border).setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBorderColor", "#ff474747")));

    LinearLayout parent = (LinearLayout)getView().findViewById(R.id.sl_text_field_layout);
    parent.setBackgroundColor(ColorUtils.parseColor(getSettings().getString("DetailContainerBackgroundColor", "#ffffffff")));

    TextView introView = ((TextView)parent.findViewById(R.id.sl_username_intro_text));
    introView.setText(getSettings().getString("SocialLoginSignoutIntro", getString(R.string.sl_signout_username_intro)));
    introView.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTextColor", "#ff000000")));

    TextView usernameView = ((TextView)parent.findViewById(R.id.sl_username_text));
    // Shows the username saved by a successful auth task, or "unknown user" when none was ever
    // stored. After a logout the stored value is an empty string.
    usernameView.setText(SocialLoginPrefs.getUsername(getSettings(), callbacks.getApiType()));
    usernameView.setTextColor(ColorUtils.parseColor(getSettings().getString("DetailTextColor", "#ff000000")));
  }

  protected void bindButton()
  {
    TextView buttontext = (TextView)getView().findViewById(R.id.sl_signout_button_text);
    buttontext.setText(getSettings().getString("SocialLoginSignoutButtonText", getString(R.string.sl_signout_button_text)));
    buttontext.setTextColor(ColorUtils.parseColor(getSettings().getString("ButtonTextColor", "ff000000")));

    GenericImageViewButton button = (GenericImageViewButton)getView().findViewById(R.id.sl_signout_button);
    button.setImageDrawable(new BitmapDrawable(getResources(), String.format(getSkinPath(), "button.png")));
    button.setOnClickListener(new View.OnClickListener()
    {
      @Override
      public void onClick(View view)
      {
        logout();
      }
    });
  }

  /**
   * Prefs are cleared before the activity is notified, so a later isLoggedIn check for this
   * service reads false. setLoggedIn(false) then replaces this fragment with the login form.
   */
  protected void logout()
  {
    SocialLoginPrefs.clearLogin(getSettings(), callbacks.getApiType());
    callbacks.setLoggedIn(false);
  }
}
