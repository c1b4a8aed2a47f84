/*
 * Callback receiving a success flag and an exception when an FTP operation completes.
 */
package com.ralmetia.common.utils.ftp;

public abstract interface FtpCallback
{
  public abstract void run(boolean success, Exception exception);
}
