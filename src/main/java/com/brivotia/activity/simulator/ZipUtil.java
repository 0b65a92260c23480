/*
 * Extracts zip archives into a directory and packs a file or folder tree into a zip. Both extract
 * methods stream each entry in 2 KB chunks, recreate directory entries as folders under the target
 * directory, and log rather than rethrow a failure to close an entry. unzipToTempRecord writes
 * every file entry to one fixed file name, while unzip keeps the entry paths and skips any that
 * resolve outside the target. zip walks the tree recursively through addToZip, naming entries
 * relative to the parent of the given path.
 */
package com.brivotia.activity.simulator;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipUtil
{

	/**
	 * Returns the path of the fixed replay file, or an empty string when the archive has no file
	 * entries. Each file entry deletes and rewrites that same file, so with several files only the
	 * last one's bytes remain.
	 */
	public static String unzipToTempRecord(String zipFileName,String tmpDir) throws Exception
	{
		String tmpFile = "";
		ZipInputStream inZip = new ZipInputStream(

				new FileInputStream(zipFileName));

		ZipEntry zipEntry;

		String szName = "";
		while ((zipEntry = inZip.getNextEntry()) != null)
		{
			szName = zipEntry.getName();
			if (zipEntry.isDirectory())
			{
				// strip the trailing separator to get the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(tmpDir
						+ File.separator
						+ szName);
				folder.mkdirs();

			}else
			{
				// 在临时目录下建立临时文件
				
				tmpFile = tmpDir
						+ File.separator+"tempReplay.record";
				File f = new File(tmpFile);
				if (f.exists())
				{
					f.delete();
				}
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[2048];
				int len;
				// read returns -1 at the end of the current entry rather than the whole archive,
				// so this loop copies exactly one entry.
				while ((len = inZip.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					out.flush();
				}
				try
				{
					inZip.closeEntry();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				out.flush();
				out.close();
			}
		}
		
		inZip.close();
		
		return tmpFile;

	}
	
	
	public static void unzip(String ci_zipFileFullName,String tmpDir) throws Exception
	{
		ZipInputStream inZip = new ZipInputStream(

				new FileInputStream(ci_zipFileFullName));

		ZipEntry zipEntry;

		String szName = "";

		while ((zipEntry = inZip.getNextEntry()) != null)
		{
			szName = zipEntry.getName();
			if (zipEntry.isDirectory())
			{
				// strip the trailing separator to get the folder name
				szName = szName.substring(0, szName.length() - 1);
				File folder = new File(tmpDir
						+ File.separator
						+ szName);
				folder.mkdirs();

			}
			else
			{
				// 在临时目录下建立临时文件
				String tmpFile = tmpDir+ File.separator + szName;
				File f = new File(tmpFile);
				// skip entries that would be written outside the target directory
				if (!f.getCanonicalPath().startsWith(new File(tmpDir).getCanonicalPath() + File.separator))
				{
					// The next getNextEntry call skips past the unread data of the skipped entry.
					continue;
				}

				// File entries may come before their directory entries or without them, so parents
				// are created here; for example entry a/b.txt under /x needs /x/a.
				f.getParentFile().mkdirs();
				f.createNewFile();
				FileOutputStream out = new FileOutputStream(f);
				byte[] buffer = new byte[2048];
				int len;
				while ((len = inZip.read(buffer)) != -1)
				{
					out.write(buffer, 0, len);
					out.flush();
				}
				try
				{
					inZip.closeEntry();
				} catch (Exception e)
				{
					e.printStackTrace();
				}

				out.flush();
				out.close();
			}

		}
		inZip.close();

	}
	/**
	 * 将指定文件夹下的所有文档压缩打包，保存为指定的zip文件
	 * 
	 * @param pi_strFile
	 *            指定的文件夹路径
	 * @param pi_strZipOutFullPathName
	 *            指定的目标输出文件
	 */
	public static void zip(String pi_strFile, String pi_strZipOutFullPathName) throws Exception
	{
		// 建立zip输出流
		ZipOutputStream outZip = new ZipOutputStream(new FileOutputStream(pi_strZipOutFullPathName));

		// 建立File 目标文件
		File oFile = new File(pi_strFile);

		// 取得目标文件的部分
		String szRootName = oFile.getAbsoluteFile().getParent() + File.separator;
		// For example, for /sd/save the root is /sd/ and names start with save, so entries read
		// save/ and save/file.
		String szName = oFile.getName();

		// 调用真正的写包的方法
		addToZip(szRootName, szName, outZip);

		// 完成后关闭！
		outZip.finish();
		outZip.close();
	}

	/**
	 * 将指定的文档内容添加到压缩输出流中，使用递归调用写入子文件夹，每个子文件夹被作为一个ZIP Entry，子文件作为其对应父文件夹Entry中的内容。
	 * 
	 * @param pi_strRootName
	 *            将要压包的根目录
	 */
	private static void addToZip(String pi_strRootName, String pi_strName, ZipOutputStream pi_zip_out)
			throws Exception
	{
		// 如果传入的目标为空，则停止操作
		if (pi_zip_out == null)
		{
			return;
		}

		// 建立准备写包的文档
		File oFileWillPack = new File(pi_strRootName + pi_strName);
		// A directory gets an empty entry ending in the separator, then each child is added depth
		// first with its name appended to the parent's.
		if (oFileWillPack.isFile())
		{
			// 压缩文件为Entry入口
			ZipEntry oZipentry = new ZipEntry(pi_strName);
			FileInputStream in = new FileInputStream(oFileWillPack);
			// 持久化（打开）该Entry
			pi_zip_out.putNextEntry(oZipentry);
			int len = 2048;
			byte[] output = new byte[len];
			while ((len = in.read(output)) != -1)
			{
				pi_zip_out.write(output, 0, len);
			}
			// 压缩完成迅速关闭释放资源
			in.close();
			// 关闭该Entry
			pi_zip_out.closeEntry();
		} else
		{
			String fileList[] = oFileWillPack.list();
			// 为文件夹建立一个目录Entry
			pi_zip_out.putNextEntry(new ZipEntry(pi_strName + File.separator));
			pi_zip_out.closeEntry();
			// 如果是文件夹，递归
			int i = 0;
			while (i < fileList.length)
			{
				addToZip(pi_strRootName,pi_strName + File.separator+ fileList[i], pi_zip_out);
				i++;
			}
		}
	}

}
