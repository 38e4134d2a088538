/*
 * Keeps a single account text file under SnailGame/System on external storage and reads or writes
 * its whole content as one string. The constructor creates the folder and an empty file if they
 * are absent. getAccount and setAccount do nothing unless storage is mounted, and any I/O error is
 * printed and swallowed, so getAccount then returns an empty string.
 */
package com.cyrorel.data;

import android.os.Environment;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;

public class AccountFile {
	private File fold;
	public final static String SNAIL_GAME = "SnailGame";
	public final static String SYSTEM = "System";
	/**
	 * Fixed file name used inside the System folder.
	 */
	public final static String ACCOUNT = "8a908ad6-be75-488a-9242-d251fdb0a71f.json";
	private File accountFile;

	public AccountFile() {
		File sdcardDir = Environment.getExternalStorageDirectory();
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(sdcardDir.getPath()).append("/")
				.append(SNAIL_GAME).append("/").append(SYSTEM);
		fold = new File(stringBuilder.toString());
		// The result of mkdirs is ignored; accountFile is assigned before createNewFile, so it is
		// set even when creating the file throws.
		fold.mkdirs();
		try {
			StringBuilder accountFileStringBuilder=new StringBuilder();
			accountFileStringBuilder.append(fold.getPath()).append("/").append(AccountFile.ACCOUNT);
			accountFile=new File(accountFileStringBuilder.toString());
			accountFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static boolean sdcardExist(){
		String stage= Environment.getExternalStorageState();
		return stage.equals(Environment.MEDIA_MOUNTED);
	}
	
	public String getAccount(){
		String account="";
		if(sdcardExist()){
			try {
				FileReader fileReader=new FileReader(accountFile);
				char[] buffer=new char[1024];
				int length=0;
				StringBuilder accountStringBuilder=new StringBuilder();
				// Reads in 1024-char chunks until read returns -1, so content of any length comes
				// back whole.
				while((length=fileReader.read(buffer))!=-1){
					accountStringBuilder.append(buffer, 0, length);
				}
				fileReader.close();
				account=accountStringBuilder.toString();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return account;
	}
	
	public void setAccount(String accountStrings){
		if(sdcardExist()){
			try {
				// FileWriter opened without append truncates the file, so each call replaces the
				// previous content entirely.
				FileWriter writer=new FileWriter(accountFile);
				writer.write(accountStrings);
				writer.flush();
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
