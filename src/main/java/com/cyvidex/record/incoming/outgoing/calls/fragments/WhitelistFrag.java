/*
 * Shows and edits a whitelist of name and number entries kept in the "Call_Recording" shared
 * preferences, stored as a count under "size" plus strings under "val1" to "valN". An AsyncCall
 * reads those entries off the UI thread whenever the fragment resumes or its menu is built.
 * getRowItems then turns them into rows, adding placement rows when a network is connected, and
 * AdapterListW displays them. The floating button opens a chooser. Contacts, call log and messages
 * hand off to SelectOptionACtivity with a "key" extra, while manual entry appends one stored entry
 * and reloads. The menu's action view holds a recording switch stored as "service_state", a
 * clear-all control, a privacy link and a control that finishes the activity.
 */
package com.cyvidex.record.incoming.outgoing.calls.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.activities.SelectOptionACtivity;
import com.cyvidex.record.incoming.outgoing.calls.ads.AdPlacement;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.CheckCondations;
import com.cyvidex.record.incoming.outgoing.calls.logicalwork.SimpleCustomTemplateAdPlacement;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.NumberGetterSetter;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WhitelistFrag extends Fragment {

    FloatingActionButton add_contacts;
    /**
     * Assigned each time dialogSet builds the source chooser; clearAll and the Next handler read
     * them, so they are only meaningful after that dialog has been shown at least once.
     */
    CheckBox add_from_contacts, add_from_callLog, add_from_messages, manually_add;
    ImageView lbNext;
    /**
     * Holds whichever dialog was shown last, either the chooser from dialogSet or the form from
     * addManually. The close, cancel and save handlers all dismiss through this field.
     */
    Dialog alertdialog;
    /**
     * Both point at the "Call_Recording" preferences, which hold the whitelist as "size" plus
     * "val1" to "valN", along with the "service_state" and "silentMode" flags.
     */
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    /**
     * Entries from the last finished load. onPreExecute swaps in an empty list and onPostExecute
     * replaces it with the loaded one, so while a load runs this list is empty.
     */
    private ArrayList<NumberGetterSetter> numbers;
    /**
     * Rebuilt by onPostExecute after each non-empty load; the clear-all handler refreshes it.
     */
    AdapterListW adapter;
    TextView norectext;
    ListView phone_no_list;
    /**
     * Root layout from onCreateView; initialize finds its children in it, and the row click
     * handler animates it.
     */
    View view;

    /**
     * The framework recreates fragments through this public no-argument constructor, so all state
     * comes from preferences and lifecycle calls, not from constructor arguments.
     */
    public WhitelistFrag() {
        // Required empty public constructor
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu is not called, so the switch, privacy, navigation and
        // clear-all controls would not appear.
        setHasOptionsMenu(true);

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is inflated unattached because the framework adds it to container itself.
        // initialize must run before actions, since actions wires the button that initialize looks
        // up.
        view = inflater.inflate(R.layout.content_whitelist_fragment, container, false);
        initialize();
        actions();
        return view;
    }

    private void initialize() {
        prefs = getActivity().getSharedPreferences("Call_Recording", Context.MODE_PRIVATE);
        editor = prefs.edit();
        phone_no_list = view.findViewById(R.id.phone_no_list1);
        add_contacts = view.findViewById(R.id.add_contacts);
        norectext = view.findViewById(R.id.txtnorecord);
    }

    private void actions() {
        add_contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSet();
            }
        });
    }

    /**
     * Unchecks all four source boxes; it must only run after dialogSet has assigned them.
     */
    private void clearAll() {
        add_from_contacts.setChecked(false);
        add_from_callLog.setChecked(false);
        add_from_messages.setChecked(false);
        manually_add.setChecked(false);
    }

    /**
     * Builds the adapter's rows from numbers in stored order; a null numbers list yields an empty
     * result.
     */
    private List<Object> getRowItems() {
        List<Object> rowItems = new ArrayList<Object>();
        if (numbers != null) {
            for (int i = 0; i < numbers.size(); i++) {

                // When isOnline() reports an active connection, an extra placement row is added near
                // these entry indexes, before the entry itself. When offline, the result holds
                // only the entries, in stored order.
                switch (i) {
                    // Trace while online: at i = 6 the result holds entries 0 to 5, so the
                    // placement goes to index 6 and entry 6 follows at index 7. At i = 14 it
                    // already holds 15 rows, so inserting at index 14 shifts entry 13 back one
                    // place and the placement sits just before it. isOnline is asked again for
                    // each case.
                    case 6:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), true));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 14:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), false));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 21:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), true));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 28:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), false));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 35:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), true));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 42:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), false));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 49:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), true));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 56:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), false));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    case 63:
                        if (isOnline()) {
                            rowItems.add(i, new SimpleCustomTemplateAdPlacement(getActivity(), false));
                        }
                        rowItems.add(numbers.get(i));
                        break;
                    default:
                        rowItems.add(numbers.get(i));
                }
            }
        }

        return rowItems;
    }

    /**
     * Builds a fresh chooser on every tap and reassigns the four checkbox fields to it, so the
     * handlers below always read the boxes of the dialog now on screen.
     */
    private void dialogSet() {
        alertdialog = new Dialog(getActivity(), R.style.CustomDialog);
        alertdialog.setContentView(R.layout.whitelist_dialog);
        add_from_contacts = alertdialog.findViewById(R.id.add_from_contacts);
        add_from_callLog = alertdialog.findViewById(R.id.add_from_callLog);
        add_from_messages = alertdialog.findViewById(R.id.add_from_messages);
        manually_add = alertdialog.findViewById(R.id.manually_add);
        lbNext = alertdialog.findViewById(R.id.next_dialogue);
        final ImageView btclose = alertdialog.findViewById(R.id.bt_close_btn);
        // Checking any box clears all four and then rechecks the tapped one, so at most one stays
        // checked. Unchecking does nothing, so it is possible for none to be checked.
        add_from_contacts.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    clearAll();
                    add_from_contacts.setChecked(true);
                }
            }
        });
        add_from_callLog.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    clearAll();
                    add_from_callLog.setChecked(true);
                }
            }
        });
        add_from_messages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    clearAll();
                    add_from_messages.setChecked(true);
                }
            }
        });
        manually_add.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    clearAll();
                    manually_add.setChecked(true);
                }
            }
        });
        btclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertdialog.dismiss();
            }
        });
        alertdialog.show();
        lbNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each branch needs exactly one box checked; with none checked no branch matches
                // and the dialog stays open. The "key" extra ("contact", "callLog" or "messages")
                // tells SelectOptionACtivity which source to offer.
                if (add_from_contacts.isChecked() && !add_from_callLog.isChecked() && !add_from_messages.isChecked() && !manually_add.isChecked()) {
                    alertdialog.dismiss();
                    Intent intent = new Intent(getContext(), SelectOptionACtivity.class);
                    intent.putExtra("key", "contact");
                    getActivity().startActivity(intent);
                } else if (add_from_callLog.isChecked() && !add_from_messages.isChecked() && !manually_add.isChecked() && !add_from_contacts.isChecked()) {
                    alertdialog.dismiss();
                    Intent intent = new Intent(getContext(), SelectOptionACtivity.class);
                    intent.putExtra("key", "callLog");
                    getActivity().startActivity(intent);
                } else if (add_from_messages.isChecked() && !add_from_callLog.isChecked() && !manually_add.isChecked() && !add_from_contacts.isChecked()) {
                    alertdialog.dismiss();
                    Intent intent = new Intent(getContext(), SelectOptionACtivity.class);
                    intent.putExtra("key", "messages");
                    getActivity().startActivity(intent);
                } else if (manually_add.isChecked() && !add_from_messages.isChecked() && !add_from_callLog.isChecked() && !add_from_contacts.isChecked()) {
                    // Manual entry stays inside this fragment: the chooser closes and addManually
                    // opens its own form.
                    alertdialog.dismiss();
                    addManually();
                }
            }
        });
    }

    /**
     * Starts a whitelist load and then builds the menu. Every control below lives in the action
     * view of the single toggle item, inflated with the activity's menu inflater.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Together with onResume this can start two loads at once. Each AsyncCall keeps its own
        // list, and whichever finishes last sets numbers and the adapter.
        new AsyncCall().execute();

        getActivity().getMenuInflater().inflate(R.menu.home_menu, menu);
        MenuItem toggle = menu.findItem(R.id.switchId);
        toggle.setActionView(R.layout.toggle_layout);

        View privacy = toggle.getActionView().findViewById(R.id.privacy);
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CheckCondations.privacyDialog(getActivity());
            }
        });
        final SwitchButton switchButton = toggle.getActionView().findViewById(R.id.switch_button);
        // The switch is set from the stored flag, off when unset, before its listener is attached
        // below. This initial state therefore neither shows a toast nor writes preferences.
        switchButton.setChecked(prefs.getBoolean("service_state", false));
        ImageView imageNav = toggle.getActionView().findViewById(R.id.image_nav);
        ImageView delete_whitelist = toggle.getActionView().findViewById(R.id.remove_t);
        delete_whitelist.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {
                    // numbers is the last loaded list. When it is empty, including during a load
                    // after onPreExecute has swapped in a new list, only the toast is shown.
                    if (numbers.size() > 0) {
                        new android.app.AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_wlist_title)
                                .setMessage(R.string.confirm_clear_wlist)
                                .setPositiveButton(R.string.confirm_delete_yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                // Only the count is reset and the "val" keys stay
                                                // stored. Loads read keys 1 to "size" only, so with
                                                // 0 none are read, and the next manual entry
                                                // overwrites "val1".
                                                editor.putInt("size", 0);
                                                editor.apply();
                                                numbers.clear();
                                                phone_no_list.setVisibility(View.GONE);
                                                norectext.setVisibility(View.VISIBLE);
                                                adapter.notifyDataSetChanged(); // refresh list view
                                            }
                                        })
                                .setNegativeButton(R.string.confirm_delete_no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.cancel();
                                            }
                                        }).show();
                    } else
                        Toast.makeText(getActivity(), "You have no whitelisted contacts", Toast.LENGTH_SHORT).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Closes the host activity rather than navigating inside it.
        imageNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        switchButton.setOnCheckedChangeListener(new SwitchButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(SwitchButton view, boolean isChecked) {


                // Turning the switch on sets "service_state" to true and "silentMode" to false in
                // one apply. Turning it off is handed entirely to CheckCondations.showDialog,
                // which receives the switch and the preferences; nothing is written here in that
                // case.
                if (isChecked) {
                    Toast.makeText(getActivity(), "Recording Enabled!", Toast.LENGTH_SHORT).show();
                    editor.putBoolean("service_state", true);
                    editor.putBoolean("silentMode", false);
                    editor.apply();
                } else {
                    CheckCondations.showDialog(getActivity(), switchButton, prefs);
                }

            }
        });


        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // Every return to the fragment reloads from preferences, so changes to the stored
        // whitelist made while it was hidden show up when it comes back.
        new AsyncCall().execute();
        super.onResume();
    }

    /**
     * Shows a name and number form. Saving appends one entry after the stored ones and reloads the
     * list.
     */
    void addManually() {
        final android.support.v7.app.AlertDialog.Builder newDialog = new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.CustomDialog);
        LayoutInflater factory = getActivity().getLayoutInflater();
        View myView = factory.inflate(R.layout.add_contatcs_manually, null);
        newDialog.setView(myView);
        final EditText edtnumber = myView.findViewById(R.id.edtnumber);
        final EditText edtname = myView.findViewById(R.id.edtname);
        Button cancel = myView.findViewById(R.id.btncancel);
        Button save = myView.findViewById(R.id.btnsave);
        // show returns the dialog, which is kept in alertdialog so the cancel and save buttons can
        // close it; those buttons belong to the custom view, not the builder.
        alertdialog = newDialog.show();
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertdialog.dismiss();

            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both fields must be non-empty. Whitespace alone passes, as the text is not
                // trimmed.
                if (edtname.getText().toString().length() > 0 && edtnumber.getText().toString().length() > 0) {
                    // Example: with "size" 3 the entry goes under "val4" and "size" becomes 4, and
                    // the toast shows the entry followed by 4.
                    int k = prefs.getInt("size", 0) + 1;
                    // Each entry is stored as "name,number" and read back by splitting at the last
                    // comma, so a name may hold commas.
                    editor.putString("val" + k, edtname.getText().toString() + "," + edtnumber.getText().toString());
                    Toast.makeText(getActivity(), edtname.getText().toString() + "," + edtnumber.getText().toString() + "   " + k, Toast.LENGTH_SHORT).show();
                    editor.putInt("size", k);
                    editor.apply();
                    alertdialog.dismiss();
                    // Clearing numbers and calling onResume directly starts a new AsyncCall, which
                    // reloads every entry, including the new one, and rebuilds the adapter.
                    numbers.clear();
                    onResume();
                } else
                    Toast.makeText(getActivity(), "Please fill the box", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
            if (activeNetwork.isConnected())
                return true;
            else return false;
        }
        else
            return false;
    }

    /**
     * Loads the stored whitelist off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, so numbers and the views are only changed there.
     */
    private class AsyncCall extends AsyncTask<Void, Void, Void>
    {
        // Each load fills a list of its own, so two loads running together never share one.
        private final ArrayList<NumberGetterSetter> loaded = new ArrayList<>();

        @Override
        protected void onPreExecute()
        {
            // The list is replaced on the UI thread before the background load starts, and
            // onPostExecute hands it the loaded entries.
            numbers = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            try
            {
                // Keys are numbered from 1, so a "size" of 0 or an unset "size" reads nothing and
                // yields an empty list.
                int listSize = prefs.getInt("size", 0);
                loaded.clear();
                int i;
                for (i = 1; i <= listSize; i++) {
                    // A missing key returns the empty default, which has no comma either, so it
                    // ends the loop in the way described below.
                    String details = prefs.getString("val" + i, "");
                    // The split is at the last comma, as a name may hold commas. An entry with no
                    // comma gives a one-element array, so reading index 1 throws.
                    // The catch below then ends the loop, and entries read before it stay in the
                    // list.
                    String arr_detail[] = details.split(",(?=[^,]*$)");
                    Log.d("detail", details);
                    // Example: "Ann, Lee,555" splits into "Ann, Lee" and "555", the two values
                    // passed here.
                    loaded.add(new NumberGetterSetter(arr_detail[0], arr_detail[1]));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result)
        {
            super.onPostExecute(result);
            // numbers takes the loaded list. On empty, any earlier adapter stays attached, but the
            // list is hidden behind the no-records text.
            numbers = loaded;
            if (numbers.isEmpty()) {
                phone_no_list.setVisibility(View.GONE);
                norectext.setVisibility(View.VISIBLE);
            } else {
                phone_no_list.setVisibility(View.VISIBLE);
                norectext.setVisibility(View.GONE);

                // A new adapter is built from getRowItems on each load, so whether placement rows
                // appear is decided afresh from the current connection.
                adapter = new AdapterListW(getActivity(), R.layout.whitelist_contatcs, getRowItems());
                phone_no_list.setAdapter(adapter);
            }
        }
    }

    /**
     * Renders a mixed list of whitelist entries and placement rows. Each distinct item class gets
     * its own view type, so a recycled view only comes back to a row of the same class.
     */
    public class AdapterListW extends ArrayAdapter<Object> {
        Activity context;
        ArrayList<NumberGetterSetter> models;
        List<Object> objectList;
        private final Map<Class<?>, Integer> viewTypes;

        public AdapterListW(Activity context, int textViewResourceId, List<Object> objects) {
            super(context, textViewResourceId, objects);

            // one view type per distinct item class
            Map<Class<?>, Integer> types = new HashMap<Class<?>, Integer>();
            int count = 0;
            for(Object obj : objects) {
                if (!types.containsKey(obj.getClass())) {
                    types.put(obj.getClass(), count);
                    count++;
                }
            }
            // ArrayAdapter keeps the list handed to super, and objectList refers to that same
            // list. Removing from it in the row handler therefore changes what getItem and
            // getCount see.
            this.objectList = objects;
            viewTypes = Collections.unmodifiableMap(types);

            this.context = context;
        }

        @Override
        public int getItemViewType(int position) {
            // The map only holds classes seen at construction, so each row's class must be one of
            // those.
            Class<?> objectClass = getItem(position).getClass();
            return viewTypes.get(objectClass);
        }

        @Override
        public int getViewTypeCount() {
            return viewTypes.size();
        }

        @Override
        public int getCount() {
            return objectList.size();
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final Object item = getItem(position);
            if (item instanceof NumberGetterSetter) {
                Log.d("getView", "getView: "+position);

                final NumberGetterSetter model = (NumberGetterSetter) item;
                final ViewHolder holder;
                View rowView;
                // ListView only hands back views of the same view type, so a non-null convertView
                // here came from an entry row and carries a ViewHolder tag.
                if (convertView == null) {
                    holder = new ViewHolder();
                    rowView = inflater.inflate(R.layout.whitelist_contatcs, parent, false);
                    holder.txtname = rowView.findViewById(R.id.name);
                    holder.txtphone = rowView.findViewById(R.id.phone_no);
                    holder.firstalphabet = rowView.findViewById(R.id.circleView);
                    holder.rl = rowView.findViewById(R.id.rlWhite);
                    holder.img = rowView.findViewById(R.id.img_Test);
                    rowView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    rowView = convertView;
                }
                try {
                    holder.txtname.setText(model.getName());
                    holder.txtphone.setText(model.getPhone_number());
                    // Names starting with "0" or "+" show "#" instead of their first character. An
                    // empty name makes substring throw; name and number are already set by then,
                    // and the catch leaves the initial's text as it was.
                    String alphabet = model.getName().substring(0, 1);
                    if (alphabet.equals("0") || alphabet.equals("+"))
                        holder.firstalphabet.setText("#");
                    else
                        holder.firstalphabet.setText(alphabet);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A new listener is set on each bind and replaces the old one, so a recycled row
                // always removes the entry it now shows.
                holder.rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);
                        fadeIn.setDuration(2000);
                       // This animates the fragment's root view, not the tapped row, fading it
                       // from 30% to full opacity over 2000 ms.
                       view.startAnimation(fadeIn);

                        new AlertDialog.Builder(getActivity())
                                .setTitle(R.string.confirm_wlist_title)
                                .setMessage("Are you sure you want to remove this from White list ?")
                                .setPositiveButton(R.string.confirm_delete_yes,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {

                                                // The row is removed from the adapter's list. The
                                                // remaining entries, skipping placement rows, are
                                                // then collected in display order to rewrite the
                                                // stored copy.
                                                objectList.remove(item);
                                                models = new ArrayList<>();
                                                for (Object o :
                                                        objectList) {
                                                    if (o instanceof NumberGetterSetter) {
                                                        models.add((NumberGetterSetter) o);
                                                    }
                                                }
                                                int i;
                                                // stored entries are numbered from 1
                                                for (i = 0; i <= models.size() - 1; i++) {
                                                    // Example: removing the second of three entries
                                                    // rewrites "val1" and "val2" from the two that are
                                                    // left and sets "size" to 2. "val3" stays stored,
                                                    // but it is past "size", so loads skip it.
                                                    editor.putString("val" + (i + 1), models.get(i).getName() + "," + models.get(i).getPhone_number());
                                                }
                                                editor.putInt("size", models.size());
                                                // commit writes synchronously on the UI thread, so
                                                // the rewritten entries are stored before the list
                                                // refreshes.
                                                editor.commit();
                                                notifyDataSetChanged(); // refresh list view
                                            }
                                        })
                                .setNegativeButton(R.string.confirm_delete_no,
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialog,
                                                    int whichButton) {
                                                dialog.cancel();
                                            }
                                        }).show();
                    }
                });
                return rowView;
            } else if (item instanceof AdPlacement) {
                Log.i("getView", "getView: " + position);
                AdPlacement adPlacement = (AdPlacement)item;

                // Placement rows build their own view, given whatever recycled view the list
                // offers for their type.
                return adPlacement.getView(convertView, parent, false);
            } else {
                // Any other item class is rejected, with its class name in the message.
                throw new IllegalArgumentException(String.format(
                        "Adapter can't handle getView() for list " + "item of type %s",
                        item.getClass().getName()));
            }
        }

        /**
         * Caches a row's child views in its tag, so rebinding a recycled row skips the
         * findViewById lookups.
         */
        public class ViewHolder {
            public TextView txtname, txtphone, firstalphabet;
            public CardView rl;
            public ImageView img;
        }
    }
}
