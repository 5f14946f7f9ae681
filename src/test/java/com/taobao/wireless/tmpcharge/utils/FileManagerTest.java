/*
 * Checks that FileManager's save, load and directory helpers report failures through return values
 * rather than throwing. Each case sets up one failure around a cache file that holds plain text.
 */
package com.taobao.wireless.tmpcharge.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.taobao.wireless.tmpcharge.AppTestBase;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class FileManagerTest extends AppTestBase {

    /** Failures: missing directory, unserializable object, unreadable file, directory under a file. */
    @Test
    public void failuresAnswerTheirCodes() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "f");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("not an object".getBytes());
        }
        // Saving under a directory that does not exist answers FILE_NOT_FOUND.
        assertEquals(FileManager.ERRORCODE.FILE_NOT_FOUND, FileManager.saveObject("x", file + "_none/x"));
        // A plain Object is not Serializable, so writing it fails with an IOException and answers
        // IO_ERROR.
        assertEquals(FileManager.ERRORCODE.IO_ERROR, FileManager.saveObject(new Object(), file + "_obj"));
        // The file holds text rather than a serialized object, so loading it gives null.
        assertNull(FileManager.loadObject(file.getPath()));
        // A path under an existing regular file cannot become a directory, so creation answers
        // false.
        assertFalse(FileManager.createDirectory(file + "/sub"));
    }
}
