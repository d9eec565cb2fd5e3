package filecontent;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import streamutil.StreamUtils;

public class FileContentLoader {
    public static class LoadResult {
        public byte[] data;
    }

    /** Reads the whole file `name` of the app's files directory into result.data; false if it can't be read. */
    public static boolean load(Context context, String name, LoadResult result) {
        try (InputStream in = context.openFileInput(name)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            StreamUtils.copy(in, out);
            result.data = out.toByteArray();
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
