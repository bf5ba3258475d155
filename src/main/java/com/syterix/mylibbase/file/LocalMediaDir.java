/*
 * Builds a view of the device's external images and videos, grouped by parent directory, from
 * MediaStore queries filtered to files that still exist on disk. updateMediaFiles scans the whole
 * image and/or video collection, returns every file it finds, and caches one LocalMediaDir per
 * directory in two static arrays. getMediaPaths only reads those caches, so it yields null until a
 * scan has filled them. An instance's getMediaFiles re-queries only paths under its own dirPath
 * and refreshes its count and last file, using one static Context shared by all instances.
 */
package com.syterix.mylibbase.file;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class LocalMediaDir {
	
	/**
	 * Used both as the scope of a query and as MediaFile.type, where only the image or video value
	 * is ever stored.
	 */
	public static int MODE_MEDIA_IMAGE = 1;
	public static int MODE_MEDIA_VIDEO = 2;
	public static int MODE_MEDIA_ALL= 0;
	/**
	 * Written only by updateMediaFiles; null before any scan or when the last scan found no
	 * existing file, and left unchanged when the provider returns a null cursor.
	 */
	private static LocalMediaDir[] imageMediaPaths;
	private static LocalMediaDir[] videoMediaPaths;
	/**
	 * The first non-null context given to any constructor wins and later ones are ignored;
	 * getMediaFiles needs it set.
	 */
	private static Context	mContext = null;
	public String name = null;
	public String dirPath = null;
	/**
	 * Starts at 1 because updateMediaFiles creates a directory only on its first file, then
	 * increments: three images in one folder give 1, 2, 3.
	 */
	public int childFileNum = 1;
	/**
	 * The file met last in cursor order for this directory.
	 */
	public MediaFile lastFile = null;
	public int mode = 0;
	
	public static class MediaFile{
		/**
		 * Holds the media file's own absolute path, not its directory.
		 */
		public String dirPath = null;
		public int type = 0;
		public MediaFile(String path,int type){
			dirPath = path;
			this.type =type;
		}
	}
	
	public LocalMediaDir(Context context,String name, String dirPath,int mode){
		if(context!=null&&mContext==null){
			mContext=context;
		}
		this.name = name;
		this.dirPath = dirPath;
		this.mode = mode;
	}
	
	/**
	 * Requires the static context to be set by an earlier constructor call with a non-null
	 * context, since queries go through mContext.
	 */
	public MediaFile[] getMediaFiles(){
		List<MediaFile> listsFile = new ArrayList<MediaFile>();
		if(mode == MODE_MEDIA_IMAGE || mode == MODE_MEDIA_ALL){
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = mContext.getContentResolver();
			String selection = MediaStore.Files.FileColumns.DATA + " like ?";  
			String[] proj = { MediaStore.Files.FileColumns.DATA }; 
			// The trailing % turns LIKE into a prefix match, so files in nested folders under
			// dirPath are returned as well.
			String[] arg = { dirPath + "%" };
			Cursor cursor = mContentResolver.query(mImageUri, proj, selection, arg, null);
			if(cursor!=null){
				// On an empty cursor moveToFirst leaves it after the last row, so the loop body
				// never runs.
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String path = cursor.getString(cursor.getColumnIndex(proj[0]));
					File file = new File(path);
					// MediaStore rows can outlive their files, so only paths that exist as regular
					// files are kept.
					if(file.exists()&&file.isFile()){
						listsFile.add(new MediaFile(file.getAbsolutePath(),MODE_MEDIA_IMAGE));
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		if(mode == MODE_MEDIA_VIDEO || mode == MODE_MEDIA_ALL){
			Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = mContext.getContentResolver();
			String selection = MediaStore.Files.FileColumns.DATA + " like ?";  
			String[] proj = { MediaStore.Files.FileColumns.DATA }; 
			String[] arg = { dirPath + "%" };
			Cursor cursor = mContentResolver.query(mVideoUri, proj, selection, arg, null);
			if(cursor!=null){
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					String path = cursor.getString(cursor.getColumnIndex(proj[0]));
					File file = new File(path);
					if(file.exists()&&file.isFile()){
						listsFile.add(new MediaFile(file.getAbsolutePath(),MODE_MEDIA_VIDEO));
					}
					cursor.moveToNext();
				}
				cursor.close();
			}
		}
		MediaFile[] mediaFiles = new MediaFile[listsFile.size()];
		// With no files, lastFile keeps its previous value while childFileNum below drops to 0.
		if(listsFile.size()>0){
			// In MODE_MEDIA_ALL videos are appended after images, so this is the last video when
			// any exist.
			this.lastFile = listsFile.get(listsFile.size()-1);
		}
		this.childFileNum = listsFile.size();
		for(int i=0;i<listsFile.size();i++){
			mediaFiles[i] = listsFile.get(i);
		}
		listsFile.clear();
		return mediaFiles;
	}
	
	// For MODE_MEDIA_ALL, image and video directories with the same path are merged into one entry.
	public static LocalMediaDir[] getMediaPaths(int mode){	
		// Returns the cached array itself, so changes to its entries persist into later calls.
		if(mode == MODE_MEDIA_IMAGE){
			return imageMediaPaths;
		}else if(mode == MODE_MEDIA_VIDEO){
			return videoMediaPaths;
		}
		else if(mode==MODE_MEDIA_ALL){
			List<LocalMediaDir> paths = new ArrayList<LocalMediaDir>();
			if(imageMediaPaths!=null){
				for(int j=0;j<imageMediaPaths.length;j++){
					// Copies are made so that summing video counts below leaves the cached image
					// entries untouched.
					LocalMediaDir newObj = new LocalMediaDir(mContext,imageMediaPaths[j].name,imageMediaPaths[j].dirPath,MODE_MEDIA_ALL);
					newObj.childFileNum = imageMediaPaths[j].childFileNum;
					newObj.lastFile = imageMediaPaths[j].lastFile;
					paths.add(newObj);
				}
			}
			if(videoMediaPaths!=null){
				
				for(int j=0;j<videoMediaPaths.length;j++){
					boolean bol=false;
				     for(int i=0;i<paths.size();i++){
				    	 // Image /a with 3 files and video /a with 2 become one entry with 5
				    	 // files, whose lastFile is the video's.
				    	 if(paths.get(i).dirPath.equals(videoMediaPaths[j].dirPath)){
				            bol=true;
				            paths.get(i).childFileNum+=videoMediaPaths[j].childFileNum;
				            paths.get(i).lastFile=videoMediaPaths[j].lastFile;
				            break;			            
				    	}			    	
				   }
				// Video-only directories are appended after all image directories.
				if(!bol){
						LocalMediaDir newObj = new LocalMediaDir(mContext,videoMediaPaths[j].name,videoMediaPaths[j].dirPath,MODE_MEDIA_ALL);
						newObj.childFileNum = videoMediaPaths[j].childFileNum;
						newObj.lastFile = videoMediaPaths[j].lastFile;
						                   
					    paths.add(newObj);				            				            				        
					   }
				}
			   
			}
			if(paths.size()>0){
				LocalMediaDir[] mediaPaths = new LocalMediaDir[paths.size()];
				for(int i=0;i<paths.size();i++){
					mediaPaths[i] = paths.get(i);
				}
				paths.clear();
				return mediaPaths;
			}
		}
		// Reached for an unknown mode or when neither cache holds any directory.
		return null;
	}
	
	/**
	 * Must run before getMediaPaths gives results; MODE_MEDIA_ALL refreshes both caches, a single
	 * mode refreshes only its own.
	 */
	public static MediaFile[] updateMediaFiles(Context context,int mode){
		List<MediaFile> listsFile = new ArrayList<MediaFile>();
		if(mode == MODE_MEDIA_IMAGE || mode == MODE_MEDIA_ALL){
			Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = context.getContentResolver();
			
			String[] proj = { MediaStore.Files.FileColumns.DATA };
			
			// No selection, so the whole external collection is scanned.
			Cursor cursor = mContentResolver.query(mImageUri, proj, null, null, null);
			
			if(cursor!=null){
				List<LocalMediaDir> paths = new ArrayList<LocalMediaDir>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					  	String path = cursor.getString(cursor.getColumnIndex(proj[0]));
	                    File file = new File(path);
	                    if(file.exists()&&file.isFile()){
	                    	MediaFile mediaFile=new MediaFile(file.getAbsolutePath(),MODE_MEDIA_IMAGE);
		                	listsFile.add(mediaFile);
		                	// Files are grouped by parent directory through a linear search over
		                	// the directories found so far, costing one comparison per known
		                	// directory for each file.
		                	File dir = file.getParentFile();
			                boolean bol=false;
		                	for(int i=0;i<paths.size();i++){
			                	if(paths.get(i).dirPath.equals(dir.getAbsolutePath())){
			                		bol=true;
			                		paths.get(i).childFileNum++;
			                		paths.get(i).lastFile=mediaFile;
			                		break;
			                	}
		                	}
		                	if(!bol){
		                		// Passing context here also fills the shared static context if it
		                		// is still unset.
		                		LocalMediaDir newDir = new LocalMediaDir(context,dir.getName(), dir.getAbsolutePath(),MODE_MEDIA_IMAGE);
		                		newDir.lastFile = mediaFile;
		                		paths.add(newDir);
		                	}
	                    }  	  
	                	cursor.moveToNext();	                    
				}
				cursor.close();
				// The cache is replaced only after a non-null cursor, and set to null when no file
				// survived the existence check.
				if(paths.size()>0){
					imageMediaPaths = new LocalMediaDir[paths.size()];
					for(int i=0;i<paths.size();i++){
						imageMediaPaths[i]=paths.get(i);
					}
					paths.clear();
				}else{
					imageMediaPaths =null;
				}
			}
		}
		
		if(mode == MODE_MEDIA_VIDEO || mode == MODE_MEDIA_ALL){
			Uri mVideoUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			ContentResolver mContentResolver = context.getContentResolver();
			
			String[] proj = { MediaStore.Files.FileColumns.DATA };
			
			Cursor cursor = mContentResolver.query(mVideoUri, proj, null, null, null);
			
			if(cursor!=null){
				List<LocalMediaDir> paths = new ArrayList<LocalMediaDir>();
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					  	String path = cursor.getString(cursor.getColumnIndex(proj[0]));
	                    File file = new File(path);
	                    if(file.exists()&&file.isFile()){
	                    	MediaFile mediaFile=new MediaFile(file.getAbsolutePath(),MODE_MEDIA_VIDEO);
		                	listsFile.add(mediaFile);
		                	File dir = file.getParentFile();
			                boolean bol=false;
		                	for(int i=0;i<paths.size();i++){
			                	if(paths.get(i).dirPath.equals(dir.getAbsolutePath())){
			                		bol=true;
			                		paths.get(i).childFileNum++;
			                		paths.get(i).lastFile=mediaFile;
			                		break;
			                	}
		                	}
		                	if(!bol){
		                		LocalMediaDir newDir = new LocalMediaDir(context,dir.getName(), dir.getAbsolutePath(),MODE_MEDIA_VIDEO);
		                		newDir.lastFile = mediaFile;
		                		paths.add(newDir);
		                	}
	                    }  	  
	                	cursor.moveToNext();	                    
				}
				cursor.close();
				if(paths.size()>0){
					videoMediaPaths = new LocalMediaDir[paths.size()];
					for(int i=0;i<paths.size();i++){
						videoMediaPaths[i]=paths.get(i);
					}
					paths.clear();
				}else{
					videoMediaPaths =null;
				}
			}
		}
		// The returned array lists images before videos, each in cursor order.
		MediaFile[] mediaFiles = new MediaFile[listsFile.size()];
		for(int i=0;i<listsFile.size();i++){
			mediaFiles[i] = listsFile.get(i);
		}
		listsFile.clear();
		return mediaFiles;
	}
}
