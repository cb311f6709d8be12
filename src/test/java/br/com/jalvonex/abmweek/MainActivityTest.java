/*
 * Robolectric tests of MainActivity: loading at startup, starting with the server down, the
 * navigation drawer, Home's banners and shortcuts, the gallery, the floor plan and the share
 * entry. The static helpers current, openDrawerEntry and pager are also imported by the other test
 * classes in this package. current reads the fragment in R.id.container, openDrawerEntry clicks a
 * drawer row and idles so the fragment transaction runs, and pager finds a fragment's ViewPager.
 * The drawer positions these tests rely on are 0 Home, 1 schedule, 2 plenaries, 3 panels, 4
 * agenda, 5 gallery, 6 exhibitors, 7 floor plan, 8 share and 9 news.
 */
package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleFor;
import static br.com.jalvonex.StandInServer.idleUntil;
import static br.com.jalvonex.StandInServer.loadedBitmap;
import static br.com.jalvonex.StandInServer.startApp;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Fragments.ExhibitorsFragment;
import br.com.jalvonex.Fragments.FloorPlanFragment;
import br.com.jalvonex.Fragments.GalleryFragment;
import br.com.jalvonex.Fragments.HomeFragment;
import br.com.jalvonex.Fragments.NoticiasFragment;
import br.com.jalvonex.Fragments.ProgramacaoFragment;
import br.com.jalvonex.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.Objects;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    static Fragment current(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static Fragment openDrawerEntry(MainActivity activity, int position) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        // No row view is passed. The position also serves as the row id, so the drawer has to act
        // on the position alone.
        drawer.performItemClick(null, position, position);
        // Idling lets the fragment transaction from the click run before the container is read.
        idleFor(50);
        return current(activity);
    }

    static ViewPager pager(Fragment fragment) {
        return (ViewPager) fragment.getView().findViewById(R.id.view);
    }

    @Test
    public void startLoadsTheServersDataAndShowsHomeAgain() {
        // The activity is only created here, so the first fragment can be captured before start
        // and the later lifecycle steps begin the load.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity activity = controller.get();
        // Pending transactions are run so the initial Home fragment is already in the container.
        activity.getSupportFragmentManager().executePendingTransactions();
        Fragment first = current(activity);
        controller.start().postCreate(null).resume().visible();

        // After the data loads, Home is replaced by a new Home instance. The wait ends when the
        // container holds a different fragment object.
        idleUntil(() -> current(activity) != first);
        assertTrue(first instanceof HomeFragment);
        assertTrue(current(activity) instanceof HomeFragment);
        // The loaded data should hold five session groups and seven event titles.
        assertEquals(5, EventSessionGroupBean.getEventSessionGroupBeen().size());
        assertEquals(7, EventoBean.getAllTitle(0, null).size());
    }

    @Test
    public void withTheServerDownTheAppOpensOnTheDataItHad() {
        // A first full start stores the server's data. The server is then stopped, so the second
        // start can only use what was kept.
        startApp().finish();
        standIn.server.stop();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The long idle lets the failed load settle before the screen is checked.
        idleFor(1000);

        assertTrue(current(activity) instanceof HomeFragment);
        // The schedule still shows seven tabs, the same count as when the server was up.
        assertEquals(7, pager(openDrawerEntry(activity, 1)).getAdapter().getCount());
    }

    @Test
    public void drawerListsTheMenuAndOpensEachScreen() {
        MainActivity activity = startApp();
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);

        assertEquals(10, drawer.getAdapter().getCount());
        assertEquals("Planta do Evento", drawer.getAdapter().getItem(7));
        TextView entry = (TextView) drawer.getAdapter().getView(7, null, drawer);
        // Index 0 of getCompoundDrawables is the left drawable, which each drawer entry uses as
        // its icon.
        assertEquals(R.drawable.mnu_event_plan, shadowOf(entry.getCompoundDrawables()[0]).getCreatedFromResId());
        assertEquals("Notícias", drawer.getAdapter().getItem(9));

        ProgramacaoFragment schedule = (ProgramacaoFragment) openDrawerEntry(activity, 1);
        assertEquals(7, pager(schedule).getAdapter().getCount());
        assertEquals("Plenárias", pager(openDrawerEntry(activity, 2)).getAdapter().getPageTitle(0));
        assertEquals("Painéis", pager(openDrawerEntry(activity, 3)).getAdapter().getPageTitle(0));
        // The agenda entry reuses the schedule's fragment class.
        assertTrue(openDrawerEntry(activity, 4) instanceof ProgramacaoFragment);
        assertTrue(openDrawerEntry(activity, 5) instanceof GalleryFragment);
        assertTrue(openDrawerEntry(activity, 6) instanceof ExhibitorsFragment);
        // Opening an entry must also mark its drawer row as checked.
        assertEquals(6, drawer.getCheckedItemPosition());
        assertTrue(openDrawerEntry(activity, 7) instanceof FloorPlanFragment);
        assertTrue(openDrawerEntry(activity, 9) instanceof NoticiasFragment);
        assertEquals(9, drawer.getCheckedItemPosition());
        assertTrue(openDrawerEntry(activity, 0) instanceof HomeFragment);
        assertEquals(0, drawer.getCheckedItemPosition());
    }

    @Test
    public void screenRecreatedAfterLeavingTheScheduleShowsAgain() {
        // A controller is needed so that the activity can be recreated after navigating.
        ActivityController<MainActivity> controller = StandInServer.startAppController();
        openDrawerEntry(controller.get(), 1);
        openDrawerEntry(controller.get(), 6);

        // After leaving the schedule for the exhibitors screen, recreating the activity must
        // restore only the exhibitors fragment. No stale schedule fragment may remain in the
        // manager.
        controller.recreate();
        idleFor(50);
        Fragment shown = current(controller.get());
        assertTrue(shown instanceof ExhibitorsFragment);
        // Null slots are dropped before comparing, leaving exactly the fragment that is shown.
        assertEquals(List.of(shown), controller.get().getSupportFragmentManager().getFragments().stream()
                .filter(Objects::nonNull).toList());
    }

    @Test
    public void homeShowsThreeBannersAndItsShortcutsOpenTheirScreens() {
        MainActivity activity = startApp();
        View home = current(activity).getView();

        assertEquals(3, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());

        home.findViewById(R.id.fragment_home_schedule_image_view).performClick();
        // The schedule shortcut starts the filter wizard as its own activity rather than swapping
        // fragments.
        Intent filter = shadowOf(activity).getNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());

        home.findViewById(R.id.fragment_home_plenaries_image_view).performClick();
        idleFor(50);
        assertEquals("Plenárias", pager(current(activity)).getAdapter().getPageTitle(0));

        // Each shortcut replaces Home, so the test returns to drawer entry 0 before tapping the
        // next one.
        openDrawerEntry(activity, 0).getView().findViewById(R.id.fragment_home_panels_image_view).performClick();
        idleFor(50);
        assertEquals("Painéis", pager(current(activity)).getAdapter().getPageTitle(0));

        openDrawerEntry(activity, 0).getView().findViewById(R.id.fragment_home_sponsors_image_view).performClick();
        idleFor(50);
        assertTrue(current(activity) instanceof ExhibitorsFragment);
        // The sponsors shortcut opens the exhibitors screen and moves the drawer's checked row to
        // 6.
        assertEquals(6, ((ListView) activity.findViewById(R.id.left_drawer)).getCheckedItemPosition());
    }

    @Test
    public void galleryShowsImagesThenVideosAndATapOpensTheContent() {
        MainActivity activity = startApp();
        // The gallery fragment's root view is the GridView itself.
        GridView grid = (GridView) openDrawerEntry(activity, 5).getView();
        idleUntil(() -> grid.getAdapter() != null);

        // The gallery lists images first and videos after them, so the video sits at index 2.
        assertEquals(3, grid.getAdapter().getCount());
        idleUntil(() -> grid.getChildCount() == 3);
        ImageView thumbnail = (ImageView) grid.getChildAt(2).findViewById(R.id.img_view);
        // The thumbnail loads asynchronously, so the wait lasts until a bitmap is set on it.
        idleUntil(() -> loadedBitmap(thumbnail) != null);

        // Tapping the video item opens its URL with ACTION_VIEW instead of showing it in the app.
        grid.performItemClick(null, 2, 2);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://www.events.example/videos/abertura.mp4", video.getDataString());
    }

    @Test
    public void floorPlanShowsTheStoredImage() {
        MainActivity activity = startApp();
        ImageView plan = (ImageView) openDrawerEntry(activity, 7).getView();

        // The watermark drawable is shown first. The wait ends when a bitmap that did not come
        // from that resource replaces it.
        idleUntil(() -> plan.getDrawable() instanceof BitmapDrawable
                && shadowOf(plan.getDrawable()).getCreatedFromResId() != R.drawable.abm_marca_d_agua);
        // The width of 200 comes from the stored plan image.
        assertEquals(200, ((BitmapDrawable) plan.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void shareOpensAChooserAndKeepsTheScreen() {
        MainActivity activity = startApp();
        Fragment before = current(activity);

        // The share entry keeps the current fragment and only starts a chooser.
        assertSame(before, openDrawerEntry(activity, 8));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
