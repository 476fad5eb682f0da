/*
 * A ShiftPattern whose rows are set by the user rather than fixed in code, and there are three
 * ways to build one. The grid constructor reads six rows from a TextView table, then saves them
 * through ObjectStore under "personal_shift" and the current year and month under "savedate". The
 * Context-only constructor reads "personal_shift" back on an AsyncTask and waits for it, and the
 * "BUILD" constructor uses six rows of one empty string. getPrevious, getImageResource and
 * getLetters branch on name, "Personal" or "BUILD".
 */
package com.dorvivia.atom.sport.graphic_shift.shifts;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvivia.atom.sport.graphic_shift.MainActivity;
import com.dorvivia.atom.sport.graphic_shift.ObjectStore;
import com.dorvivia.atom.sport.graphic_shift.R;
import com.dorvivia.atom.sport.graphic_shift.ShiftCalendar;
import com.dorvivia.atom.sport.graphic_shift.ShiftPattern;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

public class PersonalShift extends ShiftPattern {

    /**
     * Single-empty-string placeholders, used as the BUILD rows and as the fallback when no saved
     * file exists.
     */
    private String[] rowPattern1 = {""};
    private String[] rowPattern2 = {""};
    private String[] rowPattern3 = {""};
    private String[] rowPattern4 = {""};
    private String[] rowPattern5 = {""};
    private String[] blankRow = {""};
    public List<String[]> rows = new ArrayList<>();
    Integer[] savedDate = new Integer[2];

    private Context context;
    /**
     * Read by readRow at row indices 1 to 6 and column indices 1 to daysInMonth; index 0 is never
     * read.
     */
    private TextView[][] cellViews;
    /**
     * Day count of the month current at construction, e.g. 28 in a non-leap February; no row gets
     * more columns.
     */
    private int daysInMonth;
    private int columnCount;

    public PersonalShift(Context cont, TextView[][] cellViews) {

        context = cont;
        this.cellViews = cellViews;
        daysInMonth = new GregorianCalendar().getActualMaximum(Calendar.DAY_OF_MONTH);

        //Основные параметры
        name = "Personal";

        rows.clear();
        loadFromCells();

    }

    public PersonalShift(Context cont, String build) {
        context = cont;
        rows.add(rowPattern1);
        rows.add(rowPattern2);
        rows.add(rowPattern3);
        rows.add(rowPattern4);
        rows.add(rowPattern5);
        rows.add(blankRow);
        name = "BUILD";
    }

    public PersonalShift(Context cont) {

        name = "Personal";
        context = cont;
        // Blocks until the saved rows are read, so getRows is filled once this constructor
        // returns.
        loadStoredShifts();
    }

    private void loadFromCells(){
        this.rowPattern1 = readRow(1);
        // Must be set after row 1 and before rows 2 to 6, which readRow pads to this width.
        this.columnCount = rowPattern1.length;
        this.rowPattern2 = readRow(2);
        this.rowPattern3 = readRow(3);
        this.rowPattern4 = readRow(4);
        this.rowPattern5 = readRow(5);
        this.blankRow = readRow(6);

        rows.add(rowPattern1);
        rows.add(rowPattern2);
        rows.add(rowPattern3);
        rows.add(rowPattern4);
        rows.add(rowPattern5);
        rows.add(blankRow);

        saveShifts(rows);
        saveDate();
    }


    /**
     * A missing file adds the six placeholder rows; IO or class errors are only printed and leave
     * rows empty.
     */
    public class ShiftLoadTask extends AsyncTask<Void ,Void, Void> {
        private Object loadedData;

