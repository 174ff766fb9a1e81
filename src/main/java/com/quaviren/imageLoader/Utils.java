/*
 * Copies every byte from the input stream to the output stream in 1024-byte chunks, stopping
 * silently on any exception and leaving both streams open.
 */
package com.quaviren.imageLoader;

import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

    public static void CopyStream(InputStream is, OutputStream os)
    {
        try
        {
            final int buffer_size=1024;
            byte[] bytes=new byte[buffer_size];
            for(;;)
            {
                int count=is.read(bytes, 0, buffer_size);
                if(count==-1)
                    break;
                os.write(bytes, 0, count);
            }
        }
        catch(Exception ex){}
    }
}
