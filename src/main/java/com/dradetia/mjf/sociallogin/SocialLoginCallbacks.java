/*
 * Lets the fragments read the chosen service and report login changes.
 */
package com.dradetia.mjf.sociallogin;

public interface SocialLoginCallbacks
{
  public ApiType getApiType();
  public String getAccountName();

  public void setLoggedIn(boolean loggedIn);
}
