/*
 * Builds names and paths for recordings under external storage, lists saved recordings, looks up
 * contact names and deletes files. Names have the form d + 14 digits + p + number + ".3gp".
 * listDir2 and getListFiles keep only names matching that pattern, cut the number out of each name
 * for getContactName, and read each length with MediaMetadataRetriever. listFiles creates the root
 * folder and its incomingCalls and outgoingCalls subfolders before listing one of them.
 * getFilePath(String, boolean) creates the same folders and returns a full path for a new name.
 */
package com.cyvidex.record.incoming.outgoing.calls.logicalwork;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.text.format.DateFormat;
import android.util.Log;

import com.cyvidex.record.incoming.outgoing.calls.receiverdb.CallingGetterAetter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetFiles {

    /**
     * Builds a name from the current time and the number with '*', '+' and '-' removed. Example:
     * "+1-555-0100" becomes "15550100", giving "d" + 14 time digits + "p15550100.3gp". A null
     * number throws before anything is created.
     */
    public static String getFilename(String phone, boolean isIncoming) throws Exception    {
        if (phone == null) {
            throw new Exception("Phone number can't be empty");
        }
        String datetime = null;
        try {
            String path = getFilePath();
            // file name format: d<yyyyMMddkkmmss>p<phone>.3gp
            File sampleDir = new File(path, projectConstants.FILE_DIRECTORY);
            // mkdirs also creates any missing parent folders.
            if (!sampleDir.exists() ) {
                sampleDir.mkdirs();
            }
            // The pattern has 14 digit letters (yyyy MM dd kk mm ss), matching the \d{14} that the
            // listing pattern expects.
            datetime = (String) DateFormat.format("yyyyMMddkkmmss", new java.util.Date());

            // Strip '*', '+' and '-' from the phone number
            phone = phone.replaceAll("[\\*\\+-]", "");
            if( phone.length() > 10)
                phone.substring(phone.length() -10, phone.length());

        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception "+phone);
            e.printStackTrace();
        }
        return "d" + datetime+"p"+phone+".3gp";
    }

    /**
     * Creates the root, incomingCalls and outgoingCalls folders on every call, then appends
     * fileName to the subfolder chosen by isIncoming. Example: true with "x.3gp" gives
     * <external>/<FILE_DIRECTORY>/incomingCalls/x.3gp.
     */
    public static String getFilePath(String fileName, boolean isIncoming) throws Exception {
        File sampleDir = null;
        try {
            String path = getFilePath();
            File sampleDirIn = new File(path, projectConstants.FILE_DIRECTORY + "/incomingCalls");
            if (!sampleDirIn.exists()) {
                sampleDirIn.mkdirs();
            }
            File sampleDirout = new File(path, projectConstants.FILE_DIRECTORY + "/outgoingCalls");
            if (!sampleDirout.exists()) {
                sampleDirout.mkdirs();
            }
            sampleDir = new File(path, projectConstants.FILE_DIRECTORY);
            if (!sampleDir.exists()) {
                sampleDir.mkdirs();
            }

        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception " + fileName);
            e.printStackTrace();
        }
        if (isIncoming)
            return sampleDir.getAbsolutePath() + "/incomingCalls/" + fileName;
        else
            return sampleDir.getAbsolutePath() + "/outgoingCalls/" + fileName;
    }

    /**
     * The primary external storage root; every recording path in this class is built under it.
     */
    public static String getFilePath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Removes the recording folder itself along with both call-type subfolders. listFiles and
     * getFilePath recreate them on their next call.
     */
    public static void deleteAllRecords(final Activity activity)
    {
        String path = getFilePath()+"/"+projectConstants.FILE_DIRECTORY;
        File fileOrDirectory=new File(path);
        DeleteRecursive(fileOrDirectory);

    }
    /**
     * Depth-first, so children go before their directory, because File.delete removes a directory
     * only when it is empty.
     */
    static void DeleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                DeleteRecursive(child);

        fileOrDirectory.delete();

    }
    /**
     * Scans every phone row in the contacts provider. Each stored number has '*', '+' and '-'
     * removed and must then equal phoneNumber exactly. The first match's display name is returned;
     * otherwise phoneNumber comes back unchanged. Example: a stored "+1-555-0100" matches
     * "15550100" but not "5550100", and a stored number with spaces or parentheses matches
     * nothing.
     */
    public static String getContactName(String phoneNumber, Context context) {
        final String phoneNumberIn=phoneNumber;
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER
        };

        Cursor cursor = context.getContentResolver().query( uri, projection, null, null, null );
        if( cursor == null )
            return phoneNumber;
        int indexName = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int indexNumber = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
        // An empty result falls back to the number itself, after the cursor is closed.
        if( cursor.getCount() <= 0  || !cursor.moveToFirst() ) {
            cursor.close();
            return phoneNumber;
        }
        do {
            String name   = cursor.getString(indexName);
            String number = cursor.getString(indexNumber);
            // Strip '*', '+' and '-' from the phone number
            number = number.replaceAll("[\\*\\+-]", "");
            if (number.compareTo(phoneNumberIn) == 0) {
                phoneNumber = name;
                break;
            }
        }while(cursor.moveToNext());
        cursor.close();
        return phoneNumber;
    }

    /**
     * Lists one folder without descending into subfolders. In a matching name, index 0 is 'd', 1
     * to 14 are the time digits and 15 is 'p'. So substring(16, length-4) is the number between
     * 'p' and ".3gp", and that is what is looked up. The list ends sorted in reverse of
     * CallingGetterAetter's natural ordering.
     */
    public static List<CallingGetterAetter> listDir2(File dir,Activity activity){
        File[] files = dir.listFiles();
        List<CallingGetterAetter> fileslist=new ArrayList<>();
        for (File file : files) {
            // A name must be 'd', exactly 14 digits, 'p', then only digits or underscores, then
            // ".3gp". Other files are logged and skipped.
            Pattern pattern = Pattern.compile("^d[\\d]{14}p[_\\d]*\\.3gp$");
            Matcher matcher = pattern.matcher(file.getName());
            if (!matcher.matches()) {
                Log.d("AutoCallrecorder: ", String.format("'%s' didn't match the file name pattern", file.getName()));
                continue;
            }
            CallingGetterAetter callingGetterAetter=new CallingGetterAetter(file.getName());
            callingGetterAetter.setUserNameFromContact(getContactName(callingGetterAetter.getCallName().substring(16,callingGetterAetter.getCallName().length()-4),activity));
            MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
            metaRetriever.setDataSource(activity, Uri.fromFile(file));
            // The duration metadata is in milliseconds and is stored as its decimal string.
            long duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            try {
                metaRetriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
            callingGetterAetter.setDuration(String.valueOf(duration));
            fileslist.add(callingGetterAetter);
        }
        Collections.sort(fileslist);
        // To compare in descending manner we use Collections.reverseOrder
        Collections.sort(fileslist, Collections.reverseOrder());
        return fileslist;
    }
    /**
     * Descends into subfolders, so starting at the root collects both incomingCalls and
     * outgoingCalls. Unlike listDir2, it also records each file's path and leaves the list in the
     * order listFiles returns, without sorting.
     */
    public static List<CallingGetterAetter> getListFiles(File parentDir,Activity activity) {
        ArrayList<CallingGetterAetter> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file,activity));
            } else {
                Pattern pattern = Pattern.compile("^d[\\d]{14}p[_\\d]*\\.3gp$");
                Matcher matcher = pattern.matcher(file.getName());
                if (!matcher.matches()) {
                    Log.d("AutoCallrecorder: ", String.format("'%s' didn't match the file name pattern", file.getName()));
                    continue;
                }
                    CallingGetterAetter callingGetterAetter=new CallingGetterAetter(file.getName());
                    callingGetterAetter.setUserNameFromContact(getContactName(callingGetterAetter.getCallName().substring(16,callingGetterAetter.getCallName().length()-4),activity));
                    MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                    metaRetriever.setDataSource(activity, Uri.fromFile(file));
                    long duration = Long.parseLong(metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
                    try {
                        metaRetriever.release();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    callingGetterAetter.setDuration(String.valueOf(duration));
                    callingGetterAetter.setFilePath(file.getPath());
                    inFiles.add(callingGetterAetter);
            }
        }
        return inFiles;
    }

    /**
     * callType 1 selects incomingCalls; any other value selects outgoingCalls.
     */
    public static List<CallingGetterAetter> listFiles(Activity activity, int callType) {
        String path = getFilePath();
        File sampleDir = new File(path, projectConstants.FILE_DIRECTORY);
        if (!sampleDir.exists()) {
            sampleDir.mkdirs();
        }

        File sampleDirin = new File(path+"/"+projectConstants.FILE_DIRECTORY, "incomingCalls");
        if (!sampleDirin.exists()) {
            sampleDirin.mkdirs();
        }
        File sampleDirout = new File(path+"/"+projectConstants.FILE_DIRECTORY, "outgoingCalls");
        if (!sampleDirout.exists()) {
            sampleDirout.mkdirs();
        }
        if(callType==1)
            return listDir2(sampleDirin,activity);
        else
            return listDir2(sampleDirout,activity);
    }

    /**
     * A null name returns at once, and a file that does not exist is passed over.
     */
    public static void deleteFile(String filename) {
        if( filename == null)
            return;
        Log.d("AutoCallrecorder: ", "FileHelper deleteFile "+filename);
        try {
            File f = new File(filename);
            if(f.exists()) {
                f.delete();
            }
        } catch (Exception e) {
            Log.e("AutoCallrecorder: ", "Exception");
            e.printStackTrace();
        }
    }
}
