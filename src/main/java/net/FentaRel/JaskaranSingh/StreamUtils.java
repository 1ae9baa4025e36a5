/*
 * Copies one stream into another in 1024-byte chunks until end of stream. Any exception ends the
 * copy quietly, so callers cannot tell a partial copy from a complete one, and neither stream is
 * closed.
 */
package net.FentaRel.JaskaranSingh;

import java.io.InputStream;
import java.io.OutputStream;

public class StreamUtils {

    /**
    * Copy data from an InputStream to an OutputStream.
    *
    * @param inputStream  InputStream to read from
    * @param outputStream OutputStream to write to
    */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
    try {
        byte[] buffer = new byte[1024];
        int bytesRead;
            while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
            }
       } catch (Exception e) { }
    }


}
