/*
 * Holds the JSON object carried after "json=" in an action URL and reads typed values from it.
 * When the URL has no "json=" or the text does not parse, json stays null. In that case every
 * getter returns a default (-1, -1L, "" or an empty array) instead of throwing. When json exists,
 * a missing key throws JSONException, which callers treat as an absent parameter.
 */
package com.dradetia.mjf.dispatch;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UriParams {
	JSONObject json;
	
	public UriParams() {
		json = new JSONObject(); 
	}
	
	public UriParams(String uri) {
		int start = uri.indexOf("json=");
		String jsonString = start < 0 ? "" : uri.substring(start+5, uri.length());
		try 
		{
			json = new JSONObject(jsonString);
		} 
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
    public int getInt(String fieldName) throws JSONException
    {
        int val = -1;
        if (json != null) {
            val = json.getInt(fieldName);
        }

        return val;
    }
    public Long getLong(String fieldName) throws JSONException
    {
        Long val = -1L;
        if (json != null) {
            val = json.getLong(fieldName);
        }

        return val;
    }

    public String getString(String fieldName) throws JSONException
    {
        String val = "";

        if (json != null) {
            val = json.getString(fieldName);
        }

        return val;
    }
    

    public int[] getIntArray(String fieldName) throws JSONException
    {
		if (json == null) {
			return new int[0];
		}
		// The value is read as a string and reparsed, so both a stored JSON array and a string
		// holding array text work.
		JSONArray array = new JSONArray(json.getString(fieldName));
		int[] returnArray = new int[array.length()];

		for (int i = 0;i < array.length(); i++)
		{
			try {
				// Elements are parsed as strings. A non-integer element is logged and left as 0,
				// so ["3","x"] returns [3, 0].
				returnArray[i] = Integer.parseInt(array.getString(i));
			} 
			catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of ints from URI");
			}
		}

		return returnArray;
    }
    
    public String[] getStringArray(String fieldName) throws JSONException
    {
		if (json == null) {
			return new String[0];
		}
		JSONArray array = new JSONArray(json.getString(fieldName));
		String[] returnArray = new String[array.length()]; 

		for (int i = 0;i < array.length(); i++)
		{
			try 
			{
				returnArray[i] = array.getString(i);
			} 
			catch (NumberFormatException e) {
				Log.e("Dispatch", "Expecting an array of Strings from URI");
			}
		}

		return returnArray;
    }
    
    public void putInt(String key, int value) {
    	try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
    public void putString(String key, String value) {
    	try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
