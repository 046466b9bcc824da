package com.fenravio.ebikeapp3.task;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies inFile to outFile off the main thread, then notifies the listener on the main thread once
 * the copy succeeded.
 */
public class CopyFileTask extends AsyncTask<Void, Integer, Void> {
    private OnFileCopyDoneListener listener;
    private File inFile;
    private File outFile;
    private boolean copied;

    public CopyFileTask(OnFileCopyDoneListener listener, File inFile, File outFile) {
        this.listener = listener;
        this.inFile = inFile;
        this.outFile = outFile;
    }

    public interface OnFileCopyDoneListener {
        void onFileCopyDone();
    }

    @Override
    public Void doInBackground(Void... voids) {
        try (InputStream in = new FileInputStream(this.inFile);
             OutputStream out = new FileOutputStream(this.outFile)) {

            // Transfer bytes from in to out
            byte[] buf = new byte[1024];
            int len;
            // read returns -1 only at end of stream; only len bytes are written because the last
            // chunk may fill less than the 1024-byte buffer.
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Ensure that everything is really written out; both streams close on leaving the try
            out.flush();
            copied = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        if (copied) listener.onFileCopyDone();
    }

    public File getInFile() {
        return inFile;
    }

    public void setInFile(File inFile) {
        this.inFile = inFile;
    }

    public File getOutFile() {
        return outFile;
    }

    public void setOutFile(File outFile) {
        this.outFile = outFile;
    }
}
