package com.cyvidex.record.incoming.outgoing.calls.activities;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.adapter.AkiraPhoneAdapter;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.NumberGetterSetter;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Picks numbers for the whitelist from the contacts, the call log or the SMS inbox (the "key"
 * extra: "contact", "callLog" or "messages"), one row per number. Save appends the ticked rows.
 */
public class SelectOptionACtivity extends AppCompatActivity {
    private final ArrayList<NumberGetterSetter> numbers = new ArrayList<>();
    private final ArrayList<NumberGetterSetter> allNumbers = new ArrayList<>();
    AkiraPhoneAdapter adapter;
    View save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_option);
        String key = getIntent().getStringExtra("key");
        if ("callLog".equals(key)) {
            load(CallLog.Calls.CONTENT_URI, CallLog.Calls.CACHED_NAME, CallLog.Calls.NUMBER);
        } else if ("messages".equals(key)) {
            load(Telephony.Sms.Inbox.CONTENT_URI, null, Telephony.Sms.ADDRESS);
        } else {
            load(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER);
        }
        allNumbers.addAll(numbers);
        adapter = new AkiraPhoneAdapter(this, numbers);
        ((ListView) findViewById(R.id.numberList)).setAdapter(adapter);
        ((EditText) findViewById(R.id.searchNumber)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adapter.filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        save = findViewById(R.id.saveSelected);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSelected();
            }
        });
        checkSelected();
    }

    /** Reads one row per number; a row without a name is named by its number. */
    private void load(Uri uri, String nameColumn, String numberColumn) {
        String[] projection = nameColumn == null ? new String[]{numberColumn} : new String[]{numberColumn, nameColumn};
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            return;
        }
        Set<String> seen = new HashSet<>();
        while (cursor.moveToNext()) {
            String number = cursor.getString(0);
            String name = nameColumn == null ? null : cursor.getString(1);
            if (number != null && seen.add(number)) {
                numbers.add(new NumberGetterSetter(name == null || name.isEmpty() ? number : name, number));
            }
        }
        cursor.close();
    }

    /** Shows the save control only while a row is ticked. */
    public void checkSelected() {
        boolean any = false;
        for (NumberGetterSetter number : allNumbers) {
            any |= number.isChecked();
        }
        save.setVisibility(any ? View.VISIBLE : View.GONE);
    }

    private void saveSelected() {
        SharedPreferences prefs = getSharedPreferences("Call_Recording", MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        int size = prefs.getInt("size", 0);
        for (NumberGetterSetter number : allNumbers) {
            if (number.isChecked()) {
                size++;
                editor.putString("val" + size, number.getName() + "," + number.getPhone_number());
            }
        }
        editor.putInt("size", size).apply();
        finish();
    }
}
