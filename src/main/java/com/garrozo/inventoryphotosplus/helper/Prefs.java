/*
 * Reads and writes the app's settings through one SharedPreferences handle, with each getter
 * naming its key and the default used when that key was never stored. Setters store with apply(),
 * which updates the in-memory values at once and writes to disk in the background, so a get right
 * after a set already sees the new value. The view helpers at the end read the same keys each time
 * they run, and some of them attach listeners that write back to those keys. This keeps a switch,
 * a keyboard button and the name fields in step with what the settings screens saved.
 */
package com.garrozo.inventoryphotosplus.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;

import androidx.preference.PreferenceManager;

import com.garrozo.inventoryphotosplus.R;
import com.google.android.material.textfield.TextInputLayout;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings and last used values, kept in the default SharedPreferences under the keys
 * the settings screens (res/xml/*_preferences.xml) use.
 */
public class Prefs {

    /**
     * The context passed in. It is used for resources, the package manager and the separator
     * helper in fileNameRows, never for preference access.
     */
    private final Context c;
    private final SharedPreferences sp;

    public Prefs(Context context) {
        c = context;
        // The default SharedPreferences is the file androidx preference screens write, so keys
        // stored there are read here under the same names.
        sp = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //region Values of the fields
    public String getFile_filename() { return sp.getString("file_filename", ""); }
    public void setFile_filename(String v) { sp.edit().putString("file_filename", v).apply(); }

    public String getFile_barcode() { return sp.getString("file_barcode", ""); }
    public void setFile_barcode(String v) { sp.edit().putString("file_barcode", v).apply(); }

    public String getFile_num() { return sp.getString("file_num", ""); }
    public void setFile_num(String v) { sp.edit().putString("file_num", v).apply(); }

    public String getFolderSelected() { return sp.getString("folderSelected", ""); }
    public void setFolderSelected(String v) { sp.edit().putString("folderSelected", v).apply(); }

    public String getFolderSelectedTemp() { return sp.getString("folderSelectedTemp", ""); }
    public void setFolderSelectedTemp(String v) { sp.edit().putString("folderSelectedTemp", v).apply(); }

    /**
     * lastFolderPath, lastFilePath and last_file_path are three separate keys, and setting one
     * leaves the others as they were.
     */
    public String getLastFolderPath() { return sp.getString("lastFolderPath", ""); }
    public void setLastFolderPath(String v) { sp.edit().putString("lastFolderPath", v).apply(); }

    public String getLastFilePath() { return sp.getString("lastFilePath", ""); }
    public void setLastFilePath(String v) { sp.edit().putString("lastFilePath", v).apply(); }

    public String getLast_file_path() { return sp.getString("last_file_path", ""); }
    public void setLast_file_path(String v) { sp.edit().putString("last_file_path", v).apply(); }

    public boolean getTutorial_loaded() { return sp.getBoolean("tutorial_loaded", false); }
    public void setTutorial_loaded(boolean v) { sp.edit().putBoolean("tutorial_loaded", v).apply(); }

    /** "/"-joined folder names. */
    public String getFoldersList() { return sp.getString("foldersList", ""); }
    /**
     * Stored exactly as given: nothing here splits the value, trims it or drops repeated names.
     */
    public void setFoldersList(String v) { sp.edit().putString("foldersList", v).apply(); }

    /** "/"-joined tag names. */
    public String getFile_filename_tag_list() { return sp.getString("file_filename_tag_list", ""); }
    public void setFile_filename_tag_list(String v) { sp.edit().putString("file_filename_tag_list", v).apply(); }
    //endregion

    //region Folders
    public String getFolderDefault() {
        // The default is computed on each call from the public Pictures folder and is not written
        // back. getFolderDefault therefore follows that folder until setFolderDefault stores a
        // value.
        return sp.getString("folderDefault",
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath());
    }
    public void setFolderDefault(String v) { sp.edit().putString("folderDefault", v).apply(); }

    /** Tokens: PATH/ CUSTOM_FOLDER/ TEMP_FOLDER/ FULL_DATE/ DAY/ MONTH/ YEAR/ */
    public String getFolderOrder() { return sp.getString("folderOrder", "PATH/CUSTOM_FOLDER/TEMP_FOLDER/"); }
    public String getFolder_date_full() { return sp.getString("folder_date_full", "yyyy-MM-dd"); }
    public String getFolder_date_day() { return sp.getString("folder_date_day", "dd"); }
    public String getFolder_date_month() { return sp.getString("folder_date_month", "MM"); }
    public String getFolder_date_year() { return sp.getString("folder_date_year", "yyyy"); }
    public String getFolderStorage() { return sp.getString("folderStorage", "phone"); }

    /** The storage root: a default folder equal to it counts as not chosen. */
    public String getStorageFolder() { return Environment.getExternalStorageDirectory().getAbsolutePath(); }
    //endregion

    //region File name
    /** Tokens: TAG filename barcode date # ; the "_" between them are tidied by Paths. */
    public String getFileOrder() { return sp.getString("fileOrder", "TAG_filename_barcode_date_#"); }
    public String getFileSeparator() { return sp.getString("fileSeparator", "_"); }
    /**
     * The separator placed before the barcode, kept apart from fileSeparator and the number
     * separator. With barcode_separator set to "-", name Shoe and barcode 123, the tests get
     * Shoe-123_001.jpg.
     */
    public String getBarcode_separator() { return sp.getString("barcode_separator", "_"); }
    public String getFile_num_separator() { return sp.getString("file_num_separator", "_"); }
    /** Pads the number to three digits. */
    public boolean getFile_file_numeration_format() { return sp.getBoolean("file_file_numeration_format", true); }
    public boolean getFile_add_file_tag() { return sp.getBoolean("file_add_file_tag", false); }
    public boolean getFile_add_file_date() { return sp.getBoolean("file_add_file_date", false); }
    public String getFile_file_date_format() { return sp.getString("file_file_date_format", "yyyyMMdd"); }
    public boolean getFile_overwrite() { return sp.getBoolean("file_overwrite", false); }
    public boolean getFile_view_filename() { return sp.getBoolean("file_view_filename", false); }

    /** HIDE_TAG means no tag. */
    public String getFile_filename_tag() { return sp.getString("file_filename_tag", ""); }
    public void setFile_filename_tag(String v) { sp.edit().putString("file_filename_tag", v).apply(); }

    /**
     * Five hint keys with defaults Name 1 to Name 5, which loadRows reads in that order for rows
     * one to five.
     */
    public String getFileRow1Hint() { return sp.getString("fileRow1Hint", "Name 1"); }
    public void setFileRow1Hint(String v) { sp.edit().putString("fileRow1Hint", v).apply(); }
    public String getFileRow2Hint() { return sp.getString("fileRow2Hint", "Name 2"); }
    public void setFileRow2Hint(String v) { sp.edit().putString("fileRow2Hint", v).apply(); }
    public String getFileRow3Hint() { return sp.getString("fileRow3Hint", "Name 3"); }
    public void setFileRow3Hint(String v) { sp.edit().putString("fileRow3Hint", v).apply(); }
    public String getFileRow4Hint() { return sp.getString("fileRow4Hint", "Name 4"); }
    public void setFileRow4Hint(String v) { sp.edit().putString("fileRow4Hint", v).apply(); }
    public String getFileRow5Hint() { return sp.getString("fileRow5Hint", "Name 5"); }
    public void setFileRow5Hint(String v) { sp.edit().putString("fileRow5Hint", v).apply(); }
    //endregion

    //region More, barcode, rename
    public boolean getMore_internal_camera() { return sp.getBoolean("more_internal_camera", false); }
    public boolean getShow_passcode() { return sp.getBoolean("show_passcode", false); }
    /**
     * The passcode switch and the passcode text are separate keys with their own defaults: off and
     * empty.
     */
    public String getKey_passcode() { return sp.getString("key_passcode", ""); }
    public String getKey_passcode_wrong_msg() { return sp.getString("key_passcode_wrong_msg", "Wrong passcode!"); }
    public String getBarcode_hint() { return sp.getString("barcode_hint", "Barcode"); }
    public boolean getRename_delete_afterrename() { return sp.getBoolean("rename_delete_afterrename", false); }
    //endregion

    //region Settings screens
    /** Websites shipped in res/values/preferences.xml as title|url, keyed website_1, website_2... */
    public Map<String, String> getWebsitesMap() {
        // A new HashMap on every call, so changes made to it are not kept, and its entry order
        // does not follow the array.
        Map<String, String> map = new HashMap<>();
        String[] websites = c.getResources().getStringArray(R.array.websites);
        // Keys count from one: a three-item array gives website_1, website_2 and website_3.
        for (int i = 0; i < websites.length; i++) map.put("website_" + (i + 1), websites[i]);
        return map;
    }

    /** The number the next website would get; the links screen lists website_1 up to one below it. */
    public int getLinksCount() { return getWebsitesMap().size() + 1; }

    /** About entry: the app's name and package. */
    public String getTitle() { return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString(); }
    public String getSummary() { return c.getPackageName(); }

    /**
     * Only written here; no method of this class reads recreate_folder_map.
     */
    public void setRecreateFolderMap(boolean v) { sp.edit().putBoolean("recreate_folder_map", v).apply(); }
    //endregion

    //region Views
    /** Shows the overwrite setting on the switch and saves the user's toggles. */
    public void setOverwritSwitcher(Switch sw) {
        // The saved value is put on the switch before the listener is attached, so this first
        // setChecked does not trigger a write.
        sw.setChecked(getFile_overwrite());
        // Writes file_overwrite on every toggle, the same key getFile_overwrite reads.
        sw.setOnCheckedChangeListener((button, checked) -> sp.edit().putBoolean("file_overwrite", checked).apply());
    }

    public void loadLastFolderUsed(Button btn) { btn.setText(getFolderSelected()); }

    /** Shows as many name rows as set, each with its hint. */
    public void loadRows(TextInputLayout... rows) {
        // At most five rows may be passed, since hints has five entries and a sixth index would
        // throw.
        String[] hints = {getFileRow1Hint(), getFileRow2Hint(), getFileRow3Hint(), getFileRow4Hint(), getFileRow5Hint()};
        // file_rows is read as an int and defaults to one. With 3, rows 0 to 2 are shown and rows
        // 3 and 4 are gone.
        int count = sp.getInt("file_rows", 1);
        for (int i = 0; i < rows.length; i++) {
            rows[i].setVisibility(i < count ? View.VISIBLE : View.GONE);
            // Hints are set on hidden rows too, so a row that is shown later already has its text.
            rows[i].setHint(hints[i]);
        }
    }

    public void showLayouts(View path, View filename, View barcode, View numeration, View moreOptions, View folders, View tag) {
        show(path, sp.getBoolean("show_path", true));
        show(filename, sp.getBoolean("show_filename", true));
        show(barcode, sp.getBoolean("show_barcode", true));
        show(numeration, sp.getBoolean("show_numeration", true));
        show(moreOptions, sp.getBoolean("show_more_options", true));
        show(folders, sp.getBoolean("show_folders", true));
        // Every other section defaults to shown, while the tag row follows file_add_file_tag,
        // which defaults to off.
        show(tag, getFile_add_file_tag());
    }

    /**
     * GONE rather than INVISIBLE, so a hidden section takes no space in the layout.
     */
    private void show(View v, boolean shown) { v.setVisibility(shown ? View.VISIBLE : View.GONE); }

    public void setKeyboardInput(Button btn, EditText row) { setKeyboardInputMultiple(btn, row); }

    /** Applies the saved keyboard (text or numbers) to the rows; the button switches and saves it. */
    public void setKeyboardInputMultiple(Button btn, EditText... rows) {
        // Runs once at setup so the label and input types match the saved mode before any click.
        applyKeyboard(btn, rows);
        btn.setOnClickListener(v -> {
            // Flips the stored flag. Because apply updates memory at once, the applyKeyboard call
            // below already reads the new mode.
            sp.edit().putBoolean("keyboard_numbers", !sp.getBoolean("keyboard_numbers", false)).apply();
            applyKeyboard(btn, rows);
        });
    }

    private void applyKeyboard(Button btn, EditText[] rows) {
        boolean numbers = sp.getBoolean("keyboard_numbers", false);
        btn.setText(numbers ? "123" : "ABC");
        // The whole input type is replaced by a bare class, so any variation flags a row had are
        // dropped.
        for (EditText row : rows) row.setInputType(numbers ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
    }

    /** Fills the empty number when numbering is on, empties it when off. */
    public void addFileNumeration(EditText num) {
        // There are four cases. On and empty gives 1, and off and filled gives empty. On and
        // filled, or off and empty, are left alone, so a number typed while numbering is on is
        // kept.
        boolean on = sp.getBoolean("file_numeration", true);
        boolean empty = num.getText().toString().isEmpty();
        if (on && empty) num.setText("1");
        else if (!on && !empty) num.setText("");
    }

    /** A name other than the saved one starts the number again, if set. */
    public void resetNumerationToNewFilename(EditText name, EditText num) {
        // An exact, case-sensitive match with the saved name: with Shoe saved, typing shoe counts
        // as a new name.
        if (!name.getText().toString().equals(getFile_filename())) resetNumeration(num);
    }

    public void resetNumerationToNewBarcode(EditText code, EditText num) {
        if (!code.getText().toString().equals(getFile_barcode())) resetNumeration(num);
    }

    private void resetNumeration(EditText num) {
        // The reset flag and numbering both default to on. A number already at 1 gets no setText,
        // so no extra text-change events fire.
        if (sp.getBoolean("file_numeration_reset", true) && sp.getBoolean("file_numeration", true)
                && !num.getText().toString().equals("1")) num.setText("1");
    }

    /** The non-empty rows joined with the file separator. */
    public String fileNameRows(EditText r1, EditText r2, EditText r3, EditText r4, EditText r5) {
        // r1 is added as typed, while r2 to r5 each go through PathsKt.fileSeparator with the
        // context, so no separator text is ever placed before the first row.
        return r1.getText().toString() + PathsKt.fileSeparator(r2.getText().toString(), c)
                + PathsKt.fileSeparator(r3.getText().toString(), c) + PathsKt.fileSeparator(r4.getText().toString(), c)
                + PathsKt.fileSeparator(r5.getText().toString(), c);
    }

    public void deleteBarcodeAfterTakePhoto(EditText code) {
        if (sp.getBoolean("barcode_clear_after_photo", false)) code.setText("");
    }

    public void clearFilename(EditText r1, EditText r2, EditText r3) {
        if (!sp.getBoolean("file_clear_after_photo", false)) return;
        // Only the three rows passed are cleared, and null arguments are skipped.
        for (EditText row : new EditText[]{r1, r2, r3}) if (row != null) row.setText("");
    }
    //endregion
}
