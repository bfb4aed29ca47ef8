package com.dradetia.mjf.dispatch;

import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.sociallogin.ApiType;

public class UriBuilder {

    /**
     * pagingSet must be non-null; an empty one yields "pagingset":[].
     */
    public static String buildDetailUri(String authority, int dataRowId, DataType dataType, int dataTypeIndex, int[] pagingSet) {
        StringBuilder uriString = new StringBuilder();
        uriString.append("content://");
        uriString.append(authority);
        uriString.append("/");
        // This code becomes the path segment that routeUrl parses back with Integer.parseInt.
        uriString.append(ActionType.Detail.getCode());
        uriString.append("?json={");
        uriString.append("\"");
        uriString.append("id");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        // Numbers are written as quoted strings, for example "id":"42". UriParams reads them back
        // through JSONObject.getInt and getLong, which accept numeric strings.
        uriString.append(dataRowId);
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("datatype");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append(dataType.toString());
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("datatypeindex");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append(dataTypeIndex);
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("custom1");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("custom2");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("custom3");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("custom4");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("custom5");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("\"");
        uriString.append("\"");
        uriString.append(",");
        uriString.append("\"");
        uriString.append("pagingset");
        uriString.append("\"");
        uriString.append(":");
        uriString.append("[");

        // Each element is quoted, and a comma follows every element except the last. So {3, 9}
        // becomes ["3","9"], which UriParams.getIntArray parses back to [3, 9].
        for(int i = 0; i< pagingSet.length; i++){
            uriString.append("\"");
            uriString.append(pagingSet[i]);
            uriString.append("\"");
            if(i<pagingSet.length - 1){
                uriString.append(",");
            }
        }
        uriString.append("]");


        uriString.append("}");
        return uriString.toString();
    }

    public static String buildOpenUrl(String authority, String url) {
        return "content://" + authority
                + "/" + ActionType.OpenURL.getCode()
                        + "?json={"
                        + "\"url\":\"" + url + "\""
                        + ",\"leaveapp\":\"" + "" + "\""
                        + ",\"custom1\":\"" + "" + "\""
                        + ",\"custom2\":\"" + "" + "\""
                        + ",\"custom3\":\"" + "" + "\""
                        + ",\"custom4\":\"" + "" + "\""
                        + ",\"custom5\":\"" + "" + "\""
                        + "}";

    }


    /**
     * images is inserted without quotes, so it must already be a JSON array literal such as
     * ["a.png","b.png"]. That is the form UriParams.getStringArray reads back for the card slider.
     */
    public static String buildCardSliderUri(String authority, String images) {
        return "content://" + authority
                + "/" + ActionType.CardSlider.getCode()
                        + "?json={"
                        + "\"images\":" + images + ""
                        + ",\"custom1\":\"" + "" + "\""
                        + ",\"custom2\":\"" + "" + "\""
                        + ",\"custom3\":\"" + "" + "\""
                        + ",\"custom4\":\"" + "" + "\""
                        + ",\"custom5\":\"" + "" + "\""
                        + "}";

    }
    
    /**
     * The type value is the ApiType code, quoted like every other scalar here.
     */
    public static String buildSocialLoginUri(String authority, ApiType apiType) {
        String returnValue;

        returnValue = "content://" + authority
                + "/" + ActionType.SocialLogin.getCode()
                        + "?json={"
                        + "\"type\":\"" + apiType.getCode() + "\""
                        + ",\"custom1\":\"" + "" + "\""
                        + ",\"custom2\":\"" + "" + "\""
                        + ",\"custom3\":\"" + "" + "\""
                        + ",\"custom4\":\"" + "" + "\""
                        + ",\"custom5\":\"" + "" + "\""
                        + "}";

        return returnValue;
    }
}
