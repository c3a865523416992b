/*
 * An update-check response: IsTrue as an int flag, ErrorMess, and ObjectMess with app name,
 * version, build, size, file and download URL; the field and nested class share that name.
 */
package com.melvalix.mobileapp.bean;

public class UpdateBean {

	public ObjectMess ObjectMess;
	public int IsTrue;
	public String ErrorMess;
	
	public class ObjectMess{
		 public String AppName;
		 public String QrcodeImage;
		 public String UploadUser;
		 public int Size;
		 public String Desc;
		 public String BuildVersion;
		 public String File;
		 public String Version;
		 public String Id;
		 public int UploadUserId;
		 public String UploadTime;
		 public String Url;
		 public int AppType;
	}

}
