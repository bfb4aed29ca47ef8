/*
 * Turns a numeric button type, together with an id, a title and a link string, into a single
 * navigation action. Most types start an activity in this app's `activities` package with extras.
 * Others open maps, mail, SMS or web intents, show a phone dialog or run a network check. `launch`
 * enters with no location, and `launchWithLocation` does all the dispatching in one switch. List
 * types share `launchDataListWithSort`, while detail types build a SQL column projection from
 * per-type flags read from `LowerCasePreferences`. Nothing is stored between calls, and a button
 * type with no matching case does nothing.
 */
package com.dradetia.mjf.util;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils.SimpleStringSplitter;

import com.dradetia.mjf.R;
import com.dradetia.mjf.enums.ActionFlags;
import com.dradetia.mjf.enums.DataType;
import com.dradetia.mjf.enums.ListOptions;
import com.dradetia.mjf.enums.SocialFlags;
import com.dradetia.mjf.fragments.dialogs.PhoneDialog;

import java.util.Iterator;

/**
 * Has only static methods and no fields, so each call depends only on its arguments, the app's
 * resources and the static lookups on `LowerCasePreferences`.
 */
public class Navigator {
    @SuppressLint("InlinedApi")
    public static void launch(Context ctx, LowerCasePreferences pref, FragmentManager fm, int buttonType, long id, String title, String link) {
        // Passes location -1, which `launchDataListWithSort` reads as no location filter, because
        // it adds that filter only when location >= 0.
        launchWithLocation(ctx, pref, fm, buttonType, id, title, link, -1);
    }

    @SuppressLint("InlinedApi")
    public static void launchWithLocation(Context ctx, LowerCasePreferences pref, FragmentManager fm, int buttonType, long id, String title, String link, int location) {
        // Only the detail cases read these resources, for their data URI strings and base
        // projection arrays.
        Resources cRes = ctx.getResources();
        final String APP_PACKAGE = ctx.getPackageName();
        // For a package name P, `String.format(ACTIVITY_BASE, "MapActivity")` gives
        // "P.activities.MapActivity", so each activity target is written as its simple class name.
        final String ACTIVITY_BASE = APP_PACKAGE + ".activities.%1$s";
        int linkId = 0;

        // `linkId` keys the per-type flag lookups in the detail cases and becomes the selected
        // list number for list cases. A non-numeric link such as "favoritesonly" or "3|2" leaves
        // it at 0. `Integer.parseInt(null)` also throws `NumberFormatException`, so a null link
        // gives 0 as well.
        try {
            linkId = Integer.parseInt(link);
        } catch (NumberFormatException ex) {
            // non-numeric link keeps id 0
        }
        Intent intent;
        DataType dataType = DataType.None;
        try {
            // `dataType` is read only by the list cases and as the fallback list type in case 131.
            // Every other case works from the raw button code.
            dataType = DataType.fromCode(buttonType);
        } catch (Exception ex) {
            // unknown button type keeps DataType.None
        }
        // These flags all start false, and only the detail cases 127 to 130 assign them, each from
        // `LowerCasePreferences.hasFlagFor`.
        Boolean favoritesEnabled = false;
        Boolean notesEnabled = false;
        Boolean useItemInfo = false;
        Boolean ratingsEnabled = false;
        Boolean votesEnabled = false;
        Boolean totalFavoritesEnabled = false;
        Boolean averageVoteEnabled = false;
        Boolean totalVotesEnabled = false;

        // Assigned only inside the detail cases. Each of those resets it to null before appending
        // columns.
        String[] projection;
        // There is no default branch, so a button type that matches no case falls out of the
        // switch silently with nothing started and no error.
        switch (buttonType) {
            case 8:

                // Cases 8 to 11 are identical except for `feed_type`, which repeats the button
                // code. The feed activity can then tell which feed was chosen from the same
                // number.
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                intent.putExtra("com.dradetia.activity_layout", R.layout.feeds);
                intent.putExtra("com.dradetia.feed_type", 8);
                ctx.startActivity(intent);
                break;
            case 9:

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                intent.putExtra("com.dradetia.activity_layout", R.layout.feeds);
                intent.putExtra("com.dradetia.feed_type", 9);

                ctx.startActivity(intent);

                break;
            case 10:

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                intent.putExtra("com.dradetia.activity_layout", R.layout.feeds);
                intent.putExtra("com.dradetia.feed_type", 10);
                ctx.startActivity(intent);
                break;
            case 11:
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                intent.putExtra("com.dradetia.activity_layout", R.layout.feeds);
                intent.putExtra("com.dradetia.feed_type", 11);

                ctx.startActivity(intent);
                break;
            case 12:
                intent = new Intent();

                // Case 12 opens the event info screen with only a page title. Case 116 reaches the
                // same activity but also sends a parsed id.
                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "EventInfoActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);

                ctx.startActivity(intent);
                break;
            // Codes 3, 6, 80 and 20 fall through to one list launch, and code 2 makes the same
            // call separately. Each uses the list type that `DataType.fromCode` derived from the
            // button code, with the default sort of -1.
            case 3:

            case 6:

            case 80:

            case 20:
                // `linkId` becomes the selected list number, and the raw link goes along so
                // `launchDataListWithSort` can match its keyword filters.
                launchDataList(ctx, pref, dataType, linkId, title, link, location);
                break;
            case 2:
                launchDataList(ctx, pref, dataType, linkId, title, link, location);

                break;
            case 123:// child app list
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "ChildAppListActivity"));