        @Override
        protected Void doInBackground(Void... voids) {
            try (FileInputStream fis = context.openFileInput("personal_shift")) {
                ObjectInputStream ois = new ObjectInputStream(fis);
                loadedData = ois.readObject();

                if (loadedData != null){
                    rows = (ArrayList<String[]>)loadedData;
                }
                ois.close();
            }catch (FileNotFoundException e) {
                rows.add(rowPattern1);
                rows.add(rowPattern2);
                rows.add(rowPattern3);
                rows.add(rowPattern4);
                rows.add(rowPattern5);
                rows.add(blankRow);

                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private void loadStoredShifts(){

        ShiftLoadTask task = new ShiftLoadTask();
        task.execute();
        try {
            // get() waits for doInBackground, which also makes its rows assignment visible here;
            // called on the main thread it blocks that thread for the file read.
            task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes cell texts from column 1 until an up-arrow cell or column daysInMonth. Row 1 becomes
     * [""] if it yields nothing; rows 2 to 6 shorter than columnCount are padded with "" but
     * longer ones are kept. Example: an arrow at column 11 of row 1 gives 10 cells, so columnCount
     * is 10; an arrow at column 5 of row 3 gives 4 cells plus 6 empty strings.
     */
    private String[] readRow(int iRow) {
        List<String> txtV = new ArrayList<>();
        String str;
        for (int i = 1; i <= daysInMonth; i++)  {

            str = cellViews[iRow][i].getText().toString();
            // an up arrow marks the end of the row
            if ("\u2191".equals(str)){
                break;
            }
            txtV.add(str);
        }
         if (iRow > 1) {
              if (txtV.size() < columnCount) {
                 for (int k = txtV.size(); k < columnCount; k++) {
                     txtV.add("");
                }
            }
         } else {
             if (txtV.size() == 0)
                 txtV.add("");
         }
        return txtV.toArray(new String[txtV.size()]);
    }




    private void saveShifts(List<String[]> personalShift){
        new ObjectStore<>(context, "personal_shift", personalShift).saveAsync();
        Toast toast = Toast.makeText(context,
                context.getResources().getString(R.string.build_shift), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * Calendar.MONTH is zero-based: a save in March stores 2, and getPrevious then passes 1.
     */
    private void saveDate(){
        savedDate[0] = Calendar.getInstance().get(Calendar.YEAR);
        savedDate[1] = Calendar.getInstance().get(Calendar.MONTH);

        new ObjectStore<>(context, "savedate", savedDate).saveAsync();
    }


    @Override
    public ShiftCalendar getPrevious() {

        ShiftCalendar shiftCalendar = new ShiftCalendar();
        // BUILD has no saved date, so it uses the current month minus one and reads no store.
        if (name.equals("BUILD")){
            return new ShiftCalendar(shiftCalendar.getCurrentYear(), (shiftCalendar.getCurrentMonth() - 1));
        }
        // This static MainActivity flag is set on every non-BUILD call, before the stored date is
        // read; with nothing stored, the current month minus one is used.
        MainActivity.personalShiftLoaded = true;
        ObjectStore<Integer[]> store = new ObjectStore<>(context,
                "savedate", null);
        Integer[] storedDate = store.load();
        if (storedDate != null){
            savedDate = storedDate;
            return new ShiftCalendar(savedDate[0], (savedDate[1] - 1));
        }
        return new ShiftCalendar(shiftCalendar.getCurrentYear(), (shiftCalendar.getCurrentMonth() - 1));
    }

    @Override
    public String getTitle() {
        return "Personal";
    }

    @Override
    public int getImageResource() {
        return name.equals("Personal") ? R.mipmap.ic_launcher_blue : R.drawable.ic_launcher5;
    }

    @Override
    public int getToolbarIcon() {
        return -1;
    }

    @Override
    public List<String[]> getRows() {
        return rows;
    }

    @Override
    public String getWebsite() {
        SharedPreferences storageInfo = PreferenceManager.getDefaultSharedPreferences(context);
        String webLink = storageInfo.getString(context.getResources().getString(R.string.pr_key_setweb), null);
        if (webLink == null)
            return null;
        if (!webLink.startsWith("http://") && !webLink.startsWith("https://"))
            webLink = ("http://" + webLink);
        return webLink;
    }

    @Override
    public Map<Integer, String> getLetters() {
        // Only Personal mode reads the stored "smena_name" map; if it is empty, keys 1 to 6 get
        // strings A, B, V, G, D and E, while BUILD returns an empty map.
        Map<Integer, String> smenaName = new HashMap<>();
        if (name.equals("Personal")){
            ObjectStore<Map<Integer, String>> store = new ObjectStore<>(context,
                    "smena_name", smenaName);
            smenaName = store.load();
            if (smenaName.isEmpty()) {
                smenaName.put(1, context.getResources().getString(R.string.A));
                smenaName.put(2, context.getResources().getString(R.string.B));
                smenaName.put(3, context.getResources().getString(R.string.V));
                smenaName.put(4, context.getResources().getString(R.string.G));
                smenaName.put(5, context.getResources().getString(R.string.D));
                smenaName.put(6, context.getResources().getString(R.string.E));
            }
        }
        return smenaName;
    }
    @Override
    public String toString() {
        return "ShiftPersonal";
    }
}
