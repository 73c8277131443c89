package com.quaririo.thaistartaxi;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.quaririo.thaistartaxi.dummy.DummyContent;
import com.quaririo.thaistartaxi.share.MySession;

/**
 * Launcher screen: hosts the list fragments in mainFrame, starting with the vehicle list. The
 * vehicle list asks MySession for the username, which opens the login screen when none is stored.
 */
public class MainActivity extends BaseActivity implements TrackingFragment.OnListFragmentInteractionListener,
        PictureFragment.OnListFragmentInteractionListener {

    FrameLayout mainFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(view);
        mainFrame = view.findViewById(R.id.mainFrame);

        if (savedInstanceState == null) {
            showFragment(TrackingFragment.newInstance());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_tracking:
                showFragment(TrackingFragment.newInstance());
                return true;
            case R.id.menu_picture:
                // No imei argument: the pictures of all the account's vehicles
                showFragment(new PictureFragment());
                return true;
            case R.id.menu_meter:
                showFragment(new MeterFragment());
                return true;
            case R.id.menu_logout:
                MySession session = new MySession(this);
                session.logout();
                // With the name cleared, getUsername opens the login screen
                session.getUsername();
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment).commit();
    }

    @Override
    public void onListFragmentInteraction(DummyContent.DummyItem item) {
        Log.d("MainActivity", "list interaction");
    }
}
