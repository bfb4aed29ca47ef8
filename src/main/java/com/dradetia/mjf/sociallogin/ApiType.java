/*
 * Maps each login service to a fixed integer code and marks which services need OAuth. A static
 * table, built once when the class loads, turns a code back into its constant.
 */
package com.dradetia.mjf.sociallogin;

import com.dradetia.mjf.enums.IntCode;

import java.util.HashMap;
import java.util.Map;

public enum ApiType implements IntCode
{
  None(0),
  DoStuff(1),
  Foursquare(2);
  
  public static final ApiType DEFAULT = None;
  
  private static final Map<Integer, ApiType> LOOKUP = new HashMap<Integer, ApiType>();

  static
  {
    for (ApiType type : ApiType.values())
    {
      LOOKUP.put(type.getCode(), type);
    }
  }

  private int value;

  ApiType(int value)
  {
    this.value = value;
  }

  @Override public int getCode()
  {
    return value;
  }

  /**
   * Looks up the constant for a code. A code with no constant, such as -1, yields null.
   */
  public static ApiType fromValue(int value)
  {
    return LOOKUP.get(value);
  }

  @Override public String toString()
  {
    return String.valueOf(getCode());
  }

  public boolean requiresOAuth()
  {
    boolean success;

    switch (this)
    {
      case Foursquare:
        success = true;
        break;
        
      default:
        success = false;
        break;
    }

    return success;
  }
}
