/*
 * Static helpers for checking external storage state and for writing or reading a whole file as a
 * byte array. Both I/O methods catch every exception and report failure through their return value
 * instead.
 */
package com.seldetra.vncserverultimate;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public final class FileUtils
{
  public static boolean isExternalStorageMounted()
  {
    // Only the exact MEDIA_MOUNTED state counts. Read-only media give false.
    return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
  }

  /**
   * Returns true only after all bytes are written and flushed; any exception gives false, and the
   * file may then be partly written.
   */
  public static boolean writeBytes(File file, byte[] bytes)
  {
    try (FileOutputStream fout = new FileOutputStream(file))
    {
      fout.write(bytes);
      fout.flush();
      return true;
    }
    catch(Exception ex)
    {
    }
    return false;
  }

  public static byte[] readBytes(File file)
  {
    try (InputStream in = new FileInputStream(file))
    {
      // The buffer is sized from the file length at open time.
      byte[] bytes = new byte[(int)file.length()];
      int offset;
      int ret;
      for (offset = 0; offset < bytes.length; offset += ret)
      {
        // A read may return fewer bytes than asked, so the loop advances offset by ret; for
        // example, a 10-byte file read as 6 and then 4 ends with offset 10.
        ret = in.read(bytes, offset, bytes.length - offset);
        if (ret < 0) {
          break;
        }
      }

      // file ended before the expected length was read
      if (offset < bytes.length) {
        return null;
      }
      return bytes;
    }
    catch (Exception ex) {
    }
    return null;
  }
}
