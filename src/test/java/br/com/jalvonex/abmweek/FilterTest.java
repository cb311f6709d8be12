/*
 * Robolectric tests of the filter wizard opened by Home's schedule shortcut. Each step is a
 * FilterActivity (categories, events, areas, themes) that starts the next step, and
 * FilterResultsActivity comes last. The static helpers build each step from the Intent the
 * previous one started, wait until its rows are laid out, read and tick rows by label, and press
 * buttons to capture the next Intent. A step must be built through step or firstStep before items,
 * check or press are used on it. Robolectric does not pass results back on its own, so the first
 * test replays each result code into the step before it.
 */
package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleFor;
import static br.com.jalvonex.StandInServer.idleUntil;
import static br.com.jalvonex.StandInServer.startApp;
import static br.com.jalvonex.abmweek.MainActivityTest.current;
import static br.com.jalvonex.abmweek.MainActivityTest.pager;
import static br.com.jalvonex.abmweek.ScheduleTest.events;
import static br.com.jalvonex.abmweek.ScheduleTest.tab;
import static br.com.jalvonex.abmweek.ScheduleTest.text;
import static br.com.jalvonex.abmweek.ScheduleTest.titleOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1024dp")
public class FilterTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * The first filter step, as Home's schedule shortcut opens it.
     */
    static FilterActivity firstStep() {
        // Every wizard run starts from a freshly started app with the Home fragment showing.
        MainActivity activity = startApp();
        current(activity).getView().findViewById(R.id.fragment_home_schedule_image_view).performClick();
        return step(shadowOf(activity).getNextStartedActivity());
    }

    static FilterActivity step(Intent intent) {
        FilterActivity step = Robolectric.buildActivity(FilterActivity.class, intent).setup().get();
        RecyclerView list = (RecyclerView) step.findViewById(R.id.activity_filter_recycler_view);
        // This waits until every adapter item has a child view, which items and check depend on.
        idleUntil(() -> list.getChildCount() == list.getAdapter().getItemCount());
        return step;
    }

    static List<String> items(Activity step) {
        RecyclerView list = (RecyclerView) step.findViewById(R.id.activity_filter_recycler_view);
        List<String> items = new ArrayList<>();
        // Child views are read instead of adapter data, so the order matches the screen and only
        // laid-out rows are counted.
        for (int i = 0; i < list.getChildCount(); i++) {
            items.add(text(list.getChildAt(i), R.id.text_1));
        }
        return items;
    }

    static void check(Activity step, String item) {
        RecyclerView list = (RecyclerView) step.findViewById(R.id.activity_filter_recycler_view);
        // A label that is not shown gives index -1, getChildAt returns null, and the click fails
        // with a NullPointerException.
        list.getChildAt(items(step).indexOf(item)).findViewById(R.id.checkbox_1).performClick();
    }

    static Intent press(Activity step, int button) {
        step.findViewById(button).performClick();
        // Returns the Intent the button started, or null if the click started nothing.
        return shadowOf(step).getNextStartedActivity();
    }

    static FilterResultsActivity results(Intent intent) {
        return Robolectric.buildActivity(FilterResultsActivity.class, intent).setup().get();
    }

    static ListView resultsTab(FilterResultsActivity activity, String title) {
        // The results screen adds its schedule fragment asynchronously, so the test idles briefly
        // before looking it up.
        idleFor(50);
        // The results screen puts the schedule fragment directly in the activity's content view,
        // not in MainActivity's container.
        Fragment schedule = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Filter results are expected in a single pager tab.
        assertEquals(1, pager(schedule).getAdapter().getCount());
        return events(tab(schedule, title));
    }

    @Test
    public void wizardNarrowsEachStepAndItsHomeActionClosesTheWholeChain() {
        FilterActivity categories = firstStep();
        assertEquals("Categorias", categories.getTitle());
        // Three categories are ticked, and the next step must offer only the event groups that
        // match them.
        check(categories, "Laminação");
        check(categories, "Aciaria");
        check(categories, "Plenária");

        Intent toEvents = press(categories, R.id.activity_filter_next_button);
        FilterActivity events = step(toEvents);
        // Only the two groups covering the ticked categories remain in the events step.
        assertEquals(List.of("Laminação e Aciaria", "Plenárias"), items(events));
        check(events, "Laminação e Aciaria");

        Intent toAreas = press(events, R.id.activity_filter_next_button);
        FilterActivity areas = step(toAreas);
        assertEquals(List.of("Automação e TI", "Processos Siderúrgicos"), items(areas));
        check(areas, "Processos Siderúrgicos");

        Intent toThemes = press(areas, R.id.activity_filter_next_button);
        FilterActivity themes = step(toThemes);
        assertEquals(List.of("Capacitação", "Processos"), items(themes));
        check(themes, "Processos");

        Intent resultsIntent = press(themes, R.id.activity_filter_next_button);
        FilterResultsActivity resultsScreen = results(resultsIntent);
        // With every step narrowed, the single matching technical session is the only result.
        ListView results = resultsTab(resultsScreen, "Sessões Técnicas");
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("Sérgio Antônio Brandão", ((EventoBean) results.getAdapter().getItem(0)).getAuthor());

        // Home on the results screen must close the whole chain, not just this screen.
        shadowOf(resultsScreen).clickMenuItem(R.id.action_home);
        assertTrue(resultsScreen.isFinishing());
        int result = shadowOf(resultsScreen).getResultCode();
        FilterActivity[] steps = {themes, areas, events, categories};
        Intent[] started = {resultsIntent, toThemes, toAreas, toEvents};
        // The results are replayed in reverse start order: results to themes, themes to areas,
        // areas to events, events to categories. Each step must finish and pass RESULT_OK up,
        // which is what drives the next one to close.
        for (int i = 0; i < steps.length; i++) {
            shadowOf(steps[i]).receiveResult(started[i], result, null);
            assertTrue(steps[i].isFinishing());
            result = shadowOf(steps[i]).getResultCode();
            assertEquals(Activity.RESULT_OK, result);
        }
    }

    @Test
    public void recreatedThemesStepShowsItsListWithTheUnconfirmedTick() {
        FilterActivity categories = firstStep();
        check(categories, "Aciaria");
        FilterActivity events = step(press(categories, R.id.activity_filter_next_button));
        FilterActivity areas = step(press(events, R.id.activity_filter_next_button));
        Intent toThemes = press(areas, R.id.activity_filter_next_button);
        // The step is built with a controller instead of step, so that the test can recreate it
        // afterwards.
        ActivityController<FilterActivity> themes = Robolectric.buildActivity(FilterActivity.class, toThemes).setup();
        idleFor(50);
        List<String> shown = items(themes.get());
        // With only Aciaria chosen, the themes step lists an N/D entry before Processos.
        assertEquals(List.of("N/D", "Processos"), shown);
        check(themes.get(), "Processos");

        // Recreation destroys and rebuilds the activity. The list and the tick that was not yet
        // confirmed with Next must both come back.
        themes.recreate();
        idleFor(50);
        assertEquals(shown, items(themes.get()));
        RecyclerView list = (RecyclerView) themes.get().findViewById(R.id.activity_filter_recycler_view);
        // Row 1 (Processos) must still be ticked, and row 0 (N/D) must not be.
        assertTrue(((CheckBox) list.getChildAt(1).findViewById(R.id.checkbox_1)).isChecked());
        assertFalse(((CheckBox) list.getChildAt(0).findViewById(R.id.checkbox_1)).isChecked());
    }

    @Test
    public void doneOnTheFirstStepShowsResultsForThatStepAlone() {
        FilterActivity categories = firstStep();
        check(categories, "Aço Inox");

        // Done on the first step skips the remaining steps, and the results tab is titled after
        // the one ticked category.
        ListView results = resultsTab(results(press(categories, R.id.activity_filter_done_button)), "Aço Inox");
        assertEquals("Inês Cardoso", ((EventoBean) results.getAdapter().getItem(0)).getAuthor());
    }

    @Test
    public void nextWithNothingCheckedTakesTheWholeListAndTheToggleBoxChecksAll() {
        FilterActivity categories = firstStep();
        CheckBox all = (CheckBox) categories.findViewById(R.id.activity_filter_all_check_box);
        int count = items(categories).size();

        // The first click on the toggle box ticks every row. The rows are rebuilt, so the test
        // waits until all of them are laid out again.
        all.performClick();
        idleUntil(() -> items(categories).size() == count);
        assertTrue(((CheckBox) ((RecyclerView) categories.findViewById(R.id.activity_filter_recycler_view))
                .getChildAt(0).findViewById(R.id.checkbox_1)).isChecked());
        // The second click unticks everything, which leaves no row checked before Next is pressed.
        all.performClick();

        Intent next = press(categories, R.id.activity_filter_next_button);
        // Pressing Next with nothing checked re-ticks the toggle box and sends every category
        // forward.
        assertTrue(all.isChecked());
        assertEquals(count, next.getStringArrayListExtra("ARG_CATEGORIES_SELECTED").size());
        // With all categories passed on, the events step lists all five groups.
        assertEquals(List.of("Congresso Anual", "Laminação e Aciaria", "Trefilação e Aço Inox", "Plenárias", "Painéis"),
                items(step(next)));
    }

    @Test
    public void upOrBackOnAStepClosesOnlyThatStep() {
        FilterActivity categories = firstStep();
        FilterResultsActivity results = results(press(categories, R.id.activity_filter_done_button));

        // Up on the results screen cancels instead of sending RESULT_OK.
        shadowOf(results).clickMenuItem(android.R.id.home);
        assertTrue(results.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(results).getResultCode());
        // A canceled result must leave the earlier step open.
        shadowOf(categories).receiveResult(results.getIntent(), Activity.RESULT_CANCELED, null);
        assertFalse(categories.isFinishing());
    }
}
