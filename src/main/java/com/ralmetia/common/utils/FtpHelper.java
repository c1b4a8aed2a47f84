/*
 * Wraps one Apache Commons Net FTPClient to upload, download, list, rename and delete files under
 * a configured root directory. connectServer must run first: it creates the shared client that the
 * transfer and directory methods then use without a null check. Most methods first change the
 * server's working directory, usually to remoteDir plus a caller path joined by plain string
 * concatenation, and then act on names relative to it, so the current directory is state carried
 * between calls. Most failures are caught, printed and turned into false or null; removeDirectory
 * and the single-argument downFile declare IOException instead.
 */
package com.ralmetia.common.utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPListParseEngine;
import org.apache.commons.net.ftp.FTPReply;

public class FtpHelper {

	private final Log logger = LogFactory.getLog(getClass());

	private String userName;

	private String password;

	private String ip;

	private int port;

	private String remoteDir;// ftp服务器上的工作根目录

	/**
	 * Null until connectServer succeeds; connectServer builds a new client only while this is
	 * null.
	 */
	private FTPClient ftpClient = null;

	public FtpHelper(String userName, String password, String ip, int port, String remoteDir) {
		this.userName = userName;
		this.password = password;
		this.ip = ip;
		this.port = port;
		this.remoteDir = remoteDir;

	}

	 /**
	  * Connects and logs in only while ftpClient is still null. Once a client exists, later calls
	  * skip the connection and return true. Returns false on a socket or IO failure, or when the
	  * reply code read below is not a positive completion; a failed attempt closes its socket and
	  * leaves ftpClient null, so the next call connects again.
	  */
	 public boolean connectServer() {
	        boolean flag = true;
	        if (ftpClient == null) {
	            try {
	                // The time from here to the end of login is only logged.
	                long lStart = Calendar.getInstance().getTimeInMillis();
	                ftpClient = new FTPClient();
	                // Set before connect so that file and directory names on the control channel
	                // are sent and read as UTF-8.
	                ftpClient.setControlEncoding("UTF-8");
	                // connect(ip) is called without a port, so this default applies the port given
	                // to the constructor.
	                ftpClient.setDefaultPort(port);
	                // 连接至服务器
	                ftpClient.connect(ip);
	                ftpClient.login(userName, password);// 登录
	                // Binary type keeps transferred bytes unchanged, whereas ASCII type could
	                // rewrite line endings.
	                ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
	                logger.info("Connected to " + ip);
	                logger.info(ftpClient.getReplyString());

	                // 看返回的值是否为正常完成，如果是，表示登陆成功
	                int reply = ftpClient.getReplyCode();
	                // 120000 ms, or two minutes, caps how long a read on a data connection waits.
	                ftpClient.setDataTimeout(120000);
	                // getReplyCode reports the reply to the most recent command, which here is the
	                // TYPE command sent by setFileType.
	                if (!FTPReply.isPositiveCompletion(reply)) {
	                    // 断开
	                    ftpClient.disconnect();
	                    System.err.println("FTP server refused connection.");
	                    flag = false;
	                }
	                long lEnd = Calendar.getInstance().getTimeInMillis();
	                long interval = lEnd - lStart;
	                logger.info("connection cost time:" + interval);
	            } catch (SocketException  e) {
	                flag = false;
	                e.printStackTrace();
	                System.err.println("登录ftp服务器 " + ip + " 失败,连接超时！");
	            } catch (IOException e) {
	                flag = false;
	                e.printStackTrace();
	                System.err.println("登录ftp服务器 " + ip + " 失败，FTP服务器无法打开！");
	            }
	            if (!flag) {
	                try {
	                    if (ftpClient.isConnected()) {
	                        ftpClient.disconnect();
	                    }
	                } catch (IOException e) {
	                    e.printStackTrace();
	                }
	                ftpClient = null;
	            }
	        }
	        if (flag) {
	            logger.info("登陆ftp服务器" + ip + "成功");
	        }
	        return flag;
	 }
	 /**
	  * Finishes a transfer opened by retrieveFileStream; the library needs this after the stream
	  * is closed before the client can send its next command. IO errors are only printed.
	  */
	 public void complete(){
		 try {
				ftpClient.completePendingCommand();
			} catch (IOException e) {
				e.printStackTrace();
			}
	 }
	 
