package com.belvator.privacyadvisor.utils;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;

/**
 * Appends records, each with its time, to a log file in the app's files folder
 */
public class Logger {

    static String filename = "community.log";

    Context context;

    public Logger(Context context) {
        this.context = context;
    }

    /**
     * The file is opened in append mode and closed on each call. A write that fails is only
     * printed, and its message is lost.
     */
    public void addRecordToLog(String message) {
        try {
            FileWriter out = new FileWriter(new File(context.getFilesDir(), filename), true);
            // The time is the Date default text form. A message that contains newlines spans
            // several lines in the file.
            out.write(new Date() + " " + message + "\n");
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
