/*
 * Describes a saved image or recording file built from its path and carries it through a Parcel.
 * The constructor strips the extension from the name and pulls a capture time out of the path's
 * last segment. equals and hashCode both use only fileDir, so two entries with the same path count
 * as one in sets and maps.
 */
package com.dalverix.mvms.local.bean;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.util.regex.Pattern;

public class LoadImage implements Parcelable {

	private String timeId;
	private String fileTime;
	private int fileType = 0;
	private String fileDir;
	private String fileName;

	public LoadImage(String dir, int fileType, String name) {

		Log.w("YYY", dir);
		// fileType 0 (Constants.IMAGE_FILE) strips ".jpg" and any other value strips ".avi";
		// String.replace removes every occurrence of that text, not only a trailing one.
		if (fileType == 0) {
			this.fileName = name.replace(".jpg", "");
		} else {
			this.fileName = name.replace(".avi", "");
		}
		this.fileType = fileType;
		this.fileDir = dir;
		String tDevTime = null;
		// Takes the text between the last "/" and the last "."; for "/a/x_12345678-123456_1.jpg"
		// this is "x_12345678-123456_1", which is then split on "_".
		if (dir.lastIndexOf("/") > 0 && dir.lastIndexOf(".") > 0) {
			tDevTime = dir.substring(dir.lastIndexOf("/") + 1,
					dir.lastIndexOf("."));
		}
		String[] devRec = tDevTime.split("_");
		Log.e("YYY", tDevTime);
		int index = -1;
		// find the "yyyyMMdd-HHmmss" part of the file name
		for (int i = 0; i < devRec.length; i++) {
			// Pattern.matches needs the whole segment to match, so only a segment of exactly eight
			// digits, a hyphen and six digits qualifies; the first such segment wins.
			if (Pattern.matches("^\\d{8}-\\d{6}", devRec[i])) {
				index = i;
				break;
			}
		}

		// If no segment matched, timeId and fileTime stay null. For "12345678-123456", timeId is
		// "12345678" and fileTime is "1234-56-78 12:34:56"; substring(9, 11) starts past the
		// hyphen at index 8.
		if (index >= 0) {
			this.timeId = devRec[index].substring(0, 8);
			this.fileTime = devRec[index].substring(0, 4) + "-"
					+ devRec[index].substring(4, 6) + "-"
					+ devRec[index].substring(6, 8) + " "
					+ devRec[index].substring(9, 11) + ":"
					+ devRec[index].substring(11, 13) + ":"
					+ devRec[index].substring(13, 15);
			Log.i("YYY", fileTime);
		}
	}

	@Override
	public boolean equals(Object o) {

		LoadImage entity = (LoadImage) o;
		return this.getFileDir().equals(entity.getFileDir());
	}

	public String getFileDir() {
		return fileDir;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileTime() {
		return fileTime;
	}

	public int getFileType() {
		return fileType;
	}

	public String getTimeId() {
		return timeId;
	}

	@Override
	public int hashCode() {
		return this.getFileDir().hashCode();
	}

	public void setFileDir(String fileDir) {
		this.fileDir = fileDir;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setFileTime(String fileTime) {
		this.fileTime = fileTime;
	}

	public void setFileType(int fileType) {
		this.fileType = fileType;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	@Override
	public String toString() {
		return "LoadImage{" + "timeId='" + timeId + '\'' + ", fileTime='"
				+ fileTime + '\'' + ", fileType=" + fileType + ", fileDir='"
				+ fileDir + '\'' + ", fileName='" + fileName + '\'' + '}';
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Field order here must match the reads in the Parcel constructor.
		dest.writeString(this.timeId);
		dest.writeString(this.fileTime);
		dest.writeInt(this.fileType);
		dest.writeString(this.fileDir);
		dest.writeString(this.fileName);
	}

	protected LoadImage(Parcel in) {
		this.timeId = in.readString();
		this.fileTime = in.readString();
		this.fileType = in.readInt();
		this.fileDir = in.readString();
		this.fileName = in.readString();
	}

	public static final Parcelable.Creator<LoadImage> CREATOR = new Parcelable.Creator<LoadImage>() {
		@Override
		public LoadImage createFromParcel(Parcel source) {
			return new LoadImage(source);
		}

		@Override
		public LoadImage[] newArray(int size) {
			return new LoadImage[size];
		}
	};
}
