package com.lanrevan.storage;

import android.content.Context;

import com.lanrevan.payment.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

public class InstallationId
{
  private static String installationId = null;
  
  public static synchronized String getInstallationId(Context context)
  {
    if (installationId == null)
    {
      File file = new File(context.getFilesDir(), "jmtInstallation");
      try
      {
        if (!file.exists()) {
          writeInstallationFile(file);
        }
        installationId = readInstallationFile(file);
      }
      catch (Exception exception)
      {
        throw new RuntimeException(exception);
      }
    }
    return installationId;
  }
  
  private static String readInstallationFile(File file)
    throws IOException
  {
    RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
    byte[] bytes = new byte[(int)randomAccessFile.length()];
    randomAccessFile.readFully(bytes);
    randomAccessFile.close();
    return new String(bytes);
  }
  
  private static void writeInstallationFile(File file)
    throws IOException
  {
    FileOutputStream outputStream = new FileOutputStream(file);
    String str = RequestHelper.generateTid();
    outputStream.write(str.getBytes());
    outputStream.close();
  }
}
