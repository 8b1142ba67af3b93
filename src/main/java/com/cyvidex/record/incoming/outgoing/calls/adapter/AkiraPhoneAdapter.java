/*
 * Shows contacts as checkable rows with a name, a number and an initial, and narrows them by a
 * search string. Each row's checkbox writes its state back to the item that row shows and then
 * calls checkSelected on the hosting activity. filter rebuilds the shown list from the snapshot
 * taken in the constructor. getContactsDetails separately fetches a contact's photo, or a default
 * bitmap.
 */
package com.cyvidex.record.incoming.outgoing.calls.adapter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyvidex.record.incoming.outgoing.calls.R;
import com.cyvidex.record.incoming.outgoing.calls.activities.SelectOptionACtivity;
import com.cyvidex.record.incoming.outgoing.calls.receiverdb.NumberGetterSetter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Checkable contact list with text search. shownNumbers is the shown list, which filter
 * mutates in place, and allNumbers is a snapshot of every item taken at construction.
 */
public class AkiraPhoneAdapter extends ArrayAdapter<NumberGetterSetter> {

    private List<NumberGetterSetter> shownNumbers = null;
    private ArrayList<NumberGetterSetter> allNumbers;
    Context context;

    /**
     * Sets neither context nor shownNumbers, so getCount and getView work only after the other
     * constructor.
     */
    public AkiraPhoneAdapter(Context context, int resource) {
        super(context, resource);

    }
    /**
     * The caller's list is kept by reference, so filter clears and refills that same list. super
     * gets no items, which is why getCount and getItemId read shownNumbers.
     */
    public AkiraPhoneAdapter(Context context, ArrayList<NumberGetterSetter> shownNumbers) {

        super(context, R.layout.phone_items);
        this.context=context;
        this.shownNumbers = shownNumbers;
        allNumbers = new ArrayList<NumberGetterSetter>();
        allNumbers.addAll(shownNumbers);
    }

    @Override
    public int getCount() {
        return shownNumbers.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, so the same contact gets a different id after filtering.
        return position;
    }

    @Override
    public  View getView(final int position, View convertView, @NonNull ViewGroup parent) {

        final ViewHolder viewHolder;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      final   NumberGetterSetter listitem = shownNumbers.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = inflater.inflate(R.layout.phone_items, parent, false);
            viewHolder.txtname = convertView.findViewById(R.id.name);
            viewHolder.txtphone = convertView.findViewById(R.id.phone_no);
            viewHolder.checkbox = convertView.findViewById(R.id.checkbox);
            viewHolder.firstalphabet = convertView.findViewById(R.id.circleView);
            viewHolder.img=convertView.findViewById(R.id.img_TestContact);

            // The listener is attached once per inflated view and reads the row index from the
            // checkbox tag when it fires, so a recycled view updates the item it shows now.
            // context must be a SelectOptionACtivity, or the cast throws ClassCastException.
            viewHolder.checkbox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    int row = (Integer) buttonView.getTag();
                    shownNumbers.get(row).setChecked(buttonView.isChecked());
                    ((SelectOptionACtivity) context).checkSelected();
                }
            });
            convertView.setTag(viewHolder);
            convertView.setTag(R.id.checkbox, viewHolder.checkbox);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.txtname.setText(listitem.getName());
        viewHolder.txtphone.setText(listitem.getPhone_number());
        // The tag is set before setChecked. setChecked fires the listener when the state changes,
        // and with the new tag in place it writes this row's own value back instead of changing
        // the row the view showed before.
        viewHolder.checkbox.setTag(position);
        viewHolder.checkbox.setChecked(shownNumbers.get(position).isChecked());
        // A name starting with '0' or '+' gets "#". An empty or null name throws; the catch
        // swallows it and leaves the initial from any earlier bind.
        try {
            String subStr = listitem.getName().substring(0, 1);
            if (subStr.equals("0") || subStr.equals("+")) {
                viewHolder.firstalphabet.setText("#");

            } else {
                viewHolder.firstalphabet.setText(listitem.getName().substring(0, 1));

            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return convertView;
    }

    /**
     * The query is lowercased and matched against lowercased names, while phone numbers are
     * matched as typed. For example "55" keeps every contact whose number contains 55. An empty
     * query restores every item from the snapshot.
     */
    public void filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        shownNumbers.clear();
        if (charText.length() == 0) {
            shownNumbers.addAll(allNumbers);
        } else {
            for (NumberGetterSetter number :allNumbers) {
                if (number.getName().toLowerCase(Locale.getDefault()).contains(charText)||number.getPhone_number().contains(charText)) {
                    shownNumbers.add(number);
                }
            }
        }
        notifyDataSetChanged();
    }

    static class ViewHolder {
        private TextView txtname;
        private TextView txtphone;
        private TextView firstalphabet;
        private CheckBox checkbox;
        ImageView img;

    }


    /**
     * Starts from a bitmap decoded from the lb_shape drawable and queries the phone lookup with
     * every column. Each row's PHOTO_URI, when set, is loaded through MediaStore; a load failure
     * keeps the previous bitmap.
     */
    public Bitmap getContactsDetails(String phoneNumber) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.lb_shape);

        ContentResolver contentResolver = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = contentResolver.query(uri, null, null, null, null);
        // Every row with a photo replaces the bitmap chosen before it.
        while (cursor.moveToNext()) {

            String imageUri = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.PHOTO_URI));
            if (imageUri != null) {
                try {
                    bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), Uri.parse(imageUri));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        cursor.close();

        return bitmap;
    }
}
