/*
 * Opens asset or decrypted files as streams and resolves drawable names to resource ids; both
 * openers give null instead of throwing when a file cannot be opened.
 */
package com.school.spot.reading.xml;

import android.content.Context;

import com.school.spot.reading.utils.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class XmlUtils {
	private static final String TAG = "XmlUtils";

	public static InputStream openInputFile(Context context, String filename) {
        try {
            return new BufferedInputStream(context.getAssets().open(filename));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
	public static InputStream openDecryptedInputFile(Context context, String filename) {
        try {
            return Utils.decryptFile(filename);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
	/**
	 * Builds a qualified name such as package:drawable/icon from the app's own package; Android
	 * returns 0 when no drawable has that name.
	 */
	public static int getDrawableId(Context context, String name) {
        return context.getResources().getIdentifier(context.getPackageName() + ":drawable/" + name, null, null);
    }
}
