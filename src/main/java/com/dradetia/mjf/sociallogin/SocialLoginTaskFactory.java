/*
 * Picks the concrete auth task for a service; LoginFragment calls it on each submit.
 */
package com.dradetia.mjf.sociallogin;

import com.dradetia.mjf.dostuff.DoStuffLoginTask;
import com.dradetia.mjf.foursquare.FoursquareLogin;
import com.dradetia.mjf.util.LowerCasePreferences;

public class SocialLoginTaskFactory
{
  public static SocialLoginAuthTask create(LowerCasePreferences settings, ApiType type, SocialLoginAuthTask.AuthTaskListener listener)
  {
    SocialLoginAuthTask task = null;
    
    switch (type)
    {
      case DoStuff:
        task = new DoStuffLoginTask(settings, listener);
        break;

      case Foursquare:
        task = new FoursquareLogin(settings, listener);
        break;
      
      // None and any unlisted type print a stack trace and leave task null, so null is returned.
      default:
        (new Exception("Unrecognized API type in SocialLoginTaskFactory.  Please instantiate new auth tasks here and implement them by extending SocialLoginAuthTask.")).printStackTrace();
    }
    
    return task;
  }
}
