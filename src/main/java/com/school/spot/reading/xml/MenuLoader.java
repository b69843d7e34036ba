/*
 * Loads the first book from an encrypted menu XML file. It opens the decrypted stream, walks the
 * root's children with MenuConfigParser until one yields a BookInfo, and closes the stream
 * afterwards.
 */
package com.school.spot.reading.xml;

import android.content.Context;

import com.school.spot.reading.bean.book.BookInfo;

import java.io.IOException;
import java.io.InputStream;

public class MenuLoader {
	
	/**
	 * Returns null when the file cannot be opened, parsing fails, or no book element is found;
	 * once the stream is open, the finally block closes it on every path.
	 */
	public static BookInfo load(Context context, String filename) {
		BookInfo bookInfo = null;
		MenuConfigParser parser = null;
		InputStream inputFile = null;
		try {
			//使用解密文件
			inputFile = XmlUtils.openDecryptedInputFile(context, filename);
			
			if (inputFile == null) {
				return null;
			}
            parser = new MenuConfigParser(inputFile);
            
            //遍历再找
            while (!parser.isEnd()) {
            	Object next = null;
				try {
					next = parser.nextConfig();
				} catch (Exception e) {
					e.printStackTrace();
					// The retry moves on because nextConfig advances before makeConfig runs, so
					// the same element is not tried again.
					continue;
				}
            	// Null marks both the end of the children and a non-book element; isEnd tells them apart.
            	if(next == null){
            		continue;
            	}
            	//book
            	if(next instanceof BookInfo){
            		bookInfo = (BookInfo) next;
            		return bookInfo;
            	}
            	
            }
            return bookInfo;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputFile != null) {
                try {
                    inputFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
		return null;
	}
	
}
