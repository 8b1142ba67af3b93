/*
 * Shows a list of favourite call recordings, where each row is built from parallel string lists
 * read at the same index. Tapping a row opens its recording in an external audio player. Tapping
 * the row's menu area opens a popup that offers play or delete. Delete asks for confirmation,
 * removes the matching database row, drops that index from the lists, deletes the file and
 * refreshes the list. The adapter keeps the caller's list objects rather than copies, so these
 * removals also change the caller's lists.
 */
package com.cyvidex.record.incoming.outgoing.calls.adapter;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.UriCompat;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqldb;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public class FavouriteItemsAdapter extends BaseAdapter {
    /**
     * Index i in each list describes row i. getCount uses Name's size, so every list that getView
     * reads by index must hold at least that many entries.
     */
    ArrayList<String> path = new ArrayList<String>();
    ArrayList<String> numbers = new ArrayList<String>();
    private Context mContext;
    private ArrayList<String> Name = new ArrayList<>();
    private ArrayList<String> duration = new ArrayList<>();
    private ArrayList<String> initials = new ArrayList<>();
    private ArrayList<String> favtime = new ArrayList<>();
    private ArrayList<String> favdate = new ArrayList<>();
    private ArrayList<String> lbtoday = new ArrayList<>();

    /**
     * Each list argument is stored by reference; no list is copied.
     */
    public FavouriteItemsAdapter(Context context, ArrayList<String> name, ArrayList<String> duration, ArrayList<String> initials, int imageList, ArrayList<String> path, ArrayList<String> favtime, ArrayList<String> favdate, ArrayList<String> lbtoday, ArrayList<String> numbers) {
        this.mContext = context;
        this.Name = name;
        this.duration = duration;
        this.initials = initials;
        this.path = path;
        this.favtime = favtime;
        this.favdate = favdate;
        this.lbtoday = lbtoday;
        this.numbers = numbers;
    }

    @Override
    public int getCount() {
        return Name.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed as an Integer, rather than any row data; getItemId
        // does the same.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        viewHolder viewHolder;
        // A view is inflated only when the list offers no recycled one, and its child lookups are
        // cached in the tag so scrolling skips findViewById.
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.content_favourite_list, null);
            viewHolder = new viewHolder();
            viewHolder.nam = view.findViewById(R.id.nameFavoutite);
            viewHolder.alpha = view.findViewById(R.id.alpha);
            viewHolder.dat = view.findViewById(R.id.dateFav);
            viewHolder.tim = view.findViewById(R.id.timefav);
            viewHolder.menu = view.findViewById(R.id.menu);
            viewHolder.today = view.findViewById(R.id.lbToday);
            viewHolder.dur = view.findViewById(R.id.durationfav);
            viewHolder.img = view.findViewById(R.id.img_Test);
            viewHolder.mClick = view.findViewById(R.id.mClick);


            view.setTag(viewHolder);
        } else {
            viewHolder = (viewHolder) view.getTag();
        }

        // Texts are set on every call because a recycled view still shows the row it held before.
        viewHolder.nam.setText(Name.get(i));
        // A duration of "02:15", for example, is shown as "(02:15)".
        viewHolder.dur.setText("(" + duration.get(i) + ")");
        viewHolder.dat.setText(favdate.get(i));
        viewHolder.tim.setText(favtime.get(i));

        // Listeners are attached again on every bind so that the captured index i always matches
        // the row now shown in this view.
        viewHolder.mClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The lists are read when the click fires, not when the row is bound, so they show
                // the state at that moment.
                showFilterPopup(view, path.get(i), Name.get(i), favdate.get(i), duration.get(i), favtime.get(i), i);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayExternal(path.get(i));
            }
        });

        // The initials list may hold fewer entries than the name list; the exception is caught so the
        // row still renders, but a recycled view then keeps its previous label text.
        try {
            viewHolder.alpha.setText(initials.get(i));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    public class viewHolder {
        TextView nam;
        ImageView img;
        TextView alpha, dur, dat, tim, today;
        ImageView menu;
        LinearLayout mClick;


    }

    /**
     * Plays only when the file exists on disk; a missing file and a missing player each produce
     * their own toast and start nothing.
     */
    void startPlayExternal(String path) {
        File file = new File(path);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);

            Uri fileUri = UriCompat.fromFile(mContext, file, intent);
            intent.setDataAndType(fileUri, "audio/*");
            try {
                // Throws ActivityNotFoundException when no installed app handles this data and
                // type; the catch turns that into a toast.
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Player not Found!!!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "File not Found!!!", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Asks for confirmation, then removes the favourite row matched by number and path, deletes
     * the audio file and refreshes the list. The parameters are, in order: number, path, date,
     * duration, time and the row's index in the lists.
     */
    public void DeleteRecord(final String contact, final String filePath, String dateText, String durationText, String timeText, final int row) {
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.confirm_delete_title)
                .setMessage("Are you sure you want to delete this recording")
                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AkiraSqldb sqldb = new AkiraSqldb(mContext);
                        try {

                            SQLiteDatabase database = sqldb.getWritableDatabase();
                            // Bound arguments keep quotes in either value from breaking the
                            // statement. Every row whose number and path both match is deleted, so
                            // more than one row can go.
                            database.execSQL("DELETE from Favouritem where number=? and path=?", new Object[]{contact, filePath});


                            // Each list drops the element at the row's index, so the lists stay
                            // aligned even where another row holds the same value.
                            Name.remove(row);
                            duration.remove(row);
                            favtime.remove(row);
                            favdate.remove(row);
                            path.remove(row);
                            initials.remove(row);
                            numbers.remove(row);
                            // The file is deleted after the lists are updated; if it is already
                            // gone, the lists and the database still change.
                            File file = new File(filePath);
                            if (file.exists()) {
                                file.getAbsoluteFile().delete();
                            }


                            // Makes the ListView read the reduced count and bind the rows again,
                            // so later rows shift up one index.
                            notifyDataSetChanged();

                        } catch (Exception e) {
                            // Any failure is only logged. If it happens after the DELETE, the
                            // database row is gone while some lists may still hold the entry.
                            e.printStackTrace();
                        }
                    }
                })
                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {

                    // Does nothing itself; the dialog closes on either button.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();

    }

    /**
     * Anchors the menu to the clicked view. The row index is passed through so a delete removes
     * the right entry from the lists.
     */
    private void showFilterPopup(View view, final String path, final String contact, final String favdate, final String duration, final String favtime, final int row) {
        PopupMenu popup = new PopupMenu(mContext, view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_fav, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the item as handled by this listener.
                switch (item.getItemId()) {
                    case R.id.mPlay:
                        startPlayExternal(path);
                        return true;

                    case R.id.mDelete:
                        // The arguments are passed in the order DeleteRecord declares them: date,
                        // then duration, then time, then the row.
                        DeleteRecord(contact, path, favdate, duration, favtime, row);
                        return true;


                    default:
                        // Unknown items return false so other handling can still run.
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * Starts from the lb_shape drawable and replaces it with a contact photo when one is found. If
     * several contacts match, the last one with a photo that loads wins. A failed load leaves the
     * previous bitmap in place.
     */
    public Bitmap getContactsDetails(String number) {
        Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.lb_shape);
        // Uri.encode escapes the number for use as a path segment, so "+1 555" becomes
        // "%2B1%20555".
        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));

        Cursor cursor = mContext.getContentResolver().query(lookupUri, null, null, null, null);
        while (cursor.moveToNext()) {
            String uri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI));
            if (uri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(
                            mContext.getContentResolver(),
                            Uri.parse(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // The cursor is closed only after the loop has read every match.
        cursor.close();
        return bitmap;
    }

}
