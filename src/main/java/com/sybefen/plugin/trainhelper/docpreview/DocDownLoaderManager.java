/*
 * Saves downloaded document page images to disk and passes the outcome to registered observers. A
 * PageDownloadCallback receives the downloaded bytes, decodes them to a Bitmap and saves it under
 * the shared savePath. It then notifies observers with status 1 for a saved path or 2 for a
 * failure, and shows the saved file in its ImageView.
 */
package com.sybefen.plugin.trainhelper.docpreview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import com.sybefen.fshttp.web.http.WebApiDownloadFileCallback;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.utils.TrainHelperFileUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class DocDownLoaderManager {
	    /**
	     * Folder handed to saveBitmap by every callback; one static value shared by all downloads.
	     */
	    public static String savePath;
	    /**
	     * Static list shared by all downloads; observers stay registered until removed from it.
	     */
	    public static List<DocDownloadObserver> observers = new ArrayList<>();

	    /**
	     * Observers hear nothing when imageView is null, so a callback without a view reports
	     * neither success nor failure.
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

	static final class PageDownloadCallback
	  implements WebApiDownloadFileCallback
	{
	  int pageIndex;
	  ImageView imageView;
	  int position;

	  public void completed(byte[] data, String fileName)
	  {
	    String savedPath = null;
	    if (data != null) {
	      FCLog.d("TrainhelperDocDownLoaderManager", "下载完成"+pageIndex);
	      Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
	      try
	      {
	        savedPath = TrainHelperFileUtil.saveBitmap(bitmap, pageIndex, DocDownLoaderManager.savePath);
	        // An empty path from saveBitmap counts as failure (2), and a non-empty one counts as
	        // success (1).
	        if (TextUtils.isEmpty(savedPath)) {
	          DocDownLoaderManager.notifyObservers(2,savedPath, imageView);
	        }else{
	        	DocDownLoaderManager.notifyObservers(1,savedPath, imageView);
	        }
	        if(imageView!=null){
	        	FCLog.d("TrainhelperDocDownLoaderManager", savedPath+"下载完成, 并显示"+pageIndex);
	        	ImageLoader.getInstance().displayImage("file:///" + savedPath, imageView, TrainHelperFileUtil.createImageOptions());
	        }

	        return;
	      }
	      catch (IOException e)
	      {
	    	  DocDownLoaderManager.notifyObservers(2,savedPath, imageView);
	        FCLog.d("TrainhelperDocDownLoaderManager", ""+position+"下载失败");
	      }

	    }else{
	    	// No bytes means the download failed, so status 2 is sent with no path.
	    	DocDownLoaderManager.notifyObservers(2,null, imageView);
	      FCLog.d("TrainhelperDocDownLoaderManager", ""+position+"下载失败");
	    }
	  }
	}
}
