package com.cyvidex.record.incoming.outgoing.calls.fragments;

import android.database.Cursor;
import android.support.v4.app.ListFragment;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.adapter.FavouriteItemsAdapter;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqldb;

import java.util.ArrayList;

/**
 * The Favourites tab: every Favouritem row, read again each time the tab is shown.
 */
public class FavouriteFrag extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        loadFavourites();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            loadFavourites();
        }
    }

    private void loadFavourites() {
        ArrayList<String> name = new ArrayList<>(), duration = new ArrayList<>(), initial = new ArrayList<>(),
                path = new ArrayList<>(), favTime = new ArrayList<>(), favDate = new ArrayList<>(),
                today = new ArrayList<>(), num = new ArrayList<>();
        AkiraSqldb sqldb = new AkiraSqldb(getActivity());
        Cursor cursor = sqldb.getReadableDatabase().rawQuery(
                "SELECT number,duration,aplha,path,favTime,FAVDATe,today,num FROM Favouritem", null);
        while (cursor.moveToNext()) {
            name.add(cursor.getString(0));
            duration.add(cursor.getString(1));
            initial.add(cursor.getString(2));
            path.add(cursor.getString(3));
            favTime.add(cursor.getString(4));
            favDate.add(cursor.getString(5));
            today.add(cursor.getString(6));
            num.add(cursor.getString(7));
        }
        cursor.close();
        sqldb.close();
        setEmptyText(getString(R.string.no_favourites));
        setListAdapter(new FavouriteItemsAdapter(getActivity(), name, duration, initial, R.drawable.lb_shape,
                path, favTime, favDate, today, num));
    }
}
