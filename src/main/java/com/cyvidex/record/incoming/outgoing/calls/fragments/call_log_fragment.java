/*
 * Lists saved call recordings in a searchable list and lets the user play, share, delete,
 * whitelist or favourite each one, and turn recording on or off. The list comes from the loading
 * screen's preloaded list when it has entries, and otherwise from the AsyncCall task, which reads
 * the database in the background. Both paths end in a callAdapterLogOne over the list. The adapter
 * parses each recording's file name for its timestamp and number and acts on the row's file. The
 * fragment and its inner classes share callInfoModels, adapter and the "Call_Recording"
 * preferences. onCreateView must run before the options menu and the adapter use sp and editor.
 */
package com.cyvidex.record.incoming.outgoing.calls.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.widget.PopupMenu;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.activities.LOadingScreenActivity;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.CheckCondations;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.GetFiles;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.UriCompat;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.projectConstants;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqldb;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.suke.widget.SwitchButton;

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

/**
 * Permission requests use request code 4, and onRequestPermissionsResult handles the answer.
 */
public class call_log_fragment extends Fragment {
    View view;
    AkiraSqlHelper db;
    /**
     * callInfoModels is the full list of recordings and can be the same object as
     * LOadingScreenActivity.preloadedCallInfoModels, so removals and clears here also change that
     * list. tempList holds the rows that match the current search text.
     */
    ArrayList<FileInfoGetterSetter> callInfoModels, tempList;
    /**
     * The adapter is replaced on every search keystroke and on every reload, so it may be showing
     * tempList rather than callInfoModels.
     */
    callAdapterLogOne adapter;
    public ListView listView;
    TextView txtnorecord;
    SharedPreferences sp;
    SwitchButton switchButton;
    SharedPreferences.Editor editor;
    File file;
    EditText ed;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu would not run, and the switch, delete-all and
        // privacy controls would never appear.
        setHasOptionsMenu(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.content_allcalls_fragment_, container, false);
        listView = view.findViewById(R.id.mListCallLog);
        txtnorecord = view.findViewById(R.id.txtnorecord);
        ed = view.findViewById(R.id.edText);
        sp = getActivity().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor = sp.edit();
        // A non-empty preloaded list is shown directly. A null or empty one falls through to a
        // database read.
        callInfoModels = LOadingScreenActivity.preloadedCallInfoModels;
        if (callInfoModels == null) {
            new AsyncCall().execute();
        } else if (callInfoModels.isEmpty()) {
            new AsyncCall().execute();
        } else {
            listView.setVisibility(View.VISIBLE);
            txtnorecord.setVisibility(View.GONE);
            adapter = new callAdapterLogOne(getContext(), callInfoModels, 1);
            listView.setAdapter(adapter);
        }
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // A new list is started before every edit, so each onTextChanged collects matches
                // for the whole new text instead of adding to the previous results.
                tempList = new ArrayList<>();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A reload that has not finished yet leaves callInfoModels null, and typing then
                // does nothing.
                if (callInfoModels == null)
                    return;
                String query = s.toString().toLowerCase();
                for (FileInfoGetterSetter cl : callInfoModels) {
                    try {
                        // A row matches when its file name or its contact contains the query,
                        // ignoring case. With an empty query every row matches. A null contact
                        // throws only when the file name did not already match; that row is then
                        // skipped.
                        if (cl.getmFileName().toLowerCase().contains(query) || cl.getmContact().toLowerCase().contains(query)) {
                            tempList.add(cl);
                        }
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }
                // A fresh adapter is bound over the filtered list, so row positions and deletes
                // refer to tempList from here on.
                adapter = new callAdapterLogOne(getContext(), tempList, 1);
                listView.setAdapter(adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Recording is on by default. silentMode is kept as the opposite of service_state in both
        // branches.
        final boolean serviceState = sp.getBoolean("service_state",
                true);
        if (serviceState) {
            // If the permissions are missing, the request starts and the preferences stay
            // unchanged until onRequestPermissionsResult.
            if (isRecordPermissionGranted()) {
                sp.edit().putBoolean("service_state", true)
                        .apply();
                sp.edit().putBoolean("silentMode", false)
                        .apply();
            }
        } else {
            // Writes back the stored false and sets silentMode to true.
            sp.edit().putBoolean("service_state", false)
                    .apply();
            sp.edit().putBoolean("silentMode", true)
                    .apply();
        }

        return view;
    }


    /**
     * Returns false right after asking for the permissions, because the answer comes later through
     * onRequestPermissionsResult. Before API 23, permissions are granted at install, so the method
     * returns true.
     */
    public boolean isRecordPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                // Seven permissions are requested, but only RECORD_AUDIO and READ_PHONE_STATE are
                // checked above.
                requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAPTURE_AUDIO_OUTPUT
                        , Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS, Manifest.permission.MODIFY_AUDIO_SETTINGS},
                        4);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Reloads the recordings from the database each time the menu is built. The new list and a
        // new adapter replace the current ones when the task finishes.
        new AsyncCall().execute();
        getActivity().getMenuInflater().inflate(R.menu.home_menu, menu);
        final MenuItem item = menu.findItem(R.id.switchId);
        item.setActionView(R.layout.toggle_layout);
        item.getActionView().findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckCondations.privacyDialog(getActivity());
            }
        });

        switchButton = item.getActionView().findViewById(R.id.switch_button);
        // Unlike onCreateView, an unset service_state shows the switch as off here.
        switchButton.setChecked(sp.getBoolean("service_state", false));
        ImageView remove_t = item.getActionView().findViewById(R.id.remove_t);
        remove_t.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    // Any exception in this handler, including one from a list that is not loaded
                    // yet, is printed and the tap has no further effect.
                    if (callInfoModels.size() > 0) {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_wlist_title)
                                .setMessage("Are you sure want to delete all call recordings ?")
                                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                        // File deletion runs off the main thread. The list and
                                        // view updates are then posted back to the main looper,
                                        // because views may only be touched there.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deleteAllFiles(callInfoModels);
                                                Handler handler = new Handler(Looper.getMainLooper());
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The list is emptied here, on the main thread,
                                                        // where the ListView reads it. The adapter holds
                                                        // the same list instance, so notifying it shows an
                                                        // empty list.
                                                        callInfoModels.clear();
                                                        adapter.notifyDataSetChanged();
                                                        listView.setVisibility(View.GONE);
                                                        txtnorecord.setVisibility(View.VISIBLE);
                                                    }
                                                });
                                            }
                                        }).start();
                                    }
                                })
                                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(getActivity(), "You have no recording saved", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {
                // Turning the switch on saves the settings at once. Turning it off hands the
                // switch and preferences to CheckCondations.showDialog.
                if (isChecked) {
                    Toast.makeText(getActivity(), "Recording Enabled!", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("service_state", true);
                    editor.putBoolean("silentMode", false);
                    editor.apply();
                } else {
                    CheckCondations.showDialog(getActivity(), switchButton, sp);
                }
            }
        });
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The parameter and this.callInfoModels are the same list when called from the delete-all
     * button, which empties it on the main thread. Files that no longer exist are skipped. The
     * result of delete() is ignored, so an undeletable file still disappears from the list.
     */
    private void deleteAllFiles(ArrayList<FileInfoGetterSetter> callInfoModels) {
        // Deletes by each row's full path, not by file name.
        for (FileInfoGetterSetter _cl : callInfoModels) {
            File fi = new File(_cl.getmFilePath());
            if (fi.exists()) {
                fi.getAbsoluteFile().delete();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Compares the class name against every running service that the ActivityManager reports, with
     * no limit on the count.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Binds one recording per row. Every row action works on the file path or contact of
     * list.get(position), where list is whatever list the adapter was built with.
     */
    public class callAdapterLogOne extends ArrayAdapter {

        List<FileInfoGetterSetter> list;
        private final Context context;
        private int state;
        String dateText;
        String firstLetter;
        /**
         * dateText and firstLetter are overwritten on every getView call, so they hold the values
         * of the last row drawn.
         */
        String todats = null;

        /**
         * item is kept both here and in the ArrayAdapter, so list.remove in DeleteRecord changes
         * the rows the ArrayAdapter counts.
         */
        public callAdapterLogOne(Context mainActivity, List<FileInfoGetterSetter> item, int state) {

            super(mainActivity, R.layout.contentitem_share, item);
            this.list = item;
            this.context = mainActivity;
            this.state = state;
        }

        /**
         * Recycled views keep their ViewHolder in the tag, so findViewById runs only when a new
         * row view is inflated.
         */
        @SuppressLint("SetTextI18n")
        @Override
        public View getView(final int position, View view, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final FileInfoGetterSetter item = list.get(position);
            ViewHolder holder = null;

            if (view == null) {
                holder = new ViewHolder();
                view = inflater.inflate(R.layout.contact_detail_items, parent, false);
                holder.textView = view.findViewById(R.id.label_list);
                holder.firstalphabet = view.findViewById(R.id.circleView);
                holder.time = view.findViewById(R.id.txttime);
                holder.labeltoday = view.findViewById(R.id.lbToday);
                holder.date = view.findViewById(R.id.txtdate);
                holder.txtduration = view.findViewById(R.id.txtduration);
                holder.mCallType = view.findViewById(R.id.mCallType);
                holder.menu = view.findViewById(R.id.menu);
                holder.share = view.findViewById(R.id.share);
                holder.play = view.findViewById(R.id.play);
                holder.delete = view.findViewById(R.id.delete);
                holder.mclick = view.findViewById(R.id.MenuClick);
                holder.img = view.findViewById(R.id.img_Test);
                view.setTag(holder);

            } else {

                holder = (ViewHolder) view.getTag();
            }
            // File names carry the recording timestamp at characters 1..14
            String stringDate = list.get(position).getmFileName();
            String mduration = list.get(position).getmDuration();
            stringDate = stringDate.substring(1, 15);
            // kk is the hour of day in the range 1 to 24.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
            // If parsing fails, d stays at the current time, so the row shows the moment it was
            // drawn.
            Date d = new Date();
            try {
                d = sdf.parse(stringDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            holder.time.setText(DateFormat.getTimeInstance().format(d));
            holder.date.setText(DateFormat.getDateInstance().format(d));
            dateText = holder.date.getText().toString();

            // The phone number runs from character 16 up to the last four characters, which are
            // dropped. Character 15 is skipped as a separator. The lookup returns the number
            // itself when no contact matches, so name is normally non-null.
            String name = getContactName(context, list.get(position).getmFileName().substring(16, list.get(position).getmFileName().length() - 4));
            // A null name falls back to "0" so that it takes the "#" branch. An empty name throws
            // in substring, which the catch below absorbs, leaving the letter unchanged.
            String first = "";
            try {
                if (name != null) {
                    first = name.substring(0, 1);
                } else {
                    first = "0";
                }

                // Names that start with "0" or "+", which are usually numbers without a contact,
                // show "#" instead of a letter.
                if (first.equals("0") || first.equals("+")) {
                    first = "#";
                    holder.firstalphabet.setText(first);
                    firstLetter = holder.firstalphabet.getText().toString();
                } else {
                    holder.firstalphabet.setText(name.substring(0, 1));
                    firstLetter = holder.firstalphabet.getText().toString();
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            // mduration is in milliseconds and is split into hours, the minutes left over and the
            // seconds left over. For example, "3725000" gives 1 hour, 62 − 60 = 2 minutes and 3725
            // − 3720 = 5 seconds, shown as "01:02:05". A value that is not numeric throws
            // NumberFormatException, which is not caught here.
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(mduration)),
                    TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(mduration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(mduration))),
                    TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(mduration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(mduration))));

            try {

                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
                Date past = format.parse(stringDate);
                Date now = new Date();

                // All four units are truncated from the same span. The first unit below its limit
                // picks the label. For a gap of 90 minutes, seconds = 5400 and minutes = 90 both
                // fail their tests, and hours = 1 gives "1 hours ago". A gap of 30 hours gives
                // "Yesterday", and one of 50 hours gives "2 days ago".
                long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past.getTime());
                long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past.getTime());
                long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past.getTime());
                long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past.getTime());


                if (seconds < 60) {
                    holder.labeltoday.setText(seconds + " seconds ago");
                } else if (minutes < 60) {
                    holder.labeltoday.setText(minutes + " minutes ago");
                } else if (hours < 24) {
                    holder.labeltoday.setText(hours + " hours ago");
                } else if (hours < 48) {
                    holder.labeltoday.setText("Yesterday");
                } else {
                    holder.labeltoday.setText(days + " days ago");
                }

            } catch (Exception j) {
                j.printStackTrace();
            }
            holder.textView.setText(name);

            // A path containing "out" after its first character marks an outgoing call. Any other
            // path, including one where "out" is found only at index 0, shows the incoming
            // indicator.
            if (item.getmFilePath().indexOf("out") > 0) {
                holder.mCallType.setBackgroundResource(R.drawable.outgoing_indicator);
            } else {
                holder.mCallType.setBackgroundResource(R.drawable.income_indicator);
            }
            holder.txtduration.setText("( " + hms + " )");
            // Listeners are set again on every bind because recycled views would otherwise keep
            // the position of an earlier row.
            holder.mclick.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showFilterPopup(view, list.get(position).getmFileName(), position, list.get(position).getmContact());
                }
            });
            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DeleteRecord(list.get(position).getmFilePath(), position);
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPlayExternal(list.get(position).getmFilePath());
                }
            });
            return view;
        }

        /**
         * Returns the display name of the first contact that matches the number. It returns the
         * number itself when no contact matches, when the query gives no cursor, or when the
         * lookup throws.
         */
        public String getContactName(Context context, String phoneNumber) {

            ContentResolver cr = context.getContentResolver();
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                    Uri.encode(phoneNumber));
            Cursor cursor = null;
            String contactName = null;
            try {
                cursor = cr.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
                if (cursor == null) {
                    return phoneNumber;
                }

                try {
                    if (cursor.moveToFirst()) {
                        contactName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
                    }
                } finally {
                    if (cursor != null && !cursor.isClosed()) {
                        cursor.close();
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (contactName != null) {
                phoneNumber = contactName;
            }
            return phoneNumber;
        }


        /**
         * Holds the row's child views so a recycled row can be filled without looking them up
         * again.
         */
        class ViewHolder {
            private TextView textView, firstalphabet, time, date, txtduration, labeltoday;
            private ImageView mCallType, menu, share, play, delete;
            ImageView img;
            LinearLayout mclick;
        }

        /**
         * fileName is a full path. If the file no longer exists, nothing is removed and the row
         * stays.
         */
        void DeleteRecord(final String fileName, final int pos) {

            new AlertDialog.Builder(context)
                    .setTitle(R.string.confirm_delete_title)
                    .setMessage(R.string.confirm_delete_text)
                    .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            File file = new File(fileName);
                            Log.i("onClick", "onClick: " + fileName);
                            if (file.exists()) {
                                file.getAbsoluteFile().delete();
                                // pos is the row index in this adapter's list, which may be the
                                // filtered search list, so the full list drops the same item too.
                                callInfoModels.remove(list.remove(pos));
                                notifyDataSetChanged();
                            }
                        }
                    })
                    .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    })
                    .show();

        }

        /**
         * The type is fixed to audio/3gp. A chooser lets the user pick the app to send with.
         */
        void sendMail(String filePath) {
            // The row's own path, so incoming and outgoing recordings are both found.
            File attachment = new File(filePath);
            Intent intentShare = new Intent(Intent.ACTION_SEND);
            Uri uri = UriCompat.fromFile(context, attachment, intentShare);
            intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            intentShare.setType("audio/3gp");
            context.startActivity(Intent.createChooser(intentShare, context.getString(R.string.send_mail)));
        }


        /**
         * Plays the recording file in an external player.
         */
        void startPlayExternal(String fileFullPath) {

            File file = new File(fileFullPath);

            if (file.exists()) {
                try {

                    Intent intent = new Intent();
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    Uri uri = UriCompat.fromFile(context, file, intent);
                    intent.setDataAndType(uri, "audio/*");
                    context.startActivity(intent);

                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(context, "No media player forund!!!", Toast.LENGTH_SHORT).show();
                }

            } else {
                Toast.makeText(context, "File not Found!!!", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * fileName and name come from the row when the popup is built. The actions read
         * list.get(pos) again when tapped, so they use whatever row is then at that position.
         */
        private void showFilterPopup(View v, final String fileName, final int pos, final String name) {
            PopupMenu popup = new PopupMenu(context, v);
            MenuInflater inflater = popup.getMenuInflater();
            inflater.inflate(R.menu.contact_action_items, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    switch (menuItem.getItemId()) {
                        case R.id.mDelete:
                            DeleteRecord(list.get(pos).getmFilePath(), pos);
                            return true;
                        case R.id.addWhiteList:
                            addToWhiteList(list.get(pos));
                            return true;
                        case R.id.mShare:
                            try {
                                sendMail(list.get(pos).getmFilePath());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return true;
                        case R.id.callNumber:
                            // Opens the dialer with the number filled in and does not place the
                            // call.
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + list.get(pos).getmContact()));
                            startActivity(intent);
                            return true;
                        case R.id.mPlay:
                            startPlayExternal(list.get(pos).getmFilePath());
                            return true;
                        case R.id.favourite:
                            favouriteList(list.get(pos).getmContact(), name, list.get(pos).getmDuration(), list.get(pos).getmFileName(), list.get(pos).getmFilePath());
                            return true;
                        default:
                            return false;
                    }
                }
            });
            popup.show();
        }

        /**
         * Whitelist entries live in preferences as "val1".."valN", with N in "size". Each entry is
         * "name,number", and the next free slot is size + 1.
         */
        private void addToWhiteList(FileInfoGetterSetter item) {
            ArrayList<String> tempList = new ArrayList<>();
            int size = sp.getInt("size", 0);
            // Whitelist entries are compared by their last 8 digits, the number being what
            // follows the last comma, as a name may hold commas
            for (int i = 1; i <= size; i++) {
                String spContact = sp.getString("val" + i, "");
                // The regex splits only at the last comma. For example, "Home,0123456789" gives
                // "Home" and "0123456789", and the number is then trimmed to "23456789".
                String[] parts = spContact.split(",(?=[^,]*$)");
                if (parts[1] != null) {
                    if (parts[1].length() >= 8) {
                        parts[1] = parts[1].substring(parts[1].length() - 8);
                        tempList.add(parts[1]);
                    } else {
                        tempList.add(parts[1]);
                    }
                }
            }
            String tempString;
            // Trims the contact to its last 8 characters too, so a number with and without a
            // country prefix compares equal. A null contact stays null and matches no stored
            // entry.
            if (item.getmContact() != null && item.getmContact().length() >= 8) {
                tempString = item.getmContact().substring(item.getmContact().length() - 8);
            } else {
                tempString = item.getmContact();
            }
            if (tempList.contains(tempString)) {
                Toast.makeText(getActivity(), "Contact already exist in whitelist", Toast.LENGTH_SHORT).show();
            } else {
                // The name saved is the contact's display name, or the number itself when no
                // contact matches.
                String contactString = getContactName2(item.getmContact(), getActivity());
                size += 1;
                editor.putString("val" + size, contactString + "," + item.getmContact());
                Log.d("val" + size, item.getmContact() + "," + item.getmContact());
                Toast.makeText(getActivity(), "Added to whitelist", Toast.LENGTH_SHORT).show();
            }
            // Also runs on the duplicate path, where it writes back the unchanged size.
            editor.putInt("size", size);
            editor.apply();
        }

        /**
         * Works like getContactName without the exception handling. It reads column 0, the only
         * column in the projection, and defaults to the number when the cursor is null or empty.
         */
        public String getContactName2(String phoneNumber, Context context) {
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
         * index is the contact number and becomes the copied file's name. A second favourite from
         * the same number overwrites the earlier copy. fullPath is the file name, which is parsed
         * for its timestamp and number in the same way as in getView. s is not stored.
         */
        public void favouriteList(String index, String s, String duration, String fullPath, String oldPath) {
            // The copies go to a fixed folder on external storage. mkdirs also creates any missing
            // parent folders.
            String dir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/AutoCallRecorderFav/";

            File newdir = new File(dir);
            if (!newdir.exists()) {
                newdir.mkdirs();
            }

            File from = new File(oldPath);
            File to = new File(newdir.getAbsolutePath(), index + ".3gp");

            // A failed copy is shown, and no database row then points at the target path.
            try {
                copyFile(from, to);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(context, "" + e, Toast.LENGTH_LONG).show();
                return;
            }

            // The database row is written only after the copy succeeds. The displayed fields are
            // rebuilt from the file name and duration in the same way getView builds them.
            AkiraSqldb cldb = new AkiraSqldb(context);
            String todats = null;
            String inputText = fullPath.substring(1, 15);
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMddkkmmss");
            // If the timestamp does not parse, past stays at the current time, and the date and
            // time columns then record when the favourite was made.
            Date past = new Date();
            try {
                past = format.parse(inputText);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Despite its name, number holds the contact's display name when one matches, and
            // otherwise the digits taken from the file name.
            String number = getContactName(context, fullPath.substring(16, fullPath.length() - 4));
            String hms = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration)),
                    TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration)) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(Integer.parseInt(duration))),
                    TimeUnit.MILLISECONDS.toSeconds(Integer.parseInt(duration)) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(Integer.parseInt(duration))));
            String first = "";
            String alphabet = "";
            if (number != null) {
                first = number.substring(0, 1);
            } else {
                first = "0";
            }
            if (first.equals("0") || first.equals("+")) {
                alphabet = "#";
            } else {
                alphabet = number.substring(0, 1);
            }


            try {

                String inputText2 = fullPath.substring(1, 15);
                SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMddkkmmss");
                Date past2 = format2.parse(inputText2);
                Date now = new Date();

                long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime() - past2.getTime());
                long minutes = TimeUnit.MILLISECONDS.toMinutes(now.getTime() - past2.getTime());
                long hours = TimeUnit.MILLISECONDS.toHours(now.getTime() - past2.getTime());
                long days = TimeUnit.MILLISECONDS.toDays(now.getTime() - past2.getTime());


                // If parsing throws, todats stays null, and String.valueOf below stores the text
                // "null" in the today column.
                if (seconds < 60) {
                    todats = seconds + " seconds ago";
                } else if (minutes < 60) {
                    todats = minutes + " minutes ago";
                } else if (hours < 24) {
                    todats = hours + " hours ago";
                } else if (hours < 48) {
                    todats = "Yesterday";
                } else {
                    todats = days + " days ago";
                }


            } catch (Exception j) {
                j.printStackTrace();
            }


            try {
                SQLiteDatabase sqLiteDatabase = cldb.getWritableDatabase();
                // The values are bound in column order. The date and FAVDATe columns get the same
                // date string, favTime gets the recording's time, and path points at the copy, not
                // at the original recording.
                sqLiteDatabase.execSQL("INSERT INTO Favouritem(number,aplha,duration,date,path,favTime,FAVDATe,today,num) VALUES(?,?,?,?,?,?,?,?,?)",
                        new Object[]{number, alphabet, hms, DateFormat.getDateInstance().format(past), to.getAbsolutePath(),
                                DateFormat.getTimeInstance().format(past), DateFormat.getDateInstance().format(past),
                                String.valueOf(todats), String.valueOf(index)});

                Toast.makeText(context, "Add to favourite", Toast.LENGTH_SHORT).show();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Closes the helper whether or not the insert succeeded. Insert errors are only
            // printed, so no toast appears in that case.
            cldb.close();


        }

        /**
         * Starts from a drawable as the default. If several contacts match the number, the last
         * one with a photo URI wins.
         */
        public Bitmap getContactsDetails(String phoneNumber) {

            Bitmap photo = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.lb_shape);
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));

            Cursor cur = context.getContentResolver().query(lookupUri, null, null, null, null);
            while (cur.moveToNext()) {
                String photoUri = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.PHOTO_URI));
                if (photoUri != null) {
                    try {

                        photo = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(photoUri));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            cur.close();

            return photo;
        }

        /**
         * Creates the target's folders and file first. FileOutputStream then truncates the target,
         * so an existing copy is fully replaced. A missing source throws FileNotFoundException to
         * the caller.
         */
        public void copyFile(File src, File dst) throws IOException {
            if (!dst.getParentFile().exists()) {
                dst.getParentFile().mkdirs();
            }

            if (!dst.exists()) {
                dst.createNewFile();
            }
            FileChannel inChannel = null;
            FileChannel outChannel = null;
            try {
                inChannel = new FileInputStream(src).getChannel();
                outChannel = new FileOutputStream(dst).getChannel();

                // Copies the number of bytes the source held when size() was read, starting at
                // position 0 of the target.
                outChannel.transferFrom(inChannel, 0, inChannel.size());
            } finally {
                // Both channels are closed in finally, even when opening the output or the
                // transfer throws.
                if (inChannel != null)
                    inChannel.close();
                if (outChannel != null)
                    outChannel.close();
            }
        }
    }

    /**
     * Reloads callInfoModels from AkiraSqlHelper. The helper is created on the main thread, the
     * read runs on a worker thread, and the views are updated back on the main thread.
     */
    private class AsyncCall extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            db = new AkiraSqlHelper(getActivity());
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Replaces the field rather than filling the old list, so adapters and tempList built
            // earlier still refer to the previous list.
            callInfoModels = db.GetData();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // An empty result hides the list and shows the no-record text. A non-empty one gets a
            // fresh adapter over the new list.
            if (callInfoModels.isEmpty()) {
                listView.setVisibility(View.GONE);
                txtnorecord.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                txtnorecord.setVisibility(View.GONE);
                adapter = new callAdapterLogOne(getContext(), callInfoModels, 1);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Same pattern as isRecordPermissionGranted, for the storage and contacts permissions. It asks
     * for them under the same code 4 and returns false until they are granted.
     */
    public boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_CONTACTS},
                        4);
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isStoragePermissionGrantedCheck() {
        // && binds tighter than ||, so this is true before API 23 and otherwise only when all
        // three permissions are granted. Unlike isStoragePermissionGranted, it never requests
        // them.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || ActivityCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Every request in this class uses code 4, so this branch handles the answers to all of
        // them.
        if (requestCode == 4) {
            // The result is judged by the storage and contacts permissions and by the audio
            // permission, not by the phone-state permission also requested under code 4.
            if (isStoragePermissionGrantedCheck() && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean("service_state", true)
                        .apply();
                editor.putBoolean("silentMode", false)
                        .apply();
                // The switch is set half a second later, and only if the menu has already created
                // it. Setting it checked fires its listener, which shows the enabled toast and
                // saves the same settings again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (switchButton != null) {
                            Log.i("calledMyMethod", "yup set True called");
                            switchButton.setChecked(true);
                        }
                    }
                }, 500);
            }
        }
    }
}
