/*
 * Exercises the feed-backed screens under Robolectric: featured entries, news and gallery feeds,
 * story detail, slideshows, card and image pagers, and the trailer player. Each test starts from
 * the home screen and opens a menu item. For the network feeds the AsyncTask executor is pointed
 * at network::add, so background tasks land in the shared network queue, where the test can count
 * them, and answer is called before checking results. tap turns a list position into a click on
 * the matching on-screen child. slideshowPage launches a slideshow and returns the page its
 * WebView was given. DataListTest's static helpers are reused to read the schedule list and to
 * find dialog entries.
 */
package com.dradetia.mjf.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dradetia.mjf.AppTestSupport;
import com.dradetia.mjf.R;
import com.dradetia.mjf.util.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedsTest extends AppTestSupport {

    private static void tap(ListView list, int position) {
        // The position is turned into a child index by subtracting the first visible position, so
        // the row must be on screen; position 2 with position 0 first visible clicks the third
        // child.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
        idle();
    }

    /**
     * Launches the slideshow with the given intent, calls answer, and returns the HTML last loaded
     * into its WebView with a base URL; that page carries the image paths and the start position
     * checked by the callers.
     */
    private String slideshowPage(Class<? extends BaseFragmentActivity> type, Intent intent) throws Exception {
        BaseFragmentActivity slideshow = launch(type, intent);
        answer();
        screenshot(slideshow, "slideshow");
        return shadowOf(find(slideshow.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void featuredEntriesShowTheirTextAndOpenWhatTheyPointAt() throws Exception {
        MainActivity main = startHome().get();
        FeaturedContentActivity featured = openMenuItem(main, "Featured", FeaturedContentActivity.class);
        settle();
        screenshot(featured, "featured");
        ExpandableListView list = (ExpandableListView) featured.findViewById(R.id.featured_content_expandable_list);
        assertEquals(3, list.getExpandableListAdapter().getGroupCount());

        // Group views follow any header views among the list's children, so the first entry sits
        // at the header count.
        View first = list.getChildAt(list.getHeaderViewsCount());
        first.findViewById(R.id.featured_content_list_item_expand_area).performClick();
        settle();
        assertTrue(list.isGroupExpanded(0));
        // an entry without a text has nothing to open
        View third = list.getExpandableListAdapter().getGroupView(2, false, null, list);
        assertEquals(View.GONE, third.findViewById(R.id.featured_content_list_item_expand_area).getVisibility());

        // The cell background opens the entry's target. The first entry leads to a data detail
        // screen, and the third to a VIEW intent for the tickets page, which is read from the
        // application rather than the activity.
        first.findViewById(R.id.featured_content_list_item_cell_background).performClick();
        follow(featured, DataDetailActivity.class);
        third.findViewById(R.id.featured_content_list_item_cell_background).performClick();
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertTrue(page.getDataString().endsWith("Pages/tickets.html"));
    }

    @Test
    public void newsLoadFromTheBackendAreKeptNarrowByCategoryAndOpenByType() throws Exception {
        MainActivity main = startHome().get();
        // Set before News opens, so the feed download lands in network instead of running at once.
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        FeedinatorActivity news = openMenuItem(main, "News", FeedinatorActivity.class);
        answer();
        screenshot(news, "news");
        ListView list = find(news.findViewById(R.id.fragment_container), ListView.class);
        assertEquals(3, list.getCount());
        // After loading, the feed is also written as 1.json under the feeds storage directory for
        // Feedinator/1/.
        assertTrue(new File(StorageUtils.getDirectory(news, 0, "feeds", "Feedinator/1/", true, true), "1.json").isFile());

        // a story opens its detail, a photo its slideshow, a link the browser
        tap(list, 0);
        StoryDetailActivity story = follow(news, StoryDetailActivity.class);
        settle();
        screenshot(story, "story");
        // The first row still shows its date after its detail was opened.
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.list_item_date).getVisibility());
        tap(list, 1);
        // this feed is served without a final line break; the position is set in a statement of its own
        String page = slideshowPage(FeedinatorSlideShowActivity.class, shadowOf(news).getNextStartedActivity());
        assertTrue(page.contains("Images/Large/feature3.png") && page.contains("]\nslideshowPosition = 0;"));
        tap(list, 2);
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString().endsWith("Pages/tickets.html"));

        // Leaving only the Links category in the filter narrows the three items to one.
        shadowOf(news).clickMenuItem(R.id.filter_action_item);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        DataListTest.findText(dialog, "Links").performClick();
        dialog.findViewById(R.id.done_button).performClick();
        answer();
        assertEquals(1, list.getCount());

        // pulling the list down and letting go fetches the category again
        long down = SystemClock.uptimeMillis();
        // The finger moves from 10 to 600 in steps 50 ms apart, a drag of 590 pixels. After the up
        // event the list must report Refreshing.
        float[] ys = { 10, 60, 160, 300, 450, 600 };
        for (int i = 0; i < ys.length; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 50,
                    i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
            screenshot(news, "news_pull");
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 400, MotionEvent.ACTION_UP, 100, 600, 0));
        assertEquals("Refreshing...", ((TextView) news.findViewById(R.id.refresh_text_view)).getText().toString());
        // The pull queues exactly one fetch, and after it is answered the filtered list still
        // holds one item.
        assertEquals(1, network.size());
        answer();
        assertEquals(1, list.getCount());

        // a gallery is a feed of its own, listed by name without a date
        FeedinatorActivity galleries = openMenuItem(main, "Galleries", FeedinatorActivity.class);
        answer();
        screenshot(galleries, "galleries");
        ListView feeds = find(galleries.findViewById(R.id.fragment_container), ListView.class);
        assertEquals(2, feeds.getChildCount());
        for (int i = 0; i < feeds.getChildCount(); i++) {
            assertEquals(View.GONE, feeds.getChildAt(i).findViewById(R.id.list_item_date).getVisibility());
        }
    }

    @Test
    public void aStoryOpensItsSiteSharesAndKeepsReaderMode() throws Exception {
        MainActivity main = startHome().get();
        // Same redirection as above, so the feed loads only when answer is called.
        ShadowPausedAsyncTask.overrideExecutor(network::add);
        FeedinatorActivity news = openMenuItem(main, "News", FeedinatorActivity.class);
        answer();
        ListView list = find(news.findViewById(R.id.fragment_container), ListView.class);
        tap(list, 0);
        // Started through a controller rather than follow so it can be paused, stopped and
        // destroyed below, which checks that reader mode outlives the activity.
        ActivityController<StoryDetailActivity> storyScreen = start(StoryDetailActivity.class, shadowOf(news).getNextStartedActivity());
        StoryDetailActivity story = storyScreen.get();
        shadowOf(story).clickMenuItem(R.id.detail_actionbar_website);
        // The website action opens the story page under base; share sends the title, a dash and
        // the same address in the com.dradetia.message extra.
        assertEquals(base + "Pages/bigband.html", shadowOf(story).getNextStartedActivity().getDataString());
        shadowOf(story).clickMenuItem(R.id.detail_actionbar_share);
        assertEquals("Big band rehearsal - " + base + "Pages/bigband.html",
                shadowOf(story).getNextStartedActivity().getStringExtra("com.dradetia.message"));

        shadowOf(story).clickMenuItem(R.id.detail_actionbar_readermode);
        screenshot(story, "story_reader_mode");
        // In reader mode the root's background becomes a plain ColorDrawable.
        assertTrue(story.findViewById(R.id.layout_root).getBackground() instanceof ColorDrawable);
        // the mode is kept for the next story
        storyScreen.pause().stop().destroy();
        tap(list, 0);
        StoryDetailActivity again = follow(news, StoryDetailActivity.class);
        assertTrue(again.findViewById(R.id.layout_root).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void slideshowsShowTheFeedsPictures() throws Exception {
        MainActivity main = startHome().get();
        FeedinatorSlideShowActivity photos = openMenuItem(main, "Photos", FeedinatorSlideShowActivity.class);
        answer();
        String page = shadowOf(find(photos.getWindow().getDecorView(), WebView.class)).getLastLoadDataWithBaseURL().data;
        // The Photos slideshow page must list the second feature image and start at position 0.
        assertTrue(page.contains(base + "Images/Large/feature2.png") && page.contains("slideshowPosition = 0;"));

        DataListActivity schedule = openMenuItem(main, "Schedule", DataListActivity.class);
        // names is called once first for its settle, before the list is looked up and the row
        // position is taken from adapter order.
        DataListTest.names(schedule);
        ListView rows = DataListTest.list(schedule);
        // tap needs the found row to be on screen among the list's children.
        tap(rows, DataListTest.names(schedule).indexOf("Opening Night Big Band"));
        DataDetailActivity detail = follow(schedule, DataDetailActivity.class);
        settle();
        find(detail.getWindow().getDecorView(), com.dradetia.mjf.views.SlideshowView.class).performClick();
        // The detail's slideshow view launches a SlideshowActivity whose page must include the
        // third feature image.
        assertTrue(slideshowPage(SlideshowActivity.class, shadowOf(detail).getNextStartedActivity())
                .contains(base + "Images/Large/feature3.png"));
    }

    @Test
    public void cardsAndTheImageViewerPageThroughTheirImagesSkippingMissingOnes() throws Exception {
        MainActivity main = startHome().get();
        CardSliderActivity cards = openMenuItem(main, "Cards", CardSliderActivity.class);
        screenshot(cards, "cards");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) cards.findViewById(R.id.pager);
        // Two cards: on the first, down is enabled and up disabled, and after one step down they
        // swap.
        assertEquals(2, pager.getAdapter().getCount());
        View down = cards.findViewById(R.id.card_slider_down_button);
        assertTrue(down.isEnabled() && !cards.findViewById(R.id.card_slider_up_button).isEnabled());
        down.performClick();
        idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(!down.isEnabled() && cards.findViewById(R.id.card_slider_up_button).isEnabled());

        // The image viewer is opened directly through Navigator.launch with the arguments shown
        // rather than from a menu entry.
        com.dradetia.mjf.util.Navigator.launch(main, main.getSettings(), main.getSupportFragmentManager(), 125, -1L, "Gallery", "gallery");
        ImageViewerActivity viewer = follow(main, ImageViewerActivity.class);
        settle();
        screenshot(viewer, "image_viewer");
        com.dradetia.mjf.views.ViewPager pages = (com.dradetia.mjf.views.ViewPager) viewer.findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        // The page-right action moves the pager from item 0 to item 1.
        shadowOf(viewer).clickMenuItem(R.id.page_right_action_item);
        assertEquals(1, pages.getCurrentItem());
    }

    @Test
    public void theTrailerPlaysAndClosesWhenDone() throws Exception {
        MainActivity main = startHome().get();
        RawMediaPlayerActivity trailer = openMenuItem(main, "Trailer", RawMediaPlayerActivity.class);
        android.widget.VideoView video = find(trailer.getWindow().getDecorView(), android.widget.VideoView.class);
        // The video URI must end with the raw resource id of the trailer.
        assertTrue(shadowOf(video).getVideoURIString().endsWith("/" + R.raw.trailer));
        assertTrue(video.isPlaying());
        // Calling the completion listener directly simulates the end of playback, after which the
        // activity must be finishing.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(trailer.isFinishing());
    }
}