	 /**
	  * Returns the server's reply code to STAT, or 0 when the request fails with an IO error.
	  */
	 public int getStat(){
		 try {
			return ftpClient.stat();
		} catch (IOException e) {
			e.printStackTrace();
		}
		 return 0;
	 }

	/**
	 * Collects the non-directory names found by listRemoteAllFiles; nothing in this class clears
	 * it, so names from repeated walks accumulate and duplicates are kept.
	 */
	List list = new ArrayList();

	/**
	 * Walks path depth-first through disFile, which starts a nested listing for each subdirectory;
	 * a relative path is resolved against the current working directory.
	 */
	public void listRemoteAllFiles(String path) {
		try {
			ftpClient.enterLocalPassiveMode();
			FTPListParseEngine f = ftpClient.initiateListParsing(path);
			while (f.hasNext()) {
				// Entries are parsed in batches of five until the listing is exhausted.
				FTPFile[] files = f.getNext(5);
				for (FTPFile file : files) {
					disFile(file, path);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void disFile(FTPFile file, String path) {
		// "." and ".." are skipped so the walk never re-enters the same directory or climbs to its
		// parent and loops. For example, path "in" holding directory "x" and file "a.txt" recurses
		// into "in/x" and adds only "a.txt", without its path.
		if (file.isDirectory() && !file.getName().equals(".") && !file.getName().equals("..")) {
			logger.info(File.separator + file.getName());
			listRemoteAllFiles(path + "/" + file.getName());
		} else {
			if (!file.getName().equals(".") && !file.getName().equals("..")) {
				logger.info(file.getName());
				list.add(file.getName());
			}
		}
	}

	/**
	 * <p>
	 * Description:断开与远程服务器的连接
	 * </p>
	 * 
	 */
	public void closeConnect() {
		logger.info("关闭ftp服务器");
		try {
			// disconnect sits in finally so the socket closes even when logout throws. ftpClient
			// keeps its reference, so a later connectServer call sees it non-null and does not
			// connect again.
			if (ftpClient != null) {
				try {
					ftpClient.logout();
				} finally {
					ftpClient.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Lists remoteDir and copies each entry whose name equals fileName to localPath, creating or
	 * overwriting the local file; retrieveFile's true or false result is only logged.
	 */
	public void downFile(String fileName, String localPath) {

		try {
			this.ftpClient.changeWorkingDirectory(remoteDir);
			FTPFile[] fs = ftpClient.listFiles();
			for (FTPFile ff : fs) {
				if (ff.getName().equals(fileName)) {
					File localFile = new File(localPath + File.separator + ff.getName());
					FileOutputStream os = new FileOutputStream(localFile);
					try {
						logger.info(ftpClient.retrieveFile(ff.getName(), os));
					} finally {
						// Closing in finally releases the local file even when the transfer
						// throws.
						os.close();
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lists remotePath and returns an open stream for the first entry named fileName, retrieved
	 * from remotePath. Returns null when none matches or on an IO error. The
	 * caller closes the stream and then calls complete().
	 */
	public InputStream downFileInput(String fileName, String remotePath) {
		logger.info("file:" + remotePath+ fileName);
		logger.info("remotDir:" + this.remoteDir);
		try {
			// Because of this change of directory, remotePath is resolved relative to remoteDir.
			this.ftpClient.changeWorkingDirectory(remoteDir);
			ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
			ftpClient.enterLocalPassiveMode();
			FTPFile[] fs = ftpClient.listFiles(remotePath);
			for (FTPFile ff : fs) {
				logger.info(ff.getName());
				if (ff.getName().equals(fileName)) {
					// With remotePath "in/" and fileName "a.txt" the path becomes "in/a.txt". With
					// an empty remotePath it is just "a.txt". Removing the trailing slash first
					// leaves exactly one separator.
					InputStream is = ftpClient.retrieveFileStream(StringUtils.isEmpty(remotePath) ? ff.getName()
							: StringUtils.removeEnd(remotePath, "/") + "/" + ff.getName());
					return is;
				}
			}
			return null;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 下载FTP服务器上的文件
	 * 
	 * @param sourceFileName
	 * @return
	 * @throws IOException
	 */
	public InputStream downFile(String sourceFileName) throws IOException {
		 // The returned stream is the open data connection; the caller closes it and then calls
		 // complete() before sending any other command on this client. Null comes back when the
		 // data connection cannot be opened.
		 ftpClient.enterLocalPassiveMode();
  		 ftpClient.changeWorkingDirectory(remoteDir);
		ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
		return ftpClient.retrieveFileStream(sourceFileName);
	}

	/**
	 * 上传文件，path不为空时进入remoteDir+path下的nodeNameCnLoad目录，为空时进入remoteDir+nodeNameCnLoad目录
	 * 
	 * @param path
	 * @param nodeNameCnLoad
	 * @param filename
	 * @param ins
	 * @return
	 */
	public boolean uploadFile(String path, String nodeNameCnLoad, String filename, InputStream ins) {
		boolean flag = false;
		try {
			ftpClient.enterLocalPassiveMode();
			logger.info(remoteDir+path+nodeNameCnLoad);
			// No separator is added after remoteDir. With remoteDir "/data/", path "a" and
			// nodeNameCnLoad "b" the target is "/data/a/b"; with an empty path it is "/data/b".
			// remoteDir therefore has to end with a slash for these paths to be valid.
			if (path != null && !"".equals(path)) {
				ftpClient.changeWorkingDirectory(remoteDir + path+"/"+nodeNameCnLoad);
			} else {
				ftpClient.changeWorkingDirectory(remoteDir +nodeNameCnLoad);
			}
			// storeFile writes into the working directory left by the changeWorkingDirectory call
			// above. The caller's stream is closed here once the transfer returns.
			flag = ftpClient.storeFile(filename, ins);
			ins.close();
			// 判断文件是否上传成功
			if (flag) {
				logger.info(filename + " 上传成功");
			} else {
				logger.info(filename + " 上传失败");
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}
	/**
	 * 上传文件到FTP，path为remoteDir下的相对路径
	 * 
	 * @param path
	 * @param filename
	 * @param ins
	 * @return
	 */
	public boolean uploadFileToFtp(String path, String filename, InputStream ins) {
		boolean flag = false;
		try {
			ftpClient.enterLocalPassiveMode();
			logger.info(remoteDir + path);
			// Same concatenation as uploadFile: remoteDir "/data/" and path "out" give
			// "/data/out".
			ftpClient.changeWorkingDirectory(remoteDir + path);
			flag = ftpClient.storeFile(filename, ins);
			ins.close();
			// 判断文件是否上传成功
			if (flag) {
				logger.info(filename + " 上传成功");
			} else {
				logger.info(filename + " 上传失败");
			}
			return flag;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 上传文件
	 * 
	 * @param filename
	 * @param localFilePath
	 * @return
	 */
	public boolean upFile(String filename, String localFilePath) {
		boolean flag = false;
		try {
			// The local file is opened before any FTP call, so a missing file fails before the
			// directory changes; the finally block then closes it.
			FileInputStream in = new FileInputStream(new File(localFilePath));
			try {
				ftpClient.changeWorkingDirectory(remoteDir);
				ftpClient.enterLocalPassiveMode();
				flag = ftpClient.storeFile(filename, in);
			} finally {
				in.close();
			}
			// 判断文件是否上传成功
			if (flag) {
				logger.info(filename + " 上传成功");
			} else {
				logger.info(filename + " 上传失败");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * 创建一个文件目录
	 * 
	 * @param dir
	 * @return
	 */
	public boolean makeDirectory(String dir) {
		boolean flag = false;
		try {
			ftpClient.enterLocalPassiveMode();
			// A relative dir is created inside the current working directory.
			flag = ftpClient.makeDirectory(dir);
			if (flag) {
				logger.info("make Directory " + dir + " succeed");

			} else {
				logger.info("make Directory " + dir + " false");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public void createRemoteDir(String parentPath, String dirname) {
		try {
			ftpClient.enterLocalPassiveMode();
			// dirname is created inside remoteDir + parentPath; a null or empty dirname only
			// changes the directory.
			ftpClient.changeWorkingDirectory(remoteDir + parentPath);
			logger.info("change into directory:" + remoteDir + parentPath);
			if (dirname != null && !"".equals(dirname))
				makeDirectory(dirname);

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入到服务器的某个目录下
	 * 
	 * @param dir
	 */
	public void enterRemoteDir(String dir, String nextdir, String dirname) {
		try {
			ftpClient.enterLocalPassiveMode();
			if (dir != null && !"".equals(dir)) {
				ftpClient.changeWorkingDirectory(remoteDir+ dir);
				logger.info("this.remoteDir++dir:" + remoteDir + dir);
			}
			else {
				ftpClient.changeWorkingDirectory(remoteDir);
				logger.info("this.remoteDir:" + remoteDir);
			}
			if (nextdir != null && !"".equals(nextdir)) {
				// Only the last segment of nextdir is used: "x/y/z" yields "z", which is created
				// inside the directory entered above.
				String[] lastpath = nextdir.split("/");
				if (lastpath != null) {
					String temp = lastpath[lastpath.length - 1];
					boolean flag = makeDirectory(temp);
					logger.info("lastpath[lastpath.length-1]:"+lastpath[lastpath.length-1]);
					logger.info("flag:" + flag);
					// The client enters the new directory and creates dirname in it only when
					// creating that last segment succeeded; otherwise the working directory stays
					// where the first step left it.
					if (flag) {
						ftpClient.changeWorkingDirectory(temp);
						boolean nextflag = makeDirectory(dirname);
						logger.info("create dir name:" + nextflag);
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 进入到服务器的某个目录下
	 * 
	 * @param dir
	 */
	public void enterDefinedDir(String dir) {
		logger.info("current work dir:" + dir);
		try {
			ftpClient.enterLocalPassiveMode();
			// dir is used as given, without the remoteDir prefix, so it is either absolute or
			// relative to the current directory.
			ftpClient.changeWorkingDirectory(dir);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除remoteDir+path目录下名为foldername的文件
	 * 
	 * @param path
	 * @param foldername
	 * @return
	 */
	public boolean deleteFileUnderFile(String path, String foldername) {
		boolean flag = false;
		try {
			ftpClient.enterLocalPassiveMode();
			logger.info(remoteDir + path);
			ftpClient.changeWorkingDirectory(remoteDir + path);
			// foldername is deleted relative to remoteDir + path; an exception is logged with the
			// full path and yields false.
			flag = ftpClient.deleteFile(foldername);
		} catch (Exception e) {
			logger.info("删除FTP文件失败 文件名：" + remoteDir + path + "--" + foldername);
		}
		return flag;
	}

	/**
	 * 删除remoteDir+path目录下名为foldername的文件
	 * 
	 * @param path
	 * @param foldername
	 * @return
	 */
	public boolean deleteFileUnderPath(String path, String foldername) {
		boolean flag = false;
		try {
			ftpClient.enterLocalPassiveMode();
			logger.info("this.remoteDir+ path:" + remoteDir + path);
			ftpClient.changeWorkingDirectory(remoteDir + path);
			// Same deletion as deleteFileUnderFile; here exceptions are dropped silently, so only
			// the false result shows a failure.
			flag = ftpClient.deleteFile(foldername);
			logger.info("删除FTP文件失败 文件名：" + remoteDir + path + "--" + foldername);
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * 列出当前目录下特定的文件
	 * 
	 * @param regStr
	 *            ：文件路径或匹配模式
	 */
	public void listRemoteFiles(String regStr) {
		try {
			// NLST of regStr, resolved against the current directory; the names are only logged,
			// never returned.
			String[] files = ftpClient.listNames(regStr);
			if (files == null || files.length == 0) {
				logger.info("没有任何文件!");
				return;
			}
			for (int i = 0; i < files.length; i++) {
				logger.info(files[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 判断FTP服务器文件是否存在
	 * 
	 * @param fileName
	 * @return
	 */
	public boolean isExistFiles(String fileName) {
		boolean result = false;
		try {
			ftpClient.enterLocalPassiveMode();
			// Checks only the direct entries of remoteDir for an exact, case-sensitive match on
			// the name; subdirectories are not searched.
			ftpClient.changeWorkingDirectory(remoteDir);

			FTPFile[] files = ftpClient.listFiles();

			if (files == null || files.length == 0) {
				return result;
			} else {
				for (FTPFile file : files) {
					if (file.getName().equals(fileName)) {
						result = true;
						return result;
					}
				}
				return result;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 删除文件夹,以下可适用于不为空的文件目录的删除
	 * 
	 * @param path
	 * @param isAll
	 * @return
	 * @throws IOException
	 */
	public boolean removeDirectory(String path, boolean isAll) throws IOException {
		// With isAll false only the removal of an empty directory is tried. Otherwise the contents
		// are removed first, depth-first, and then path itself.
		ftpClient.enterLocalPassiveMode();
		if (!isAll) {
			return ftpClient.removeDirectory(path);
		}
		FTPFile[] ftpFileArr = ftpClient.listFiles(path);
		if (ftpFileArr == null || ftpFileArr.length == 0) {
			return ftpClient.removeDirectory(path);
		}
		// Entries are handled in listing order. For path "tmp" holding file "a" and directory
		// "sub", "tmp/sub" is emptied and removed by recursion, "tmp/a" is deleted, and finally
		// "tmp" is removed. Symbolic links and unknown entries are left in place.
		for (FTPFile ftpFile : ftpFileArr) {
			String name = ftpFile.getName();
			if (ftpFile.isDirectory() && (!ftpFile.getName().equals(".") && !ftpFile.getName().equals(".."))) {
				logger.info("* [sD]Delete subPath [" + path + "/" + name + "]");
				removeDirectory(path + "/" + name, true);
			} else if (ftpFile.isFile() && (!ftpFile.getName().equals(".") && !ftpFile.getName().equals(".."))) {
				logger.info("* [sF]Delete file [" + path + "/" + name + "]");
				// delFile switches the working directory to remoteDir, so after the first file the
				// relative paths in this walk resolve from remoteDir; path is therefore either
				// absolute or relative to remoteDir.
				delFile(path + "/" + name);
			} else if (ftpFile.isSymbolicLink()) {

			} else if (ftpFile.isUnknown()) {

			}
		}
		return ftpClient.removeDirectory(path);
	}

	/**
	 * 删除文件
	 * 
	 * @param pathname
	 * @return
	 */
	public boolean deleteFile(String pathname) {
		boolean flag = false;
		try {
			// A delete is sent only when the listing of remoteDir contains pathname exactly, so a
			// nested name such as "a/b.txt" never matches and the result is false.
			ftpClient.changeWorkingDirectory(remoteDir);
			logger.info(remoteDir);
			FTPFile[] fs = null;
			try {
				fs = ftpClient.listFiles();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			for (int i = 0; i < fs.length; i++) {
				FTPFile ff = fs[i];
				if (ff.getName().equals(pathname)) {
					flag = ftpClient.deleteFile(pathname);
				}
			}
		} catch (Exception e) {
			logger.info("删除FTP文件失败 文件名：" + pathname);
		}
		if (flag)
			logger.info("成功将文件删除 文件名：" + pathname);
		return flag;
	}

	/**
	 * 删除文件
	 * 
	 * @param pathname
	 * @return
	 */
	public boolean delFile(String pathname) {
		boolean flag = false;
		try {
			// There is no existence check here, unlike deleteFile: pathname is deleted relative to
			// remoteDir, so nested relative paths work. The changeWorkingDirectory result is only
			// logged.
			logger.info(ftpClient.changeWorkingDirectory(remoteDir));
			flag = ftpClient.deleteFile(pathname);
		} catch (Exception e) {
			logger.info("删除FTP文件失败 文件名：" + remoteDir + "/" + pathname);
		}
		if (flag)
			logger.info("成功将文件删除 文件名：" + remoteDir + "/" + pathname);
		return flag;
	}

	public boolean changeFileName(String dir, String oldName, String newName) {
		boolean flag = false;

		try {
			// The rename runs in whatever directory is current after this attempt; whether the
			// change succeeded is only logged.
			boolean issucc = ftpClient.changeWorkingDirectory(dir);
			if (issucc) {
				logger.info(ftpClient.printWorkingDirectory() + " succeed");
			} else {
				logger.info(ftpClient.printWorkingDirectory() + " failed");
			}
			flag = ftpClient.rename(oldName, newName);
			if (flag) {
				logger.info("change name " + newName + " succeed");
			} else {
				logger.info("change name " + newName + " failed");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return flag;
	}

	public static void main(String args[]) throws Exception {
	}

	public String getRemoteDir() {
		return remoteDir;
	}

	/**
	 * Affects later calls that build paths from remoteDir; the server's current directory is not
	 * changed here.
	 */
	public void setRemoteDir(String remoteDir) {
		this.remoteDir = remoteDir;
	}

	public String getIp() {
		return ip;
	}

	public int getPort() {
		return port;
	}

	/**
	 * 将二进制字节数组转换为InputStream
	 * 
	 * @param b
	 * @return
	 */
	public static InputStream getInputStreamFromBytes(byte[] b) {
		InputStream ret = null;
		try {
			// Null or empty input returns null rather than an empty stream; otherwise the stream
			// reads the given array directly.
			if (b == null || b.length <= 0)
				return ret;
			ret = new ByteArrayInputStream(b);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}
}
