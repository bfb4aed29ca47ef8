/*
 * Checks a username and password off the main thread. authenticate fetches the subclass's endpoint
 * with the credentials, lets the subclass parse the reply, and saves the result in
 * SocialLoginPrefs. Back on the main thread, the listener hears onSucceeded, onFailed or
 * onAborted. After a cancel, onAborted reports whether the login had already been saved as
 * successful.
 */
package com.dradetia.mjf.sociallogin;

import android.os.AsyncTask;
import android.os.Bundle;

import com.dradetia.mjf.http.HttpHelper;
import com.dradetia.mjf.util.LowerCasePreferences;

public abstract class SocialLoginAuthTask extends AsyncTask<String, Void, Void>
{
  protected LowerCasePreferences settings;

  protected String username, password;

  private AuthTaskListener listener;
  private boolean loginSucceeded;

  @Override protected Void doInBackground(String... params)
  {
    return authenticate(params);
  }

  @Override protected void onPostExecute(Void result)
  {
    notifyResult(result);
  }

  public SocialLoginAuthTask(LowerCasePreferences settings, AuthTaskListener listener)
  {
    this.settings = settings;
    this.listener = listener;
  }

  /**
   * Expects params[0] to be the username and params[1] the password. Cancellation is checked
   * before and after the HTTP call, so a task cancelled by then stores nothing. A failed parse
   * writes the logged-in flag as false, and the username is written only on success.
   */
  protected Void authenticate(String... params)
  {
    loginSucceeded = false;
    
    username = params[0];
    password = params[1];

    String loginUrl = getEndpoint();

    if (!isCancelled())
    {
      HttpHelper httpHelper = new HttpHelper();
      Bundle response = httpHelper.get(loginUrl, username, password, null);

      if (!isCancelled())
      {
        loginSucceeded = parseResponse(response);

        SocialLoginPrefs.setLoggedIn(settings, getApiType(), loginSucceeded);

        if (loginSucceeded)
        {
          SocialLoginPrefs.setUsername(settings, getApiType(), username);
        }
      }
    }

    return null;
  }

  @Override protected void onCancelled()
  {
    super.onCancelled();

    if (listener != null)
    {
      listener.onAborted(loginSucceeded);
    }
  }

  protected void notifyResult(Void result)
  {
    if (listener != null)
    {
      if (isCancelled())
      {
        listener.onAborted(loginSucceeded);
      }
      else if (!loginSucceeded)
      {
        listener.onFailed();
      }
      else
      {
        listener.onSucceeded();
      }
    }
  }

  protected abstract String getEndpoint();

  protected abstract boolean parseResponse(Bundle response);

  protected abstract ApiType getApiType();


  public interface AuthTaskListener
  {
    public void onAborted(boolean loggedIn);
    public void onSucceeded();
    public void onFailed();
  }
}
