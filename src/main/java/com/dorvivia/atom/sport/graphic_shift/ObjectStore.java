/*
 * Reads and writes one Java-serialized object in a private app file named by the caller. The
 * constructor's value is what saveAsync writes and also what load returns when reading fails, so
 * load acts as a read with fallback. A successful load replaces that value. Errors are printed,
 * not thrown.
 */
package com.dorvivia.atom.sport.graphic_shift;

import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

// Обобщенный class сохранения и загрузки требуемого типа Object.
public class ObjectStore<T> {

    private final Context context;
    private final String fileName;
    private T value;

    public ObjectStore(Context context, String fileName, T value) {
        this.context = context;
        this.fileName = fileName;
        this.value = value;
    }

    /**
     * A null object in the file keeps the previous value. The cast is unchecked, so a file holding
     * another type fails only where the caller uses the result as T.
     */
    public T load() {
        try (FileInputStream fis = context.openFileInput(fileName)) {
            ObjectInputStream ois = new ObjectInputStream(fis);
            Object loaded = ois.readObject();
            if (loaded != null) {
                value = (T) loaded;
                ois.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return value;
    }

    public void saveAsync() {
        // Writes on a new thread named "objSave" and returns at once, so the file may still hold
        // the old content when the caller continues.
        new Thread(new Runnable() {

            @Override
            public void run() {

                FileOutputStream fos = null;
                ObjectOutputStream oos = null;
                try {
                    // MODE_PRIVATE replaces any earlier content of the file instead of appending.
                    fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
                    oos = new ObjectOutputStream(fos);
                    oos.writeObject(value);

                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closing the object stream flushes its buffered bytes and also closes the
                    // file stream beneath it.
                    if (fos != null && oos != null) {
                        try {
                            oos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }, "objSave").start();
    }
}
