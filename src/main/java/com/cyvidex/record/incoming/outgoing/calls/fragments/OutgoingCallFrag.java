/*
 * Lists outgoing call recordings read from the database helper, filters them with a search box,
 * and builds an action-bar view that switches recording on or off and deletes every recording.
 * AsyncCaller fills callInfoModels in the background and binds an OutgoingCallAdapter with third
 * argument 0. The search watcher builds temlist from the same rows and binds a new adapter with 1.
 * Deleting removes files on a worker thread, then clears the list and hides the ListView on the
 * main thread. The switch reads and writes "service_state" in the "Call_Recording" preferences.
 */
package com.cyvidex.record.incoming.outgoing.calls.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.adapter.OutgoingCallAdapter;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.CheckCondations;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;

public class OutgoingCallFrag extends Fragment {


    public ListView listView;
    TextView txtnorecord;
    OutgoingCallAdapter outgoing_adapter;
    /**
     * Rows from the latest outgoing load; the search filter and the delete action both work from
     * this field, and AsyncCaller replaces it on each run.
     */
    private ArrayList<FileInfoGetterSetter> callInfoModels;
    AkiraSqlHelper db;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    /**
     * Filtered rows for the current query, rebuilt before each text change.
     */
    ArrayList<FileInfoGetterSetter> temlist;

    EditText ed;
    ProgressBar mProgress;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turns on the options-menu callback that builds the toggle, delete and navigation
        // controls.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_outgoingcalls_fragment, container, false);

        // Must exist before AsyncCaller runs, because doInBackground queries it.
        db = new AkiraSqlHelper(getActivity());
        listView = view.findViewById(R.id.mylist);
        txtnorecord = view.findViewById(R.id.txtnorecord);
        mProgress = view.findViewById(R.id.progressBar2);
        ed = view.findViewById(R.id.edSearchOutgo);

        callInfoModels = new ArrayList<FileInfoGetterSetter>();

        // These preferences are shared with the switch listener and with
        // CheckCondations.showDialog.
        sp = getActivity().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor = sp.edit();

        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // Recreated on each edit because onTextChanged only appends to it.
                temlist = new ArrayList<>();
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Both sides are lowercased, so query "Mom" matches a file name or contact
                // containing "mom" in any case; checking the file name first does not change which
                // rows match.
                String query = s.toString().toLowerCase();

                for (FileInfoGetterSetter item : callInfoModels) {

                    if (item.getmFileName().toLowerCase().contains(query) || item.getmContact().toLowerCase().contains(query)) {
                        temlist.add(item);
                    }
                }

                // A new adapter is built for each keystroke with third argument 1, whereas the
                // adapter built after loading gets 0; outgoing_adapter now refers to this filtered
                // one.
                outgoing_adapter = new OutgoingCallAdapter(getActivity(), temlist, 1);
                listView.setAdapter(outgoing_adapter);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        return view;

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Reloads the list on every resume so it reflects the database each time the fragment
        // returns.
        new AsyncCaller().execute();
        super.onResume();
    }

    /**
     * Deletes the file behind each row's path if it exists when checked and skips the rest; it
     * runs on the worker thread started by the delete dialog, and the list itself is emptied later
     * on the main thread.
     */
    private void deleteAllFiles(ArrayList<FileInfoGetterSetter> list) {


        for (FileInfoGetterSetter Item : list) {
            File Krc_files = new File(Item.getmFilePath());
            if (Krc_files.exists()) {
                // The boolean returned by delete is ignored, so the list is still cleared
                // afterwards whatever the outcome.
                Krc_files.getAbsoluteFile().delete();
            }
        }

    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Starts a second load alongside onResume's; the run that finishes last sets
        // callInfoModels and the adapter.
        new AsyncCaller().execute();
        getActivity().getMenuInflater().inflate(R.menu.home_menu, menu);
        final MenuItem item = menu.findItem(R.id.switchId);
        item.setActionView(R.layout.toggle_layout);

        item.getActionView().findViewById(R.id.privacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckCondations.privacyDialog(getActivity());
            }
        });

        Log.i("onCreateOptionsMenu", "onCreateOptionsMenu: outgoing");

        final SwitchButton switchButton = item.getActionView().findViewById(R.id.switch_button);
        // The stored state is applied before the listener is attached, so setting it triggers no
        // toast, preference write or dialog.
        switchButton.setChecked(sp.getBoolean("service_state", false));

        final ImageView navImage = item.getActionView().findViewById(R.id.image_nav);
        final ImageView removeImage = item.getActionView().findViewById(R.id.remove_t);

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                    // Tests the full loaded list, not temlist, so the dialog appears whenever any
                    // outgoing recording was loaded, even under a filter that shows none.
                    if (callInfoModels.size() > 0) {

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_wlist_title)
                                .setMessage("Are you sure want to delete all outgoing call recordings ?")
                                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                        // File deletion runs on a worker thread so disk work does
                                        // not block the main thread; the posted runnable then does
                                        // the view updates on the main looper.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deleteAllFiles(callInfoModels);

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        // The list is cleared in place, here on the main
                                                        // thread where the ListView reads it, so the adapter
                                                        // wrapping it sees zero items. This only affects the
                                                        // visible list if the adapter still wraps
                                                        // callInfoModels rather than the search list temlist.
                                                        callInfoModels.clear();
                                                        outgoing_adapter.notifyDataSetChanged();
                                                        listView.setVisibility(View.GONE);
                                                        txtnorecord.setVisibility(View.VISIBLE);

                                                    }
                                                });

                                            }
                                        }).start();

                                    }
                                })
                                .setNegativeButton(R.string.confirm_delete_no, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();
                                    }
                                })
                                .show();
                    } else {
                        Toast.makeText(getActivity(), "You have no outgoing calls recordings saved", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Exceptions from building or showing the dialog are printed and otherwise
                    // ignored.
                    e.printStackTrace();
                }

            }
        });

        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the host activity also removes this fragment.
                getActivity().finish();
            }
        });

        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean checked) {
                if (checked) {

                    Toast.makeText(getActivity(), "Recording Enabled!", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("service_state", true);
                    editor.putBoolean("silentMode", false);
                    editor.apply();
                } else {
                    // On uncheck, CheckCondations.showDialog receives the switch and preferences
                    // and handles that case; nothing is written here.
                    CheckCondations.showDialog(getActivity(), switchButton, sp);
                }
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Loads outgoing recordings: it empties the list on the main thread, refills it from the
     * database in the background, then shows the list or the no-record text on the main thread.
     */
    public class AsyncCaller extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // While the query runs, search and delete see this empty list rather than the previous
            // rows.
            callInfoModels = new ArrayList<FileInfoGetterSetter>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Reassigns the field on the background thread; onPostExecute runs after this returns
            // and reads the new list.
            callInfoModels = db.GetDataoutgoing();

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // An empty result only hides the ListView; the previous adapter stays attached.
            if (callInfoModels.isEmpty()) {
                listView.setVisibility(View.GONE);
                txtnorecord.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                txtnorecord.setVisibility(View.GONE);

                // The third argument is 0 here, unlike the 1 given to the search adapter.
                outgoing_adapter = new OutgoingCallAdapter(getActivity(), callInfoModels, 0);
                listView.setAdapter(outgoing_adapter);
            }
        }
    }
}
