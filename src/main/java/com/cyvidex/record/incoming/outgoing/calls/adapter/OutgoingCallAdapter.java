/*
 * Binds a list of call recording records to list rows and acts on each recording's file from
 * buttons and a popup menu. Each row takes its time, date, age label and contact number from the
 * file name, and its length from the stored duration in milliseconds. The contact name and initial
 * come from a contacts PhoneLookup query. The row's file path drives playing, sharing and deleting
 * after a confirmation. The popup also adds the number to a whitelist kept in shared preferences,
 * opens the dialer, or copies the file into a favourites folder and inserts a database row.
 * Deletion removes the entry from the same list the adapter was built on and refreshes the view.
 */
package com.cyvidex.record.incoming.outgoing.calls.adapter;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.UriCompat;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqldb;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OutgoingCallAdapter
        extends ArrayAdapter<FileInfoGetterSetter> {

    /**
     * Used to inflate rows, query contacts, start intents, show dialogs and toasts, and open
     * preferences and the database.
     */
    private final Context context;
    /**
     * The same list passed to the superclass, so removing an entry here changes what getCount and
     * getItem report once notifyDataSetChanged runs.
     */
    private List<FileInfoGetterSetter> list;
    private int state;
    /**
     * Holds the date text of whichever row was bound last; each getView call overwrites it.
     */
    String dateText;
    String firstLetter;

    public OutgoingCallAdapter(Context context, List<FileInfoGetterSetter> list,
                               int state) {
        // The superclass gets the list for counting and item access, but getView inflates
        // contact_detail_items itself, so the layout given here is not the one this getView shows.
        super(context, R.layout.contentitem_share, list);
        this.list = list;
        this.context = context;
        this.state = state;
    }

    /**
     * Caches a row's child views and is stored as the row's tag, so a recycled row skips the
     * findViewById calls.
     */
    static class ViewHolder {
        private TextView textView;
        private TextView firstalphabet;
        private TextView txtduration;
        private TextView time, date;
        private TextView labeltoday;
        private ImageView play, mCallType, share, delete;
        LinearLayout mclick;
        ImageView img;

    }

    /**
     * Looks up the display name for a number through the contacts PhoneLookup filter URI, with the
     * number URI-encoded. If the query gives no cursor or no matching row, it returns the number
     * unchanged. The cursor is closed before returning.
     */
    public static String getContactName(Context context, String phoneNumber) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor == null) {
            return phoneNumber;
        } else {
            String contactName = null;
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            return contactName != null ? contactName : phoneNumber;
        }
    }

    /**
     * Copies src to dst byte for byte through file channels, creating dst's parent folders and dst
     * itself first.
     */
    public void copyFile(File src, File dst) throws IOException {
        File temp = dst.getParentFile();

        if (!temp.exists()) {
            temp.mkdirs();

        }

        // The FileOutputStream opened below truncates an existing dst, so a second copy to the
        // same name replaces the first.
        if (!dst.exists()) {
            dst.createNewFile();
        }

        FileChannel inChannel = null;
        FileChannel outChannel = null;

        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();

            long size = inChannel.size();
            // Transfers the source's full size, measured once before the copy, into dst starting
            // at position 0.
            outChannel.transferFrom(inChannel, 0, size);
        } finally {
            // The channels are closed in finally, so they are closed even when opening the output
            // or the transfer throws.
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }

    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final ViewHolder holder;
        View view = convertView;
        // A new row is inflated and its holder built only when there is no recycled view;
        // otherwise the holder comes back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();

            view = inflater.inflate(R.layout.contact_detail_items, parent, false);
            holder.textView = view.findViewById(R.id.label_list);
            holder.firstalphabet = view.findViewById(R.id.circleView);
            holder.time = view.findViewById(R.id.txttime);
            holder.date = view.findViewById(R.id.txtdate);
            holder.labeltoday = view
                    .findViewById(R.id.lbToday);
            holder.txtduration = view
                    .findViewById(R.id.txtduration);
            holder.mCallType = view
                    .findViewById(R.id.mCallType);
            holder.share = view.findViewById(R.id.share);
            holder.play = view.findViewById(R.id.play);
            holder.delete = view.findViewById(R.id.delete);
            holder.mclick = view.findViewById(R.id.MenuClick);
            holder.img = view.findViewById(R.id.img_Test);

            view.setTag(holder);
        } else {

            holder = (ViewHolder) view.getTag();
        }

        String fileName = list.get(position).getmFileName();

        String duration = list.get(position).getmDuration();


        // The file name holds the timestamp at 1..15 and the number from 16 up to the extension
        String datetime = fileName.substring(1, 15);
        // With "kk" the hour is read as 1 to 24, as the file name writes it.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
        // Defaults to now, so a timestamp that fails to parse shows the current time and date
        // instead of stopping the bind.
        Date recordingDate = new Date();
        try {
            recordingDate = formatter.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Both time and date use the device's default locale and format styles.
        String time = DateFormat.getTimeInstance().format(recordingDate);
        holder.time.setText(time);


        String date = DateFormat.getDateInstance().format(recordingDate);
        holder.date.setText(date);
        dateText = holder.date.getText().toString();
        // Drops the first 16 characters and the last 4, the extension, leaving the number used for
        // the contact lookup.
        String contact = list.get(position).getmFileName().substring(16,
                list.get(position).getmFileName().length() - 4);
        String name = getContactName(context, contact);


        // Splits the millisecond duration into hours, minutes within the hour and seconds within
        // the minute. For "3725000": 1 hour, 62 - 60 = 2 minutes, 3725 - 3720 = 5 seconds, shown
        // as "01:02:05".
        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration)), TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration))), TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration))));

        try {
            // A name starting with "0" or "+", which is most likely a raw number with no contact
            // match, gets "#" as its badge instead of a letter.
            String initial = name != null ? name.substring(0, 1) : "0";
            if (!initial.equals("0") && !initial.equals("+"))
                holder.firstalphabet.setText(name.substring(0, 1));
            else
                holder.firstalphabet.setText("#");
            // This field keeps the letter of whichever row was bound last. The favourite menu
            // passes it on, but favouriteList stores the letter it works out for its own row.
            firstLetter = holder.firstalphabet.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }


        // Builds the age label from the gap between the recording time and now. Under 60 seconds
        // it shows seconds, under 60 minutes minutes, under 24 hours hours, under 48 hours
        // "Yesterday", and days otherwise. For a 30-hour gap, minute is 1800 and hour is 30, so
        // the label is "Yesterday".
        String pattern = "yyyyMMddkkmmss";
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
        try {
            Date date1 = simpleDateFormat.parse(datetime);
            Date date2 = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(date2.getTime() - date1.getTime());
            long minute = TimeUnit.MILLISECONDS.toMinutes(date2.getTime() - date1.getTime());
            long hour = TimeUnit.MILLISECONDS.toHours(date2.getTime() - date1.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(date2.getTime() - date1.getTime());
            if (seconds < 60)
                holder.labeltoday.setText(seconds + " seconds ago");
            else if (minute < 60)
                holder.labeltoday.setText(minute + " minutes ago");
            else if (hour < 24)
                holder.labeltoday.setText(hour + " hours ago");
            else if (hour < 48)
                holder.labeltoday.setText("Yesterday");
            else
                holder.labeltoday.setText(days + " days ago");
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.textView.setText(name);
        // Repeats the initial rule outside any try, after the name has been set on the row.
        String initial = name != null ? name.substring(0, 1) : "0";
        if (!initial.equals("0") && !initial.equals("+"))
            holder.firstalphabet.setText(name.substring(0, 1));
        else
            holder.firstalphabet.setText("#");

        firstLetter = holder.firstalphabet.getText().toString();
        holder.mCallType.setBackgroundResource(R.drawable.outgoing_indicator);
        holder.txtduration.setText("(" + hms + ")");

        // Listeners are set again on every bind because a recycled row still holds the previous
        // row's listeners. Each one captures this call's position and reads the list when clicked.
        holder.mclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v, list.get(position).getmFilePath(), position);
            }
        });

        holder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayExternal(list.get(position).getmFilePath());
            }
        });

        holder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMail(list.get(position).getmFilePath());
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DeleteRecord(list.get(position).getmFilePath(), position);
            }
        });

        // Tapping anywhere else on the row plays the recording, the same as the play button.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPlayExternal(list.get(position).getmFilePath());
            }
        });


        return view;
    }


    /**
     * Asks for confirmation first; nothing happens on "no" or when the dialog is dismissed.
     */
    void DeleteRecord(final String fileName, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_delete_title)
                .setMessage(R.string.confirm_delete_text)
                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        File file = new File(fileName);
                        // When the file is already gone, the entry stays in the list and the view
                        // is not refreshed.
                        if (file.exists()) {
                            file.getAbsoluteFile().delete();
                            // Removes by the position captured when the row was bound, then
                            // notifyDataSetChanged rebinds the rows so the following entries move
                            // up.
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Do nothing
                    }
                })
                .show();
    }


    /**
     * Offers the recording to any app that accepts ACTION_SEND through a chooser, with the file
     * attached as EXTRA_STREAM and read permission granted on the URI.
     */
    void sendMail(String fileName) {
        File file = new File(fileName);
        Intent email = new Intent(Intent.ACTION_SEND);
        email.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        email.setType("audio/3gp");
        // The log is written before sending, whether the file exists or not.
        Log.i("sendMail", "sendMail: " + file.getAbsolutePath() + "is exist" + file.exists());
        email.putExtra(Intent.EXTRA_STREAM, UriCompat.fromFile(context, file, email));
        context.startActivity(Intent.createChooser(email, context.getString(R.string.send_mail)));
    }

    /**
     * Opens the recording in an external audio player through ACTION_VIEW; when the file does not
     * exist, only its path is logged.
     */
    void startPlayExternal(String fileName) {
        File file = new File(fileName);
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(UriCompat.fromFile(context, file, intent), "audio/*");
            context.startActivity(intent);
        } else {
            Log.i("startPlayExternal", "startPlayExternal: " + file.getAbsolutePath());
        }
    }

    /**
     * Adds the record's number to a whitelist stored in the "Call_Recording" preferences as "size"
     * plus entries "val1" through "valN", each a "name,number" string. Numbers are matched on
     * their last 8 characters, so "0012345678" and "12345678" count as one entry.
     */
    private void addToWhiteList(FileInfoGetterSetter fileInfoGetterSetter) {

        String entry = "";
        List<String> whitelist = new ArrayList<>();
        int size;
        SharedPreferences sharedPreferences = context.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        // Keys are 1-based, so a count of 0 reads no entries and the first new one becomes "val1".
        size = sharedPreferences.getInt("size", 0);
        // Each stored value must contain a comma, and is split at the last one, as a name may
        // hold commas. Otherwise index 1 does not exist and this throws.
        for(int i = 1; i <= size; i++)
        {
            entry = sharedPreferences.getString("val" + i, "");
            String [] parts = entry.split(",(?=[^,]*$)");


            // Only the last 8 digits are compared
            if(parts[1] != null && parts[1].length() >= 8) {
                parts[1] = parts[1].substring(parts[1].length() - 8);
                whitelist.add(parts[1]);
            } else {
                whitelist.add(parts[1]);
            }
        }



        // The new number is trimmed to its last 8 characters in the same way, so it can be matched
        // against the trimmed list.
        String contactNumberToAdd = (fileInfoGetterSetter.getmContact() != null && fileInfoGetterSetter.getmContact().length() >= 8) ? fileInfoGetterSetter.getmContact().substring(fileInfoGetterSetter.getmContact().length() - 8) : fileInfoGetterSetter.getmContact();

        if(whitelist.contains(contactNumberToAdd))
        {
            Toast.makeText(context, "Contact already exist in whitelist", Toast.LENGTH_SHORT).show();
        }else{
            // A new entry takes the next key and stores the contact name, or the number when there
            // is no match, before the full untrimmed number.
            size++;
            sharedPreferences.edit().putString("val" + size, getContactName2(fileInfoGetterSetter.getmContact(), context) + "," + fileInfoGetterSetter.getmContact()).apply();
            Log.d("val" + size, fileInfoGetterSetter.getmContact() + "," + fileInfoGetterSetter.getmContact());
            Toast.makeText(context, "Added to whitelist", Toast.LENGTH_SHORT).show();
        }

        // The count is written back even when nothing was added; it is then unchanged.
        sharedPreferences.edit().putInt("size", size).apply();
    }


    /**
     * Same lookup as getContactName but reads column 0 of the one-column projection. It starts
     * from the number, so the number is returned when there is no cursor or no match.
     */
    public String getContactName2(final String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME};
        String contactName = phoneNumber;
        Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                contactName = cursor.getString(0);
            }
            cursor.close();
        }
        return contactName;
    }

    /**
     * Shows the row's action menu; each item reads the list entry at the captured position when it
     * is chosen.
     */
    private void showFilterPopup(View v, final String filePath, final int position) {

        PopupMenu popup = new PopupMenu(context, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.contact_action_items, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch(item.getItemId()) {
                    case R.id.mShare:
                        sendMail(list.get(position).getmFilePath());
                        return true;
                    case R.id.mPlay:
                        startPlayExternal(list.get(position).getmFilePath());
                        return true;
                    case R.id.mDelete:
                        DeleteRecord(list.get(position).getmFilePath(), position);
                        return true;
                    case R.id.addWhiteList:
                        addToWhiteList(list.get(position));
                        return true;
                    case  R.id.callNumber:
                        // ACTION_DIAL only opens the dialer with the number filled in; the user
                        // must still place the call.
                        Intent intent
                                = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + list.get(position).getmContact()));

                        context.startActivity(intent);

                        return true;
                    case R.id.favourite:
                        // The letter passed here is the adapter field from the last bound row, not
                        // one derived from this entry; favouriteList stores its own.
                        favouriteList(list.get(position).getmContact(), firstLetter, list.get(position).getmDuration(), list.get(position).getmFileName(), list.get(position).getmFilePath());
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * The recording is copied into "AutoCallRecorderFav" on external storage, named after the
     * contact number. Favouriting the same number again overwrites the earlier copy. A failed copy
     * is shown and inserts no database row. fLetter is not stored.
     */
    public void favouriteList(String contact, String fLetter, String dur, String fname, String filepath) {
        // The favourites folder is created on the first use if it is missing.
        String file_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoCallRecorderFav/";
        File favouritesDir = new File(file_path);
        if (!favouritesDir.exists())
            favouritesDir.mkdirs();

        File src = new File(filepath);
        // The copy is named only after the contact number, so one copy per number is kept in this
        // folder.
        File dst = new File(favouritesDir.getAbsolutePath(), contact + ".3gp");
        try {
            copyFile(src, dst);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();
            return;
        }

        String firstLetter;
        AkiraSqldb sqldb = new AkiraSqldb(context);

        // Reads the same timestamp and number out of the file name as getView does, so fname must
        // follow the same layout.
        String datetime = fname.substring(1, 15);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
        Date recordingDate = new Date();
        try {
            recordingDate = formatter.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }


        String contactName = getContactName(context, fname.substring(16,
                fname.length() - 4));

        String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(dur)), TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(dur)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(dur))), TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(dur)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(dur))));

        // Same initial rule as in getView: a name starting with "0" or "+" is stored as "#".
        String name = contactName != null ? contactName.substring(0, 1) : "0";
        if (!name.equals("0") && !name.equals("+"))
            firstLetter = contactName.substring(0, 1);
        else
            firstLetter = "#";

        // Stays null, and is stored as null, when the timestamp cannot be parsed.
        String ago = null;
        try {
            String pattern = "yyyyMMddkkmmss";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);


            Date date1 = simpleDateFormat.parse(datetime);
            Date date2 = new Date();
            long seconds = TimeUnit.MILLISECONDS.toSeconds(date2.getTime() - date1.getTime());
            long minute = TimeUnit.MILLISECONDS.toMinutes(date2.getTime() - date1.getTime());
            long hour = TimeUnit.MILLISECONDS.toHours(date2.getTime() - date1.getTime());
            long days = TimeUnit.MILLISECONDS.toDays(date2.getTime() - date1.getTime());
            if (seconds < 60)
                ago = seconds + " seconds ago";
            else if (minute < 60)
                ago = minute + " minutes ago";
            else if (hour < 24)
                ago = hour + " hours ago";
            else if (hour < 48)
                ago = "Yesterday";
            else
                ago = days + " days ago";
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String time = DateFormat.getTimeInstance().format(recordingDate);
            String date = DateFormat.getDateInstance().format(recordingDate);
            SQLiteDatabase sqLiteDatabase = sqldb.getWritableDatabase();
            // The values bind to the placeholders in order. number receives the contact name,
            // aplha the initial, duration the hh:mm:ss text, path the copied file, and favTime the
            // recording time. date and FAVDATe both receive the recording date, today the age
            // label, and num the raw contact number.
            String query = "INSERT INTO Favouritem(number,aplha,duration,date,path,favTime,FAVDATe,today,num) VALUES(?,?,?,?,?,?,?,?,?)";

            sqLiteDatabase.execSQL(query, new Object[]{contactName, firstLetter, hms, date,
                    dst.getAbsolutePath(), time, date, ago, contact});


            Toast.makeText(context, "Add to favourite", Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();

        }
        // Closed after the insert whether it succeeded or failed.
        sqldb.close();
    }


    /**
     * Returns the contact's photo for a number, or the lb_shape drawable when there is no match,
     * no photo URI, or the photo cannot be loaded.
     */
    public Bitmap getContactsDetails(String contact) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lb_shape);

        Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(contact));

        Cursor cursor = context.getContentResolver().query(
                lookupUri,
                null,
                null,
                null,
                null);

        // A null cursor, when no provider answers, leaves the default drawable.
        while (cursor != null && cursor.moveToNext()) {
            // Each matching row is read in turn, so when several rows have a photo URI, the last
            // one that loads is returned.
            String uri = cursor.getString(cursor.getColumnIndex(
                    ContactsContract.CommonDataKinds.Phone.PHOTO_URI));

            if (uri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(uri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        if (cursor != null)
            cursor.close();

        return bitmap;
    }

}
