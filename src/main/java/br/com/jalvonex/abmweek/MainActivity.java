/*
 * Starts ApplicationManager and APIClient with this activity and builds a drawer of ten entries.
 * Picking an entry swaps its screen into R.id.container. A fresh start shows home, then asks
 * ApplicationManager for the server data; on callback the screen in view is rebuilt so it reads
 * the new data. Fragments report their position through onSectionAttached to check their drawer
 * entry. The options menu gets a filter item only while a ProgramacaoFragment is shown.
 */
package br.com.jalvonex.abmweek;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.Fragments.ExhibitorsFragment;
import br.com.jalvonex.Fragments.FloorPlanFragment;
import br.com.jalvonex.Fragments.GalleryFragment;
import br.com.jalvonex.Fragments.HomeFragment;
import br.com.jalvonex.Fragments.NoticiasFragment;
import br.com.jalvonex.Fragments.ProgramacaoFragment;
import br.com.jalvonex.Ultils.EventConfig;
import br.com.jalvonex.platform.APIClient;
import br.com.jalvonex.platform.PlatformUtils.PlatformSimpleCallback;

/**
 * Launcher: opens the database, loads the server's data and hosts the screens of the left menu.
 */
public class MainActivity extends BaseActivity implements HomeFragment.HomeFragmentListener {

    /**
     * Positions 0 to 8 are ApplicationManager's left menu; the news entry follows them.
     */
    private static final int LEFT_MENU_SIZE = 9;
    /**
     * Share opens a chooser instead of a screen, so selectItem returns before setting a title or
     * fragment.
     */
    private static final int SHARE_POSITION = 8;
    /**
     * One past the left menu's last index; selectItem's default case builds the news screen for
     * it.
     */
    private static final int NOTICIAS_POSITION = 9;
    /**
     * Id of the filter action added in onCreateOptionsMenu and matched in onOptionsItemSelected.
     */
    private static final int MENU_FILTER_ID = 1;

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Both take a context here before any screen loads data; APIClient.getClient has none
        // until start runs.
        ApplicationManager.shared().start(this);
        APIClient.sharedClient().start(this);

