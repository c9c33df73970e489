/*
 * Holds timed fit readings, each whole second mapped to a FitItem with altitude and speed, tied to
 * one file path. extractData, through loadCSVData, fills the map from a comma-separated text file,
 * saveData writes the whole map to path with Java serialization, and loadData reads it back at
 * most once per object. Both loads recompute maxSecs as the largest second key, and isLoaded
 * reports whether the last load succeeded.
 */
package com.mellezo.samplecode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class FitData {
    /**
     * Keyed by whole seconds, so a later row for the same second replaces the earlier one.
     */
    protected HashMap<Integer, FitItem> dict;
    protected String path;
    protected int maxSecs;
    protected Boolean isLoaded;
    /**
     * Once set, loadData returns at once, even after a failed read.
     */
    protected Boolean loadAlreadyAttempted;

    public FitData() {
        dict = new HashMap<Integer, FitItem>();
        maxSecs = 0;
        isLoaded = false;
        loadAlreadyAttempted = false;
        path = "";
    }
    public FitData(String inPath) {
        dict =  new HashMap<Integer, FitItem>();
        maxSecs = 0;
        isLoaded = false;
        loadAlreadyAttempted = false;
        path = "";
        path = inPath;
    }

    /**
     * The flag is set before reading, so a failure is not retried. dict is only replaced after a
     * successful read and cast; any exception leaves isLoaded false and keeps the previous map.
     */
    public void loadData() {
        if (loadAlreadyAttempted) return;
        maxSecs = 0;
        loadAlreadyAttempted = true;

        File file = new File(path);

        try (FileInputStream fileIn = new FileInputStream(file);
             ObjectInputStream in = new ObjectInputStream(fileIn)) {
            @SuppressWarnings("unchecked")
            HashMap<Integer, FitItem> holder = (HashMap<Integer, FitItem>) in.readObject();
            dict = holder;
            isLoaded = true;
            for (FitItem item : dict.values()) {
                if (item.secs > maxSecs) maxSecs = item.secs;
            }
        } catch (Exception e) {
            isLoaded = false;
            e.printStackTrace();
        }
    }

    /**
     * This path is the text file to parse, not the path field that saveData writes to. An empty
     * path leaves isLoaded false.
     */
    public void loadCSVData(String path) {
        isLoaded = false;
        if (path.isEmpty()) return;
        isLoaded = extractData(path);
    }

    /**
     * Overwrites the file at path with the serialized map; an IOException is only printed.
     */
    public void saveData() {
        try {
            File file = new File(path);
            FileOutputStream fileOut = new FileOutputStream(file);
            ObjectOutputStream out = new ObjectOutputStream(fileOut);
            out.writeObject(dict);
            out.close();
            fileOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public Boolean hasData() {
        if (dict.size() > 0) return true;
        return false;
    }

    /**
     * Clears the map and maxSecs first, so a failed read leaves them empty. Returns false at once
     * when the file cannot be written, which includes a missing file. Rows are split on CR LF
     * only, and columns are read as seconds, speed, altitude.
     */
    public Boolean extractData(String textFileName) {
        dict.clear();
        Boolean bFound = false;
        maxSecs = 0;
        File file = new File(textFileName);
        if (!file.canWrite()) return bFound;
        try (FileInputStream fin = new FileInputStream(file)) {
            byte[] buffer = new byte[(int) file.length()];

            while (fin.read(buffer) > 0) {
                String bufferstr = new String(buffer, "UTF-8");
                String[] rows = bufferstr.split("\r\n");
                int iRowCount = rows.length;
                for (int i = 0; i < iRowCount; i++) {
                    String[] cols = rows[i].split(",");
                    // must be at least 3 columns here
                    if (cols.length < 3) continue;
                    float secs = 0;
                    float altitude = 0;
                    float speed = 0;
                    try {
                        // Every character but digits and dots is stripped, e.g. " 12.5s" gives
                        // "12.5" and "-3" gives "3".
                        String fulldate = cols[0].trim().replaceAll("[^0-9.]", "");
                        String speedstr = cols[1].trim().replaceAll("[^0-9.]", "");
                        String altistr = cols[2].trim().replaceAll("[^0-9.]", "");
                        secs = Float.parseFloat(fulldate);
                        speed = Float.parseFloat(speedstr);
                        altitude = Float.parseFloat(altistr);

                    } catch (NumberFormatException ex) {
                        // skip rows that don't parse
                        secs = 0;
                        // A failed parse zeroes secs, so the range test below drops the row.
                        altitude = 0;
                    }
                    // 99999999 secs ...
                    if (secs > 0 && secs < 100000000) {
                        // Seconds are truncated, e.g. 12.9 becomes key 12; only values above 0 and
                        // below 100000000 get here.
                        int secsInt = (int) secs;
                        FitItem item = new FitItem(secsInt, altitude,speed);
                        dict.put(secsInt, item);
                        bFound = true;
                        if (secsInt > maxSecs) maxSecs = secsInt;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bFound;
    }

    /**
     * Metres to feet, truncated, e.g. 100 m gives 328.084 and returns 328.
     */
    public static int getHeightInFeet(float altitudeInMetres) {
        double fFeet = altitudeInMetres * 3.28084;
        return (int) fFeet;
    }

    /**
     * Metres per second to miles per hour, truncated, e.g. 10 m/s gives 22.369 and returns 22.
     */
    public static int getSpeedInMPH(float speedInMetresPerSecond) {
        double fMPH = speedInMetresPerSecond * 2.236936284;
        return (int) fMPH;
    }

}
