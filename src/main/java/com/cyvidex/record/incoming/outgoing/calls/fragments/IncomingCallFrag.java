/*
 * Lists incoming call recordings read from the database helper, filters them with a search box,
 * and builds an action-bar view that switches recording on or off and deletes every recording.
 * AsyncCaller fetches rows into callInfoModels off the main thread, then shows either the list or
 * the no-record text. The search watcher copies matching rows from that same list into tempList
 * and rebinds the ListView. Deleting removes the files on a worker thread and then empties
 * callInfoModels on the main thread. The switch shares its state with other code through the
 * "service_state" key in the "Call_Recording" preferences.
 */
package com.cyvidex.record.incoming.outgoing.calls.fragments;

import android.app.ActivityManager;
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
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.adapter.AdapterincomingOne;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.CheckCondations;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.AkiraSqlHelper;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.FileInfoGetterSetter;
import com.suke.widget.SwitchButton;

import java.io.File;
import java.util.ArrayList;

public class IncomingCallFrag extends Fragment {

    public ListView listView;
    TextView txtnorecord;
    AdapterincomingOne incoming_adapter;
    /**
     * Rows from the latest load, replaced on each AsyncCaller run; the search filter and the
     * delete action both read it, so both act on whatever the last load returned.
     */
    private ArrayList<FileInfoGetterSetter> callInfoModels;
    AkiraSqlHelper db;
    EditText btSearch;
    SharedPreferences.Editor editor;
    SharedPreferences sp;
    /**
     * Search results, recreated before every text change and bound to the ListView in place of
     * callInfoModels while a query is applied.
     */
    ArrayList<FileInfoGetterSetter> tempList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the toggle, delete and
        // navigation controls are never built.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.content_incoming_callsfragment, container, false);

        listView = view.findViewById(R.id.mylistincoming);
        txtnorecord = view.findViewById(R.id.txtnorecord);
        btSearch = view.findViewById(R.id.btSearch);

        // Created here because doInBackground reads db, and onResume starts AsyncCaller only after
        // onCreateView has run.
        db = new AkiraSqlHelper(getActivity());
        callInfoModels = new ArrayList<FileInfoGetterSetter>();

        // The switch reads and writes "service_state" and "silentMode" through these preferences,
        // and CheckCondations.showDialog receives the same object.
        sp = getActivity().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor = sp.edit();


        btSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                // A fresh list before each edit stops results from the previous query piling up,
                // since onTextChanged only appends.
                tempList = new ArrayList<>();

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Matching is a case-insensitive substring test on contact or file name; for
                // example, query "Ann" becomes "ann" and matches contact "Anna". An empty query
                // matches every row, because every string contains the empty string.
                String query = s.toString().toLowerCase();

                for (FileInfoGetterSetter item : callInfoModels) {

                    if (item.getmContact().toLowerCase().contains(query) || item.getmFileName().toLowerCase().contains(query)) {
                        tempList.add(item);
                    }

                }

                // A new adapter per keystroke makes the ListView show exactly tempList, and
                // incoming_adapter now refers to this filtered adapter rather than the one over
                // callInfoModels.
                incoming_adapter = new AdapterincomingOne(getActivity(), tempList, 1);
                listView.setAdapter(incoming_adapter);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        return view;
    }

    @Override
    public void onResume() {
        // Reloads on every resume, so recordings saved while the fragment was hidden appear;
        // listView, txtnorecord and db are already set by onCreateView at this point.
        new AsyncCaller().execute();
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Starts another load besides the one in onResume; each run replaces callInfoModels and
        // the adapter, so whichever finishes last decides what is shown.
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

        final SwitchButton switchButton = item.getActionView().findViewById(R.id.switch_button);
        final ImageView navImage = item.getActionView().findViewById(R.id.image_nav);
        final ImageView removeImage = item.getActionView().findViewById(R.id.remove_t);

        // The saved state is applied before the change listener is attached below, so restoring it
        // neither writes preferences nor opens the dialog.
        switchButton.setChecked(sp.getBoolean("service_state", false));

        removeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {

                    // Tests the full loaded list, not the search results, so the dialog appears
                    // whenever any incoming recording was loaded, even if the current filter shows
                    // none.
                    if (callInfoModels.size() > 0) {

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_wlist_title)
                                .setMessage("Are you sure want to delete all incoming call recordings ?")
                                .setPositiveButton(R.string.confirm_delete_yes, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.cancel();
                                        // File deletion runs on a plain worker thread to keep disk
                                        // work off the main thread; view updates are posted back
                                        // to the main looper because views may only be touched
                                        // there.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                deleteAllFiles(callInfoModels);

                                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The list is emptied here, on the main thread,
                                                        // where the ListView reads it. This reflects the
                                                        // clear only while the adapter still wraps
                                                        // callInfoModels, which is the list set in
                                                        // onPostExecute.
                                                        callInfoModels.clear();
                                                        incoming_adapter.notifyDataSetChanged();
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
                        Toast.makeText(getActivity(), "You have no incoming call recording saved.", Toast.LENGTH_SHORT).show();
                    }

                } catch (Exception e) {
                    // Any exception raised while building or showing the dialog is only printed,
                    // and the click then does nothing.
                    e.printStackTrace();
                }

            }
        });
        navImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Finishing the host activity also tears down this fragment.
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
                   // Unchecking writes no preferences here; CheckCondations.showDialog receives
                   // the switch and the preferences and handles that case.
                   CheckCondations.showDialog(getActivity(), switchButton, sp);
                }
            }
        });

        super.onCreateOptionsMenu(menu, inflater);
    }


    /**
     * Returns true at the first running service whose fully qualified class name equals
     * serviceClass's, and false if none matches; Integer.MAX_VALUE asks ActivityManager for all
     * running services.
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
     * Loads incoming recordings in three steps: it empties the list on the main thread, fills it
     * from the database in the background, then picks list or empty text and binds a new adapter
     * back on the main thread.
     */
    public class AsyncCaller extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            // Until doInBackground finishes, search and delete see this empty list instead of the
            // previous rows.
            callInfoModels = new ArrayList<FileInfoGetterSetter>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and reassigns the field rather than filling it, so
            // onPostExecute reads the list the database helper returned.
            callInfoModels = db.GetDataIncoming();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // With no rows, the existing adapter is left attached but hidden, and the no-record
            // text is shown.
            if (callInfoModels.isEmpty()) {
                listView.setVisibility(View.GONE);
                txtnorecord.setVisibility(View.VISIBLE);
            } else {
                listView.setVisibility(View.VISIBLE);
                txtnorecord.setVisibility(View.GONE);

                // The third argument is 1 here, the same value the search adapter receives.
                incoming_adapter = new AdapterincomingOne(getActivity(), callInfoModels, 1);
                listView.setAdapter(incoming_adapter);
            }
        }


    }

    /**
     * This removes each recording file that still exists. Paths whose files are already gone are
     * skipped. The caller empties callInfoModels on the main thread.
     */
    private void deleteAllFiles(ArrayList<FileInfoGetterSetter> list) {

        for (FileInfoGetterSetter fileInfoGetterSetter : list) {
            File Krc_files = new File(fileInfoGetterSetter.getmFilePath());
            if (Krc_files.exists()) {
                // The boolean returned by delete is not read, and the caller clears the list
                // afterwards either way.
                Krc_files.getAbsoluteFile().delete();
            }
        }
    }


}