        // Ten titles: indexes 0 to 8 from the left menu, index 9 for news.
        String[] titles = new String[LEFT_MENU_SIZE + 1];
        for (int i = 0; i < LEFT_MENU_SIZE; i++) {
            titles[i] = getString(ApplicationManager.getLeftMenuItemResourceID(i));
        }
        titles[NOTICIAS_POSITION] = getString(R.string.noticias);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.left_drawer);
        mDrawerList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_activated_1, titles) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // The news entry has no icon of its own and gets the left menu's fallback.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setCompoundDrawablesWithIntrinsicBounds(ApplicationManager.getLeftMenuItemIcon(position), 0, 0, 0);
                // Pixel gap between the icon and the label.
                view.setCompoundDrawablePadding(16);
                return view;
            }
        });
        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        // The toggle drives the up icon as the drawer opens and closes; the two strings describe
        // those actions for accessibility.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.abrir_menu, R.string.fechar_menu);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the fragment manager restores the last screen, so home is shown only on a
        // fresh start.
        if (savedInstanceState == null) {
            selectItem(0);
        }

        // Called back only when the server answered with data; otherwise the screens keep what the
        // database already holds.
        ApplicationManager.shared().getAppData(new PlatformSimpleCallback() {
            @Override
            public void onCompleted(Exception e) {
                showCurrentScreenAgain();
            }
        });
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mDrawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Maps a drawer position to a screen: 0 is home; 1 and 4 are ProgramacaoFragment.newInstance
     * with 0 and 1; 2 and 3 are that fragment for the plenaries and panels groups; 5 to 7 are
     * gallery, exhibitors and floor plan; 8 shares; anything else is news. For example, position 7
     * builds FloorPlanFragment.newInstance(7), titles the bar with the drawer's eighth label and
     * swaps the fragment in.
     */
    public void selectItem(int position) {
        Fragment fragment;

        switch (position) {
            case 0:
                HomeFragment homeFragment = HomeFragment.newInstance(0);
                // The listener is not kept in the arguments, so each new instance needs it set;
                // showCurrentScreenAgain does the same.
                homeFragment.setHomeFragmentListener(this);
                fragment = homeFragment;
                break;
            case 1:
                fragment = ProgramacaoFragment.newInstance(0);
                break;
            case 2:
                fragment = ProgramacaoFragment.newInstance(EventConfig.PLENARIES_EVENT_SESSION_GROUP_BEAN);
                break;
            case 3:
                fragment = ProgramacaoFragment.newInstance(EventConfig.PANELS_EVENT_SESSION_GROUP_BEAN);
                break;
            case 4:
                fragment = ProgramacaoFragment.newInstance(1);
                break;
            case 5:
                // Gallery and floor plan get their own drawer position, which their onAttach hands
                // back to onSectionAttached.
                fragment = GalleryFragment.newInstance(position);
                break;
            case 6:
                fragment = ExhibitorsFragment.newInstance(position);
                break;
            case 7:
                fragment = FloorPlanFragment.newInstance(position);
                break;
            case SHARE_POSITION:
                share();
                mDrawerLayout.closeDrawer(mDrawerList);
                return;
            default:
                fragment = NoticiasFragment.newInstance(NOTICIAS_POSITION);
                break;
        }

        // Taken from the adapter, so the title matches the drawer label for that position.
        setTitle(mDrawerList.getAdapter().getItem(position).toString());
        showFragment(fragment);
        mDrawerLayout.closeDrawer(mDrawerList);
    }

    private void showFragment(Fragment fragment) {
        // commitAllowingStateLoss lets the late data callback swap screens even after state was
        // saved; a swap made then is not kept if the activity is later restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss();
        // Rebuilds the options menu so the filter item follows the new screen.
        supportInvalidateOptionsMenu();
    }

    /**
     * Replaces the current screen with a new one of the same kind, so that it reads the newly
     * loaded data. A new instance is needed, so that the screen's pagers start without their old
     * pages.
     */
    private void showCurrentScreenAgain() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.container);
        // The data callback can come with nothing shown or while the activity finishes; in both
        // cases nothing is swapped.
        if (current != null && !isFinishing()) {
            // Builds the same class from a copy of the old arguments. For example, a
            // FloorPlanFragment for section 7 comes back as a new FloorPlanFragment for section 7.
            Fragment fragment = Fragment.instantiate(this, current.getClass().getName(), new Bundle(current.getArguments()));
            if (fragment instanceof HomeFragment) {
                ((HomeFragment) fragment).setHomeFragmentListener(this);
            }
            showFragment(fragment);
        }
    }

    private void share() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.compartilhar_texto));
        // createChooser shows the picker even when a default app is set.
        startActivity(Intent.createChooser(shareIntent, getString(R.string.compartilhar)));
    }

    /**
     * Marks the reported entry as the current one in the drawer.
     */
    public void onSectionAttached(int number) {
        // On a restored activity, fragments attach during super.onCreate, before mDrawerList is
        // assigned, so this check is needed there.
        if (mDrawerList != null) {
            mDrawerList.setItemChecked(number, true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Evaluated each time showFragment invalidates the menu.
        if (getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProgramacaoFragment) {
            MenuItem filterItem = menu.add(Menu.NONE, MENU_FILTER_ID, Menu.NONE, R.string.filters);
            MenuItemCompat.setShowAsAction(filterItem, MenuItemCompat.SHOW_AS_ACTION_IF_ROOM);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes the home button first, so up opens or closes the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == MENU_FILTER_ID) {
            ((ProgramacaoFragment) getSupportFragmentManager().findFragmentById(R.id.container)).showFilterDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onShowSponsors() {
        // Goes through selectItem so the exhibitors screen also gets its title and the drawer
        // closes.
        selectItem(6);
    }

    @Override
    public void onSelectHomeMenuItem(EventSessionGroupBean eventSessionGroupBean) {
        // Unlike selectItem, sets no title and does not close the drawer.
        showFragment(ProgramacaoFragment.newInstance(eventSessionGroupBean));
    }
}
