/*
 * Callback like the plain FTP callback that also receives an InputStream.
 */
package com.ralmetia.common.utils.ftp;

import java.io.InputStream;

public abstract interface FtpIoCallback
{
  public abstract void run(boolean success, InputStream inputStream, Exception exception);
}
