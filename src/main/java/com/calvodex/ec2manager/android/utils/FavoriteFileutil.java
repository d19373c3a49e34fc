package com.calvodex.ec2manager.android.utils;

import android.content.Context;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;
import java.util.Set;

/**
 * Helper class to perform write/delete operations on the internal storage with respect to storing favorite instances
 */
public class FavoriteFileutil {
	
	Context context;
	File file;
	
	public FavoriteFileutil(Context context) {
		this.context = context;
	}

	/**
	 * Favorites are stored as ids that each end with a comma, e.g. "i-1,i-2,".
	 */
	private String fileName = "favoriteInstances.txt";

	public void appendToFile(String dataToWrite) throws IOException {
		// Adding the favorite instance to the observer object and appending it to the file
		FileOutputStream fOut = null;
		try {
			// The in-memory set is updated first, so it changes even if the write fails.
			EC2Delegate.getConfig().getObserver().getFavoriteInstances().add(dataToWrite);
			// MODE_APPEND adds to the end of the file. Any duplicate ids collapse into the set
			// when the file is read.
			fOut = context.openFileOutput(fileName, Context.MODE_APPEND);
			fOut.write((dataToWrite + ",").getBytes());
			fOut.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void removeFromFile(String dataToRemove) throws IOException {

		FileOutputStream fOut = null;
		try {
			EC2Delegate.getConfig().getObserver().getFavoriteInstances().remove(dataToRemove);
			// MODE_PRIVATE truncates the file. It is then rewritten from the set, which no longer
			// holds the removed id.
			fOut = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			fOut.flush();
			Set <String> favIns = EC2Delegate.getConfig().getObserver().getFavoriteInstances();
			for (String favorite : favIns) {
				fOut.write((favorite + ",").getBytes());
			}
			fOut.flush();
		} catch(Exception ex) {
		}
		finally {
			if (fOut != null) {
				try {
					fOut.close();
				} catch (Exception e) {
				}
			}
		}
	}

	public void readFromFile() throws IOException {
		FileInputStream fIn = null;
		DataInputStream dIn = null;
		boolean readable = false;
		try {
			fIn = context.openFileInput(fileName);
			dIn = new DataInputStream(fIn);
			BufferedReader br = new BufferedReader(new InputStreamReader(dIn));
			String receivedString = "";
			StringBuilder stringBuilder = new StringBuilder();
			String[] instanceList;
			Set <String> favIns = new HashSet<String>();
			// Lines are joined with no separator. Written data contains no newlines, so the whole
			// file is one line.
			while ((receivedString = br.readLine()) != null) {
				readable = true;
				stringBuilder.append(receivedString);
			}
			// split drops trailing empty strings, so "i-1,i-2," gives two entries.
			instanceList = stringBuilder.toString().split(",");
			// A file with no lines leaves readable false and the set empty.
			if(readable) {
				for(String instance : instanceList) {
					favIns.add(instance);
				}
			}
			// The set of favorite instances read from the file is made available through the observer object.
			EC2Delegate.getConfig().getObserver().setFavoriteInstances(favIns);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (fIn != null) {
				try {
					fIn.close();
				} catch (Exception e) {
				}
			}
			if (dIn != null) {
				try {
					dIn.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