                // Sends the long `id` parameter, not the parsed link.
                intent.putExtra("com.dradetia.id", id);

                ctx.startActivity(intent);
                break;
            case 124:// featured list
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeaturedContentActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);

                ctx.startActivity(intent);
                break;
            case 125:// image folder viewer
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "ImageViewerActivity"));

                // The link string is forwarded unchanged as the folder name.
                intent.putExtra("com.dradetia.folder_name", link);

                ctx.startActivity(intent);
                break;
            case 106://PhotoShare
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "PhotoActivity"));

                ctx.startActivity(intent);
                break;
            case 107://SocialShareLink
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "SocialShareActivity"));
                // The share caption is looked up in preferences at launch time. `title` and `link`
                // are ignored for this type.
                intent.putExtra("com.dradetia.message", LowerCasePreferences.lookupValue("GeneralSocialCaption"));

                ctx.startActivity(intent);
                break;

            case 102:// settings
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "SettingsActivity"));

                // The page title is fixed to "Settings" whatever `title` was passed.
                intent.putExtra("com.dradetia.pagetitle", "Settings");

                ctx.startActivity(intent);
                break;
            case 112:// raw media player
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "RawMediaPlayerActivity"));
                ctx.startActivity(intent);
                break;

            case 111:
                // No activity is started here. The network check is left entirely to `AppHelper`.
                AppHelper.checkNetwork(ctx);
                break;

            case 118:// Scavenger intro

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "ScavengerIntroActivity"));
                intent.putExtra("com.dradetia.pagetitle", title);
                // The scavenger intro receives the link as its URL extra, next to the page title.
                intent.putExtra("com.dradetia.url", link);

                ctx.startActivity(intent);

                break;
            // Unlike the detail cases, "com.dradetia.id" here carries the raw link String, not the
            // long id. The receiver must read it with the matching type.
            case 116:

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "EventInfoActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);

                // The link is parsed as a long. A non-numeric or null link throws
                // `NumberFormatException` out of this method, because nothing here catches it.
                intent.putExtra("com.dradetia.id", Long.parseLong(link));

                ctx.startActivity(intent);
                break;
            case 108://Slacker Link
                // An empty link falls back to the "SlackerId" preference. If that is empty too,
                // the second check skips the launch entirely.
                if (StringUtils.isEmpty(link)) {
                    link = pref.getString("SlackerId", "");
                }
                if (!StringUtils.isEmpty(link)) {
                    intent = new Intent();
                    // The class name sits outside the `activities` namespace, but the package is
                    // `APP_PACKAGE`, so the component is looked up inside this app.
                    intent.setClassName(APP_PACKAGE, "com.slacker.gui.SlackerRadioAndroidPlugin");
                    intent.putExtra("com.dradetia.slacker.stationid", link);
                    ctx.startActivity(intent);
                }
                break;

            case 101://Maps
            case 115:
                // Codes 101 and 115 share this branch. With an empty link nothing happens.
                // Otherwise the link string is sent as the map extra.
                if (!StringUtils.isEmpty(link)) {
                    intent = new Intent();
                    intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "MapActivity"));
                    intent.putExtra("com.dradetia.map", link);
                    ctx.startActivity(intent);
                }
                break;

            case 109: //Google Map point
                // Removes the exact text "saddr=Current%20Location&" from the URL, dropping that
                // start-address parameter. The rest of the query stays unchanged and is passed as
                // the view URI.
                String href = link.replace("saddr=Current%20Location&", "");
                intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(href));
                // Targets the Google Maps component by explicit name, so the intent cannot be
                // resolved by any other app. `startActivity` throws `ActivityNotFoundException`
                // when that component is absent.
                intent.setComponent(new ComponentName("com.google.android.apps.maps",
                        "com.google.android.maps.MapsActivity"));

                ctx.startActivity(intent);
                break;

            case 117:// web
            case 103:
                // Codes 117 and 103 both hand the link unchanged to `AppHelper.openUrl`.
                AppHelper.openUrl(ctx, link);
                break;
            case 113:// open the last entry of a '|' separated list
                // Iterates to the end so only the final '|' piece is kept. For "a|b|c", `lastUrl`
                // ends as "c". For a single entry "a", it is "a".
                final SimpleStringSplitter urlSplit = new SimpleStringSplitter('|');
                urlSplit.setString(link);
                String lastUrl = null;
                Iterator<String> urlIterator = urlSplit.iterator();
                while (urlIterator.hasNext()) {
                    lastUrl = urlIterator.next();
                }
                AppHelper.openUrl(ctx, lastUrl);
                break;
            case 104:
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "HTMLViewerActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                intent.putExtra("com.dradetia.url", link);

                ctx.startActivity(intent);
                break;
            case 105://Slideshow Link
                intent = new Intent();
                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "SlideshowActivity"));
                intent.putExtra("com.dradetia.link", link);
                intent.putExtra("com.dradetia.title", title);

                ctx.startActivity(intent);
                break;
            case 122:// dialog phone
                // This is the only case that reads `fm`, so callers must pass a usable
                // `FragmentManager` when `buttonType` is 122. The link is handed to the dialog as
                // is.
                PhoneDialog.newInstance(link).show(fm, "dialog");
                break;
            // link is expected as "address|subject". The first piece goes after "mailto:", the
            // second, when present, becomes the subject.
            case 120://dialog email
                final SimpleStringSplitter emailSplit = new SimpleStringSplitter('|');
                emailSplit.setString(link);
                // For "addr|Hi", `linkEmail` is "addr" and `subject` is "Hi". For plain "addr",
                // `hasNext` is false and `subject` becomes "".
                String linkEmail = emailSplit.next();
                String subject = emailSplit.hasNext() ? emailSplit.next() : "";
                Intent mIntent = new Intent(Intent.ACTION_SENDTO);
                mIntent.setType("text/plain");
                mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);

                mIntent.setData(Uri.parse("mailto:" + linkEmail));
                mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // Wrapping the intent in a chooser titled "Email using..." makes the user pick the
                // mail app each time instead of using a default.
                ctx.startActivity(Intent.createChooser(mIntent, "Email using..."));
                break;
            case 121:// Send SMS
                final SimpleStringSplitter phoneSplit = new SimpleStringSplitter('|');
                phoneSplit.setString(link);
                // The link is split as "number|text". For "num|hello", `href2` is "num" and `body`
                // is "hello".
                String href2 = phoneSplit.next();
                String body = phoneSplit.next();
                final Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                smsIntent.putExtra("address", href2);
                smsIntent.putExtra("sms_body", body);
                // The "address" and "sms_body" extras, with the `vnd.android-dir/mms-sms` type,
                // are the conventions messaging apps read to prefill the recipient and the text.
                smsIntent.setType("vnd.android-dir/mms-sms");
                smsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ctx.startActivity(Intent.createChooser(smsIntent, "Text using..."));
                break;
            case 126:// PhotoFlair
                intent = new Intent();
                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "PhotoEditActivity"));
                intent.putExtra("com.dradetia.pagetitle", title);
                ctx.startActivity(intent);
                break;
            case 114:

                intent = new Intent();
                // Like the radio plugin case, this names a component outside the `activities`
                // namespace but inside the app's own package.
                intent.setClassName(APP_PACKAGE, "com.dradetia.lighter.lighter");
                ctx.startActivity(intent);
                break;

            case 128:// item detail
                // Flags are keyed by `DataType.Item` and `linkId`, the numeric link, while the
                // detail screen receives `id`. The two values come from different arguments and
                // need not be equal.
                favoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.FavoritesEnabled);
                notesEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, ActionFlags.UseNotes);
                useItemInfo = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, ListOptions.UseItemInfo);
                ratingsEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.RatingsEnabled);
                votesEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.VotesEnabled);
                totalFavoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.TotalFavoritesEnabled);
                averageVoteEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.AvgRatingEnabled);
                totalVotesEnabled = LowerCasePreferences.hasFlagFor(DataType.Item, linkId, SocialFlags.TotalVotesEnabled);
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "DataDetailActivity"));

                intent.putExtra("com.dradetia.id", id);

                intent.putExtra("com.dradetia.detail_type", DataType.Item.getCode());

                intent.putExtra("com.dradetia.data_uri", cRes.getString(R.string.item_uri));
                intent.putExtra("com.dradetia.pagingEnabled", false);
                // Optional columns are appended in a fixed order: Favorite, Notes, the two map
                // columns (added unconditionally), Vote, Rating, then the five totals columns. The
                // order here is the order the detail screen receives.
                projection = null;

                if (favoritesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
                }
                if (notesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"Notes.Note AS Notes"});
                }
                projection = ArrayUtils.concatArrays(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

                if (votesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
                }
                if (ratingsEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
                }

                // Any one of the three totals flags pulls in all five `UserDataTotals` columns
                // together.
                if (totalFavoritesEnabled || averageVoteEnabled || totalVotesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType", "UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating"});
                }


                // The base item columns from resources are put in front, so they always come
                // first. For example, favorites and ratings on with everything else off gives
                // [item_projection..., Favorite, MapLocation, MapName, Rating].
                projection = ArrayUtils.concatArrays(cRes.getStringArray(R.array.item_projection), projection);


                intent.putExtra("com.dradetia.projection", projection);
                intent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
                ctx.startActivity(intent);
                break;

            case 129:// vendor detail
                // The vendor detail repeats the item steps with `DataType.Vendor`, `vendor_uri`
                // and `vendor_projection`. A change to the column list has to be made in all four
                // detail cases.
                favoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.FavoritesEnabled);
                notesEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, ActionFlags.UseNotes);
                useItemInfo = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, ListOptions.UseItemInfo);
                ratingsEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.RatingsEnabled);
                votesEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.VotesEnabled);
                totalFavoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.TotalFavoritesEnabled);
                averageVoteEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.AvgRatingEnabled);
                totalVotesEnabled = LowerCasePreferences.hasFlagFor(DataType.Vendor, linkId, SocialFlags.TotalVotesEnabled);
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "DataDetailActivity"));

                intent.putExtra("com.dradetia.id", id);

                intent.putExtra("com.dradetia.detail_type", DataType.Vendor.getCode());

                intent.putExtra("com.dradetia.data_uri", cRes.getString(R.string.vendor_uri));
                intent.putExtra("com.dradetia.pagingEnabled", false);
                projection = null;

                if (favoritesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
                }
                if (notesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"Notes.Note AS Notes"});
                }
                projection = ArrayUtils.concatArrays(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

                if (votesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
                }
                if (ratingsEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
                }

                if (totalFavoritesEnabled || averageVoteEnabled || totalVotesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType", "UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating"});
                }


                projection = ArrayUtils.concatArrays(cRes.getStringArray(R.array.vendor_projection), projection);


                intent.putExtra("com.dradetia.projection", projection);
                intent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
                ctx.startActivity(intent);
                break;
            case 130:// sponsor detail

                // The sponsor detail follows the same steps with `DataType.Sponsor`, `sponsor_uri`
                // and `sponsor_projection`.
                favoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.FavoritesEnabled);
                notesEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, ActionFlags.UseNotes);
                useItemInfo = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, ListOptions.UseItemInfo);
                ratingsEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.RatingsEnabled);
                votesEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.VotesEnabled);
                totalFavoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.TotalFavoritesEnabled);
                averageVoteEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.AvgRatingEnabled);
                totalVotesEnabled = LowerCasePreferences.hasFlagFor(DataType.Sponsor, linkId, SocialFlags.TotalVotesEnabled);
                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "DataDetailActivity"));

                intent.putExtra("com.dradetia.id", id);

                intent.putExtra("com.dradetia.detail_type", DataType.Sponsor.getCode());

                intent.putExtra("com.dradetia.data_uri", cRes.getString(R.string.sponsor_uri));
                intent.putExtra("com.dradetia.pagingEnabled", false);
                projection = null;

                if (favoritesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
                }
                if (notesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"Notes.Note AS Notes"});
                }
                projection = ArrayUtils.concatArrays(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

                if (votesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
                }
                if (ratingsEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
                }

                if (totalFavoritesEnabled || averageVoteEnabled || totalVotesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType", "UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating"});
                }

                projection = ArrayUtils.concatArrays(cRes.getStringArray(R.array.sponsor_projection), projection);

                intent.putExtra("com.dradetia.projection", projection);
                intent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
                ctx.startActivity(intent);
                break;

            case 127:// event detail
                // The event detail differs from the other three. Its data URI is not set up front
                // but chosen later together with the base projection.
                favoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.FavoritesEnabled);
                notesEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, ActionFlags.UseNotes);
                useItemInfo = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, ListOptions.UseItemInfo);
                ratingsEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.RatingsEnabled);
                votesEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.VotesEnabled);
                totalFavoritesEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.TotalFavoritesEnabled);
                averageVoteEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.AvgRatingEnabled);
                totalVotesEnabled = LowerCasePreferences.hasFlagFor(DataType.Event, linkId, SocialFlags.TotalVotesEnabled);
                intent = new Intent();


                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "DataDetailActivity"));

                intent.putExtra("com.dradetia.id", id);

                intent.putExtra("com.dradetia.detail_type", DataType.Event.getCode());

                intent.putExtra("com.dradetia.pagingEnabled", false);
                projection = null;

                if (favoritesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Favorite > 0, 0) AS Favorite"});
                }
                if (notesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"Notes.Note AS Notes"});
                }
                projection = ArrayUtils.concatArrays(projection, new String[]{"MapAnnotations.Name AS MapLocation", "Maps.FileName AS MapName"});

                if (votesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Vote > 0, 0) AS Vote"});
                }
                if (ratingsEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"IFNULL(UserData.Rating, 0) AS Rating"});
                }

                if (totalFavoritesEnabled || averageVoteEnabled || totalVotesEnabled) {
                    projection = ArrayUtils.concatArrays(projection, new String[]{"UserDataTotals.ParentID AS ParentID", "UserDataTotals.ParentType AS ParentType", "UserDataTotals.TotalFavorites AS TotalFavorites", "UserDataTotals.TotalVotes AS TotalVotes", "UserDataTotals.AverageRating AS AverageRating"});
                }
                // `useItemInfo` picks the base projection and the data URI as a pair. The
                // `event_w_item_info` projection belongs to the `event_w_item_info` URI, so the
                // two must change together.
                if (useItemInfo) {
                    intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(cRes.getStringArray(R.array.event_w_item_info_projection), projection));
                    intent.putExtra("com.dradetia.data_uri", cRes.getString(R.string.event_w_item_info_uri));
                } else {
                    intent.putExtra("com.dradetia.projection", ArrayUtils.concatArrays(cRes.getStringArray(R.array.event_projection), projection));
                    intent.putExtra("com.dradetia.data_uri", cRes.getString(R.string.event_uri));
                }
                intent.putExtra("com.dradetia.detail_fragment_layout", R.layout.data_detail_fragment);
                ctx.startActivity(intent);
                break;

            case 131:// link holds "listType|sort"
                SimpleStringSplitter settingsSplitter = new SimpleStringSplitter('|');
                settingsSplitter.setString(link);

                // The first '|' piece, parsed as an int, selects the list type. If the splitter
                // yields no piece, it falls back to `dataType` derived from code 131. Unlike the
                // earlier lookup, this `fromCode` and this `parseInt` are not inside a try, so bad
                // input throws.
                DataType listType = settingsSplitter.hasNext() ? DataType.fromCode(Integer.parseInt(settingsSplitter.next())) : dataType;

                // The second piece is the sort, defaulting to 0, which differs from the -1 that
                // `launchDataList` sends. For "3|2" the list type is `fromCode(3)` and the sort is
                // 2. `linkId` is 0 because "3|2" is not an int, and the unchanged link cannot
                // match the keyword filters.
                launchDataListWithSort(ctx, pref, listType, linkId, title, link, location, settingsSplitter.hasNext()
                        ? Integer.parseInt(settingsSplitter.next())
                        : 0);
                break;
            case 1001://open slideshow image

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorSlideShowActivity"));

                // The link is forwarded as the file URI. The title goes under "com.dradetia.title"
                // rather than "com.dradetia.pagetitle", as in the slideshow case 105.
                intent.putExtra("com.dradetia.fileuri", link);
                intent.putExtra("com.dradetia.title", title);

                ctx.startActivity(intent);
                break;
            case 132:

                intent = new Intent();

                intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "FeedinatorActivity"));

                intent.putExtra("com.dradetia.pagetitle", title);
                // Case 132 reaches the same feed activity as 8 to 11, but with the
                // `feedinator_list` layout and the link as `group_id` instead of a `feed_type`.
                intent.putExtra("com.dradetia.activity_layout", R.layout.feedinator_list);

                intent.putExtra("com.dradetia.group_id", link);

                ctx.startActivity(intent);
                break;

        }
    }

    private static void launchDataList(Context ctx, LowerCasePreferences pref, DataType dt, int selectedId, String title, String link, int location) {
        // Passes sort -1, so plain list launches send -1 under "com.dradetia.customSort", while
        // case 131 sends 0 when no sort piece is given.
        launchDataListWithSort(ctx, pref, dt, selectedId, title, link, location, -1);
    }

    private static void launchDataListWithSort(Context ctx, LowerCasePreferences pref, DataType dt, int selectedId, String title, String link, int location, int sort) {
        Intent intent = new Intent();
        Resources cRes = ctx.getResources();
        final String APP_PACKAGE = ctx.getPackageName();
        final String ACTIVITY_BASE = APP_PACKAGE + ".activities.%1$s";

        // Every list launch, whatever its type, targets `DataListActivity` with the `data_list`
        // layout.
        intent.setClassName(APP_PACKAGE, String.format(ACTIVITY_BASE, "DataListActivity"));
        intent.putExtra("com.dradetia.pagetitle", title);
        intent.putExtra("com.dradetia.activity_layout", R.layout.data_list);

        intent.putExtra("com.dradetia.customSort", sort);

        // A location of 0 or more adds a one-element locations filter. `launch` always passes -1,
        // so only callers of `launchWithLocation` with a real location get this filter.
        if (location >= 0)
            intent.putExtra("com.dradetia.filter.locations", new int[]{location});

        // Keywords are matched ignoring case, so "FavoritesOnly" matches too. A link can equal at
        // most one keyword, so at most one of the two extras is added, and other links add none.
        if (!StringUtils.isEmpty(link))
            if (link.equalsIgnoreCase("favoritesonly"))
                intent.putExtra("com.dradetia.filter.favoritesonly", true);

        if (!StringUtils.isEmpty(link))
            if (link.equalsIgnoreCase("showMySchedule"))
                intent.putExtra("com.dradetia.show_myschedule", true);


        // `selectedId` is the `linkId` parsed in `launchWithLocation`, so it is 0 whenever the
        // link was not a plain integer.
        intent.putExtra("com.dradetia.list_type", dt.getCode());
        intent.putExtra("com.dradetia.generic_list_number", selectedId);
        ctx.startActivity(intent);
    }

}
