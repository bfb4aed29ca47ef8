/*
 * Checks that a detail URI built by UriBuilder parses back: the first path segment is the action
 * code, and the id, datatype and datatypeindex parameters are read through UriParams. It also
 * checks that codes fromCode doesn't know give null.
 */
package com.dradetia.mjf.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.dradetia.mjf.enums.ActionType;
import com.dradetia.mjf.enums.DataType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriBuilderTest {

    @Test
    public void detailUriRoutesBackToItsActionAndDataType() throws Exception {
        String uri = UriBuilder.buildDetailUri("com.dradetia.mjf", 5, DataType.Sponsor, 2, new int[] {7, 9});

        // The action is taken from the URI path, not from a parameter, so it is parsed with Uri
        // separately.
        int action = Integer.parseInt(Uri.parse(uri).getPathSegments().get(0));
        UriParams params = new UriParams(uri);

        assertEquals(ActionType.Detail, ActionType.fromCode(action));
        assertEquals(5, params.getInt("id"));
        assertEquals(DataType.Sponsor, DataType.fromCode(params.getInt("datatype")));
        assertEquals(2, params.getInt("datatypeindex"));
    }

    @Test
    public void unknownCodesResolveToNothing() {
        assertNull(ActionType.fromCode(999));
        // 1 is among the codes DataType.fromCode doesn't map.
        assertNull(DataType.fromCode(1));
    }
}
