package br.com.jalvonex.abmweek;

import static br.com.jalvonex.StandInServer.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Bean.EventoBean;
import br.com.jalvonex.Fragments.HomeFragment;
import br.com.jalvonex.StandInServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void startLoadsTheServersDataAndOpensHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        idleUntil(() -> ApplicationManager.galleryImages != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        assertEquals(5, EventSessionGroupBean.getEventSessionGroupBeen().size());
        assertTrue(EventoBean.getAllTitle(0, null).size() > 0);
    }
}
