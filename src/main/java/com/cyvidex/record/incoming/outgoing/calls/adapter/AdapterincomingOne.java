/*
 * Binds call recordings into list rows: it takes the recording time and the phone number out of
 * each file name, looks up the contact name, and shows an initial, a duration and a relative age.
 * Row buttons and a popup menu act on the bound item's file path. Play and share hand the file to
 * other apps through intents, and delete removes the file and the list entry after a dialog.
 * Favourite copies the file and inserts a database row, and whitelist appends the number to shared
 * preferences. The list passed in is shared with the base adapter, so removing from it and
 * notifying changes what is shown.
 */
package com.cyvidex.record.incoming.outgoing.calls.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.LayoutInflater;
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

public class AdapterincomingOne extends ArrayAdapter<FileInfoGetterSetter>
        {
    /**
     * Holds the initial of the row rendered last, not of any given row. The favourite menu passes
     * it on, but favouriteList stores the initial that it works out for its own row.
     */
    String firstLetter;
    private final Context context;
    String todats=null;
    /**
     * Same list object that is passed to super, so a removal done here is seen both by this
     * adapter's reads and by the base adapter's count.
     */
    private List<FileInfoGetterSetter> list;
    private int state;
    String dateText;

    public AdapterincomingOne(Context context, List<FileInfoGetterSetter> list, int state) {
        super(context, R.layout.contentitem_share, list);
        this.list = list;
        this.context = context;
        this.state = state;
    }

    /**
     * Queries the contacts phone-lookup filter URI and returns the first match's display name.
     * With no cursor, no row or a null name it returns the number itself, so a non-null phone
     * always yields a non-null string.
     */
    public static String getContactName(Context context, String phone) {
        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

        if (cursor == null) {
            return phone;
        }

        String contactName = null;
        if (cursor.moveToFirst()) {
            contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        return contactName != null ? contactName : phone;


    }

    /**
     * Android may pass back a used row view. The text fields and every listener are rebound for
     * position on each call, because a recycled view still holds the previous row's text and
     * callbacks.
     */
    @Override
    @SuppressLint("SetTextI18n")
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        ViewHolder viewHolder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final FileInfoGetterSetter listitem = list.get(position);
        // Views are inflated and looked up only for a new row; the holder stored as the tag spares
        // later binds the findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.contact_detail_items, parent, false);
            viewHolder.textView = convertView.findViewById(R.id.label_list);
            viewHolder.firstalphabet = convertView.findViewById(R.id.circleView);
            viewHolder.time = convertView.findViewById(R.id.txttime);
            viewHolder.date = convertView.findViewById(R.id.txtdate);
            viewHolder.labeltoday = convertView.findViewById(R.id.lbToday);
            viewHolder.txtduration = convertView.findViewById(R.id.txtduration);
            viewHolder.mCallType = convertView.findViewById(R.id.mCallType);
            viewHolder.share = convertView.findViewById(R.id.share);
            viewHolder.play = convertView.findViewById(R.id.play);
            viewHolder.delete = convertView.findViewById(R.id.delete);
            viewHolder.mclick = convertView.findViewById(R.id.MenuClick);
            viewHolder.img = convertView.findViewById(R.id.img_Test);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final String fileName = list.get(position).getmFileName();
        String duration = list.get(position).getmDuration();
        // Characters 1 to 14 of the file name are the 14-digit timestamp for the yyyyMMddkkmmss
        // pattern. A name shorter than 15 characters throws StringIndexOutOfBoundsException here,
        // and nothing catches it.
        String stringDate = fileName.substring(1, 15);
        final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
        // If parsing fails, testDate keeps the current time, so the row then shows the moment of
        // binding as its time and date.
        Date testDate = new Date();
        try {
            testDate = formatter.parse(stringDate);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        // Time and date use the default locale's styles, so their text differs between devices.
        DateFormat timeFormat = DateFormat.getTimeInstance();
        String formattedTime = timeFormat.format(testDate);
        viewHolder.time.setText(formattedTime);

        DateFormat dateFormat = DateFormat.getDateInstance();
        String formattedDate = dateFormat.format(testDate);
        viewHolder.date.setText(formattedDate);
        dateText=viewHolder.date.getText().toString();

        // The number runs from index 16 up to just before the last four characters; index 15 is
        // skipped. Because getContactName falls back to the number, name is the contact's name or
        // the raw number.
        String name = getContactName(context, listitem.getmFileName().substring(16, listitem.getmFileName().length() - 4));
        // A name starting with '0' or '+' is a number that had no contact match, so it gets "#".
        // An empty name makes substring throw; the catch swallows it and the initial keeps
        // whatever text the view had.
        try {
            if (name != null) {
                String initial = name.substring(0, 1);
                if (initial.equals("0") || initial.equals("+")) {
                    viewHolder.firstalphabet.setText("#");
                    firstLetter=viewHolder.firstalphabet.getText().toString();
                } else {
                    viewHolder.firstalphabet.setText(name.substring(0, 1));
                    firstLetter=viewHolder.firstalphabet.getText().toString();
                }
            } else {
                viewHolder.firstalphabet.setText("#");
                firstLetter=viewHolder.firstalphabet.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // duration must be a millisecond count written as a decimal int; anything else makes
        // Integer.parseInt throw NumberFormatException, which is not caught here. Example 3725000:
        // hours 1, minutes 62 − 60 = 2, seconds 3725 − 3720 = 5, giving "01:02:05". Hours are not
        // capped at 24.
        String mDuration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration)),
                TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration))),
                TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)))
        );
        try {
            if (name != null) {
                String subStr = name.substring(0, 1);
                if (subStr.equals("0") || subStr.equals("+")) {
                    viewHolder.firstalphabet.setText("#");
                    firstLetter=viewHolder.firstalphabet.getText().toString();

                } else {
                    viewHolder.firstalphabet.setText(name.substring(0, 1));
                    firstLetter=viewHolder.firstalphabet.getText().toString();
                }
            } else {
                viewHolder.firstalphabet.setText("#");
                firstLetter=viewHolder.firstalphabet.getText().toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            // Parsed with "kk", as the file name writes the hour, like the time shown above.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            Date date = sdf.parse(stringDate);
            Date currentDate = new Date();
            // diff is the number of milliseconds from the recording time to now.
            long diff = currentDate.getTime() - date.getTime();
            long seconds =TimeUnit.MILLISECONDS.toSeconds(diff);
            long minutes =TimeUnit.MILLISECONDS.toMinutes(diff);
            long hours = TimeUnit.MILLISECONDS.toHours(diff);
            long days = TimeUnit.MILLISECONDS.toDays(diff);

            // The smallest unit is checked first. For 90 minutes, seconds is 5400 and minutes is
            // 90, so hours 1 gives "1 hours ago". 30 hours gives "Yesterday", and 50 hours gives
            // days 2. A timestamp in the future makes diff negative and lands in the seconds
            // branch. If parsing throws, the label is left untouched.
            if(seconds<60)
                viewHolder.labeltoday.setText(seconds+" seconds ago");
            else if(minutes<60)
                viewHolder.labeltoday.setText(minutes+" minutes ago");
            else if(hours<24)
                viewHolder.labeltoday.setText(hours+" hours ago");
            else if(hours<48)
                viewHolder.labeltoday.setText("Yesterday");
            else
                viewHolder.labeltoday.setText(days+" days ago");

        } catch (Exception e) {
            e.printStackTrace();
        }
        viewHolder.textView.setText(name);
        viewHolder.txtduration.setText("(" + mDuration + ")");
        // Every row gets the incoming indicator, whatever the item holds.
        viewHolder.mCallType.setBackgroundResource(R.drawable.income_indicator);

        // Each listener captures this bind's listitem and position. Setting them on every bind
        // keeps a recycled view from acting on the row it showed before.
        viewHolder.mclick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showFilterPopup(v, listitem.getmFilePath(), position);
            }
        });
        viewHolder.play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayExternal(listitem.getmFilePath());
            }
        });

        viewHolder.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendMail(listitem.getmFilePath());
            }
        });

        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteRecord(listitem.getmFilePath(), position);
            }
        });

        // Tapping the row body plays the recording, just like the play button.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startPlayExternal(listitem.getmFilePath());
            }
        });

        return convertView;

    }

    /**
     * Asks for confirmation first. On yes, and only when the file exists, it deletes the file,
     * removes position from the shared list and refreshes the rows. A file that is already gone
     * leaves the row in place. The negative button only closes the dialog.
     */
    private void DeleteRecord(final String filePath, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.confirm_delete_title)
                .setMessage(R.string.confirm_delete_text)
                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        File target = new File(filePath);
                        if (target.exists()) {
                            target.getAbsoluteFile().delete();
                            list.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                })
                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).show();

    }

    /**
     * Offers the recording through a chooser with a subject, a body and the file as EXTRA_STREAM
     * typed audio/3gpp. UriCompat.fromFile receives the intent as well as the file.
     */
    private void sendMail(String fileShare) {
        File fileToShare = new File(fileShare);
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.sendMail_subject));
        emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.sendMail_body));
        emailIntent.putExtra(Intent.EXTRA_STREAM, UriCompat.fromFile(context, fileToShare, emailIntent));
        emailIntent.setType("audio/3gpp");
        context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.send_mail)));

    }

    /**
     * Opens the file in an external app with ACTION_VIEW and type audio/3gp*. If no activity
     * matches, startActivity throws ActivityNotFoundException, which is not caught here.
     */
    private void startPlayExternal(String playFile) {
        File fileToPlay = new File(playFile);
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_VIEW);

        intent.setDataAndType(UriCompat.fromFile(context, fileToPlay, intent), "audio/3gp*");
        context.startActivity(intent);

    }

    /**
     * filePath and position are captured from the bind that built the menu. Handled items return
     * true; the default returns false, so an unknown item is left to other handlers.
     */
    private void showFilterPopup(View v, final String filePath, final int position) {
        PopupMenu popup = new PopupMenu(context, v);
        popup.getMenuInflater().inflate(R.menu.contact_action_items, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.favourite:
                        // Passes the adapter-wide firstLetter field, which is the last-bound row's
                        // initial, not necessarily this row's; favouriteList stores its own.
                        favouriteList(list.get(position).getmContact(),firstLetter,list.get(position).getmDuration(),list.get(position).getmFileName(),list.get(position).getmFilePath());

                        return true;
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, so no call permission is needed.
                    case R.id.callNumber:
                        Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(position).getmContact()));
                        context.startActivity(phoneIntent);
                        return true;
                    case R.id.mPlay:
                        startPlayExternal(filePath);
                        return true;
                    case R.id.mShare:
                        sendMail(filePath);
                        return true;
                    case R.id.mDelete:
                        DeleteRecord(filePath, position);
                        return true;
                    case R.id.addWhiteList:
                        addToWhiteList(list.get(position));
                        return true;
                    default:
                        return false;
                }
            }
        });
        popup.show();
    }

    /**
     * The whitelist lives in the "Call_Recording" preferences as a size and entries val1 to valN,
     * each "name,number". Stored numbers and the model's number are each cut to their last 8
     * characters, or kept whole when shorter, before they are compared. So "+12345678901" and
     * "0045678901" both become "45678901" and count as the same number.
     */
    private void addToWhiteList(FileInfoGetterSetter model){
        ArrayList<String> whitelist = new ArrayList<String>();
        SharedPreferences sp = context.getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        int size=sp.getInt("size", 0);
        for (int i=1;i<=size;i++){
            String entry = sp.getString("val" + i, "");
            // Split at the last comma, as a name may hold commas. An entry with no comma leaves
            // split length 1, so split[1] throws ArrayIndexOutOfBoundsException.
            String[] split = entry.split(",(?=[^,]*$)");
            if (split[1] != null && split[1].length() >= 8) {
                split[1] = split[1].substring(split[1].length() - 8);
                whitelist.add(split[1]);
            }
            else
                whitelist.add(split[1]);
        }
        String number = "";
        if (model.getmContact() != null && model.getmContact().length() >= 8)
            number = model.getmContact().substring(model.getmContact().length() - 8);
        else
            number = model.getmContact();

        if(whitelist.contains(number))
            Toast.makeText(context,"Contact already exist in whitelist",Toast.LENGTH_SHORT).show();
        else {
            // A new entry goes to val(size+1) with the looked-up name and the full number. The
            // size is written afterwards on every call, unchanged on a duplicate, through a
            // separate apply.
            size=size+1;
            sp.edit().putString("val" + size, getContactName2(model.getmContact(),context) + "," + model.getmContact()).apply();
            Log.d("val" + size, model.getmContact() + "," + model.getmContact());
            Toast.makeText(context,"Added to whitelist",Toast.LENGTH_SHORT).show();
        }
        sp.edit().putInt("size", size).apply();



    }

    /**
     * Uses the same phone lookup as getContactName, with the arguments swapped. It returns the
     * number when there is no cursor or no matching row.
     */
    public String getContactName2(String phoneNumber, Context context) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        String[] projection = {ContactsContract.PhoneLookup.DISPLAY_NAME};
        Cursor cursor = context.getContentResolver().query(uri, projection,
                null, null, null);
        if (cursor == null) {
            return phoneNumber;
        } else {
            String name = phoneNumber;
            if (cursor.moveToFirst()) {
                name = cursor.getString(cursor
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
            return name;
        }
    }
            //////////////////////////favourite/////////////////////



            public void copyFile(File src, File dst) throws IOException {
                // Missing parent directories and a missing empty dst are created first. Opening a
                // FileOutputStream truncates an existing dst, so a repeat copy overwrites it. All
                // of src is sent with one transferFrom from offset 0, and the finally closes
                // whichever channels were opened.
                if (!dst.getParentFile().exists())
                    dst.getParentFile().mkdirs();

                if (!dst.exists()) {
                    dst.createNewFile();
                }

                FileChannel inChannel = null;
                FileChannel outChannel = null;

                try {
                    inChannel = new FileInputStream(src).getChannel();
                    outChannel = new FileOutputStream(dst).getChannel();
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                } finally {
                    if (inChannel != null)
                        inChannel.close();
                    if (outChannel != null)
                        outChannel.close();
                }
            }
            /**
             * Copies the recording into AutoCallRecorderFav as <contact>.3gp, so the same number
             * overwrites an earlier favourite. It then inserts a Favouritem row; letter is not
             * stored.
             */
            public void favouriteList(String contact,String letter, String duration,String fileName,String  filePath){


                // The directory sits at the root of external storage and is created on first use.
                File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoCallRecorderFav/");
                if (!myDir.exists())
                    myDir.mkdirs();

                File src = new File(filePath);
                File dst = new File(myDir.getAbsolutePath(), contact + ".3gp");
                try {
                    // A failed copy is shown, and no database row then points at dst.
                    copyFile(src, dst);
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context,""+e,Toast.LENGTH_LONG).show();
                    return;
                }

                // The database helper is opened here and closed at the end, whether or not the
                // insert succeeds.
                AkiraSqldb akiraSqldb = new AkiraSqldb(this.context);
                String stringDate=fileName.substring(1,15);
                final SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss");
                Date testDate=new Date();
                try {
                    testDate = formatter.parse(stringDate);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
                // The name comes from the number inside fileName, not from the contact argument;
                // contact only names the copy and fills the num column.
                String name = getContactName(context, fileName.substring(16, fileName.length() - 4));
                // Uses the same millisecond-to-"HH:MM:SS" rule as getView, so an unparseable
                // duration throws here after the copy is already made.
                String mDuration = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration)),
                        TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration))),
                        TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)))
                );

                // Uses the same initial rule as getView, worked out from this recording's own
                // name.
                String  initial = null;
                if (name != null) {
                    String subStr = name.substring(0, 1);
                    if (subStr.equals("0") || subStr.equals("+")) {
                        initial = "#";


                    } else {
                        initial = name.substring(0, 1);

                    }
                } else {
                    initial = "#";

                }

                String ago=null;
                try {
                    // If parse throws, ago stays null, and "null" is stored in the today
                    // column.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
                    Date date = sdf.parse(stringDate);
                    Date currentDate = new Date();
                    long diff = currentDate.getTime() - date.getTime();
                    long seconds =TimeUnit.MILLISECONDS.toSeconds(diff);
                    long minutes =TimeUnit.MILLISECONDS.toMinutes(diff);
                    long hours = TimeUnit.MILLISECONDS.toHours(diff);
                    long days = TimeUnit.MILLISECONDS.toDays(diff);

                    if(seconds<60)
                        ago=seconds+" seconds ago";
                    else if(minutes<60)
                        ago=minutes+" minutes ago";
                    else if(hours<24)
                        ago=(hours+" hours ago");
                    else if(hours<48)
                        ago=("Yesterday");
                    else
                        ago= days+" days ago";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // favTime and FAVDATe also hold the recording's time and date, not the moment of
                // favouriting. The path column points at the copy in dst, not at the original
                // file.
                try {
                    // Columns are filled in order: number gets the contact name, aplha this row's
                    // initial, date the recording's date, and num the contact number.
                    akiraSqldb.getWritableDatabase().execSQL("INSERT INTO Favouritem(number,aplha,duration,date,path,favTime,FAVDATe,today,num)" + " VALUES(?,?,?,?,?,?,?,?,?)",
                            new Object[]{String.valueOf(name), initial, mDuration, DateFormat.getDateInstance().format(testDate), dst.getAbsolutePath(), DateFormat.getTimeInstance().format(testDate), DateFormat.getDateInstance().format(testDate), String.valueOf(ago), String.valueOf(contact)});
                    Toast.makeText(context, "Add to favourite", Toast.LENGTH_SHORT).show();
                }
                catch (Exception e)
                {
                    // An insert failure only shows a toast; the copied file stays in the
                    // favourites directory.
                    Toast.makeText(context,""+e,Toast.LENGTH_LONG).show();
                }
                akiraSqldb.close();
            }

    /**
     * Caches the row's views, found once when the row is inflated, so rebinding a recycled row
     * needs no lookups.
     */
    static class ViewHolder{
        private TextView textView;
        private ImageView mCallType;
        private TextView firstalphabet;
        private TextView labeltoday;
        private TextView txtduration;
        private ImageView share, delete,play;
        LinearLayout mclick;
        private TextView date;
        private TextView time;
        ImageView img;
    }
    }
