/*
 * Saves and loads single objects with Java object streams, one object per file path. saveObject
 * reports failure as an ERRORCODE instead of throwing, and loadObject turns every failure into
 * null, so callers must check the result.
 */
package com.taobao.wireless.tmpcharge.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps objects in files by Java serialization.
 */
public class FileManager {

    /**
     * Result of saveObject. FILE_NOT_FOUND: the file cannot be opened, e.g. its directory is
     * missing. IO_ERROR: writing failed, e.g. the object is not Serializable.
     */
    public enum ERRORCODE {
        OK, FILE_NOT_FOUND, IO_ERROR
    }

    /**
     * Creates the directory and any missing parents. Returns true when it exists afterwards.
     */
    public static boolean createDirectory(String path) {
        File dir = new File(path);
        // An existing directory returns true without calling mkdirs, which would return false for
        // it.
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Serializes the object into the file at path, replacing what was there. The directory is not
     * created here.
     */
    public static ERRORCODE saveObject(Object object, String path) {
        ERRORCODE ret = ERRORCODE.OK;
        ObjectOutputStream out = null;
        try {
            // Opening fails with FileNotFoundException, which its own catch takes before the
            // IOException catch because it is a subclass.
            out = new ObjectOutputStream(new FileOutputStream(path));
            out.writeObject(object);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            ret = ERRORCODE.FILE_NOT_FOUND;
        } catch (IOException e) {
            e.printStackTrace();
            ret = ERRORCODE.IO_ERROR;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // A failed close turns an OK result into IO_ERROR, as buffered bytes may not
                    // have reached the file.
                    ret = ERRORCODE.IO_ERROR;
                }
            }
        }
        return ret;
    }

    /**
     * Reads back an object written by saveObject. Returns null when the file is missing or cannot be
     * read as an object.
     */
    public static Object loadObject(String path) {
        File file = new File(path);
        // A missing path or a directory returns null before any stream is opened.
        if (!file.isFile()) {
            return null;
        }
        Object ret = null;
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new FileInputStream(file));
            // Any exception, including ClassNotFoundException for a class absent on this
            // classpath, leaves the result null.
            ret = in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            ret = null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // the object has been read
                }
            }
        }
        return ret;
    }
}
