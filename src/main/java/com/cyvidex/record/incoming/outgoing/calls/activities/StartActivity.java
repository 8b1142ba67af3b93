package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.fragments.FavouriteFrag;
import com.cyvidex.record.incoming.outgoing.calls.fragments.IncomingCallFrag;
import com.cyvidex.record.incoming.outgoing.calls.fragments.OutgoingCallFrag;
import com.cyvidex.record.incoming.outgoing.calls.fragments.WhitelistFrag;
import com.cyvidex.record.incoming.outgoing.calls.fragments.call_log_fragment;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.CheckCondations;

/**
 * The main screen: the recordings, favourites and whitelist tabs. A FragmentPagerAdapter keeps the
 * tabs beside the shown one without a menu, so only the shown tab builds its switch.
 */
public class StartActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        final String[] titles = getResources().getStringArray(R.array.tab_titles);
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new call_log_fragment();
                    case 1:
                        return new IncomingCallFrag();
                    case 2:
                        return new OutgoingCallFrag();
                    case 3:
                        return new FavouriteFrag();
                    default:
                        return new WhitelistFrag();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        ((TabLayout) findViewById(R.id.tabs)).setupWithViewPager(pager);
        CheckCondations.startPowerSaverIntent(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.start_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.backup:
                startActivity(new Intent(this, ManageGoogleDriveActivity.class));
                return true;
            case R.id.restoreBackup:
                startActivity(new Intent(this, RestoreBackup.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
