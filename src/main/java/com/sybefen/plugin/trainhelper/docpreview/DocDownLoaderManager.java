package com.sybefen.plugin.trainhelper.docpreview;

import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class DocDownLoaderManager {
	    public static String savePath;
	    public static List<DocDownloadObserver> observers = new ArrayList<>();

	    /**
	     * Observers are told only when an ImageView is given; a null view suppresses the
	     * notification entirely, whatever the status.
	     */
	    public static void notifyObservers(int status,String path,ImageView imageView) {
	    	if(imageView!=null){
	    		for (DocDownloadObserver observer : observers) {
	    			observer.onDownloadResult(status, path);
		        }
	    	}
	    }

	    public interface DocDownloadObserver {
	        void onDownloadResult(int status,String picPath);
	    }
}
