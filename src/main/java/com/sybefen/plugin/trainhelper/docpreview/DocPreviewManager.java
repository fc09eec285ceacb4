/*
 * Asks the server to convert a document into HTML pages and polls until the converted page list is
 * complete. getPreviewInfo fetches and caches the document info, then
 * launchRemoteProcessTransDoc2Html starts the conversion. On success, continuePollTask posts
 * delayed messages to a background handler thread, which calls queryTransStatus again and again.
 * Polling stops when the list length matches the cached page count, or when the 30-second timeout
 * fires. A session counter links each request to the current run, so reset and release drop late
 * replies. The class also keeps a last-page cache per courseware and loads page frame URLs into a
 * WebView.
 */
package com.sybefen.plugin.trainhelper.docpreview;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.core.http.FsHttp;
import com.core.http.callback.BaseCallBack;
import com.core.http.callback.JsonCallback;
import com.sybefen.fxlog.FCLog;
import com.sybefen.plugin.trainhelper.beans.CommonResult;
import com.sybefen.plugin.trainhelper.beans.WebDocPreviewInfo;
import com.sybefen.plugin.trainhelper.beans.WebDocTransStatus;
import com.sybefen.plugin.trainhelper.interfaces.IDocPreviewCallBack;
import com.sybefen.plugin.trainhelper.utils.URLUtil;
import com.tencent.smtt.sdk.WebView;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Response;

public class DocPreviewManager
{
  private static DocPreviewManager instance;
  /**
   * Keyed by courseware id; the value is the page last passed to saveLastPage.
   */
  private static HashMap<Integer, Integer> lastPageCache = null;
  /**
   * Keyed by document path and static, so all instances share it; getPageCount reads 0 for any
   * path not cached here.
   */
  private static HashMap<String, WebDocPreviewInfo> previewInfos = new HashMap();
  private Handler pollHandler;
  IDocPreviewCallBack callback;
  private HandlerThread pollThread;
  /**
   * Each request captures this value when sent and ignores its reply if it has changed, so a
   * stopped run cannot restart polling. It is volatile because the poll thread and HTTP callbacks
   * both read it.
   */
  private volatile int pollSession;
  
  DocPreviewManager() {
	    initPollHandler();
	    // lastPageCache is static but reassigned here, so it is only usable after the first
	    // getInstance call; before that getLastPage returns -999.
	    lastPageCache = new HashMap();
	  }

  /**
   * Double-checked creation under the class lock; the first call also starts the poll thread and
   * creates the last-page cache.
   */
  public static DocPreviewManager getInstance()
  {
    if (instance == null)
    {
    	synchronized (DocPreviewManager.class)
    	{
    		if (instance == null) {
    			instance = new DocPreviewManager();
    		}
    		return instance;
          }
    }
    return instance;
  }
  
  private void initPollHandler()
  {
    if (pollThread == null)
    {
      // This thread's looper runs handleMessage, so the timeout reaches callback.onCommonResult on
      // this background thread, not the UI thread.
      this.pollThread = new HandlerThread("docTransPollThread");
      this.pollThread.start();
      this.pollHandler = new Handler(this.pollThread.getLooper())
      {
        // 0: query the conversion status again, 1: polling timed out
        @Override
        public void handleMessage(Message message)
        {
          switch (message.what)
          {
          case 0:
        	  if (message.obj != null && message.obj instanceof DocPreviewManager.PollTask)
        	  {
        		  DocPreviewManager.PollTask pollTask = (DocPreviewManager.PollTask)message.obj;
        		  DocPreviewManager.this.queryTransStatus(pollTask.docPath, pollTask.callback);
        	  }
        	  break;
          case 1:
        	  FCLog.d("DocPreviewManager", "MSG_POLL_TIME_OUT");
        	  // Clearing both message kinds ends the run: no further poll fires, and no extra
        	  // timeout repeats the failure report.
        	  removeMessages(0);
              removeMessages(1);
              if (DocPreviewManager.this.callback != null)
              {
            	  DocPreviewManager.this.callback.onCommonResult(new CommonResult(-1, "课程页面加载失败，请稍后重试！", 0));
              }
        	  break;
          default:
        	  break;
          }
        }
      };
    }
  }
  
  /**
   * Cancels pending polls and timeouts and clears both caches, so any later last page or page count
   * lookups read as empty.
   */
  public void reset()
  {
    this.pollSession++;
    this.pollHandler.removeMessages(0);
    this.pollHandler.removeMessages(1);
    this.lastPageCache.clear();
    this.previewInfos.clear();
    this.callback = null;
  }
  
  /**
   * Cancels pending polls and timeouts only; the kept pages stay for the detail screen.
   */
  public void release()
  {
    this.pollSession++;
    this.pollHandler.removeMessages(0);
    this.pollHandler.removeMessages(1);
    this.callback = null;
  }
  
  public int getLastPage(int coursewareId)
  {
    if (this.lastPageCache == null) {
      // -999 means no page is known for this courseware.
      return -999;
    }
    Integer page = this.lastPageCache.get(Integer.valueOf(coursewareId));
    if (page == null) {
      return -999;
    }
    return page.intValue();
  }
  
  public void saveLastPage(int coursewareId, int page)
  {
    if (this.lastPageCache == null) {
      return;
    }
    this.lastPageCache.put(Integer.valueOf(coursewareId), Integer.valueOf(page));
  }
  
  public void getPreviewInfo(final String docPath, final IDocPreviewCallBack callback)
	{
	    FCLog.d("DocPreviewManager", "getPreviewInfo, docNPath = " + docPath);
	    FsHttp.get(URLUtil.getPreviewInfoUrl())
	    .addParam("path", docPath)
	    .request(new JsonCallback<WebDocPreviewInfo>()
	    {
	      public void onSuccess(WebDocPreviewInfo result, int id)
	      {
	        handleSuccess(result, id);
	      }

	      public void handleSuccess(WebDocPreviewInfo info, int id)
	      {
	        if (info == null) {
	          return;
	        }
	        // Replies for another path, or for a document that cannot be previewed, are dropped
	        // without any callback, so the caller hears nothing in these cases.
	        if (!docPath.equals(info.path)) {
	        return;
	        }
	        if (!info.canPreview) {
	         return;
	        }
	    // Caching before conversion starts lets queryTransStatus compare the converted list
	    // against info.pageCount.
	    cachePreviewInfo(info);
	        launchRemoteProcessTransDoc2Html(docPath, callback);
	        if (callback != null) {
	          callback.onPreviewInfo(info);
	        }
	      }
	      
	      public void onFail(int errorCode, String errorMsg, IOException e)
	      {
	        if (callback != null) {
	          callback.onCommonResult(new CommonResult(errorCode, errorMsg, 2));
	        }
	      }
	    });
	  }
  
  private void launchRemoteProcessTransDoc2Html(final String docPath, final IDocPreviewCallBack callback)
	  {
	    FCLog.d("DocPreviewManager", "launchRemoteProcessTransDoc2Html, docNPath = " + docPath);
	    final int session = pollSession;
	    FsHttp.get(URLUtil.getCheckPdf2HtmlStatusUrl()).
	    	addParam("path", docPath)
	    .request(new BaseCallBack<Response>()
	    {
	      public void onSuccess(Response result, int id)
	      {
	        handleResponse(result, id);
	      }

	      public void handleResponse(Response response, int id)
	      {
	        // A 200 reply starts polling and any other code is reported as type 2, but both happen
	        // only while the session is unchanged.
	        if (response.code() == 200 && session == pollSession) {
	          continuePollTask(docPath, callback);
	        } else if (session == pollSession && callback != null) {
	          callback.onCommonResult(new CommonResult(response.code(), response.message(), 2));
	        }
	      }
	      
	      public void onFail(int errorCode, String errorMsg, IOException e)
	      {
	        if (callback != null) {
	          callback.onCommonResult(new CommonResult(errorCode, errorMsg, 2));
	        }
	      }
	    });
	  }
  
  private void queryTransStatus(final String docPath, final IDocPreviewCallBack callback)
	  {
	    FCLog.d("DocPreviewManager", "queryTransStatus, docNPath = " + docPath);
	    final int session = pollSession;
	    FsHttp.get(URLUtil.getQueryPdf2HtmlStatusUrl()).
	    addParam("path", docPath)
	    .request(new JsonCallback<WebDocTransStatus>()
	    {
	      public void onSuccess(WebDocTransStatus result, int id)
	      {
	        handleStatus(result, id);
	      }

	      public void handleStatus(WebDocTransStatus status, int id)
	      {
		        if (session != pollSession) {
		          return;
		        }
		        // A missing or empty list means no pages are ready yet, so polling goes on without
		        // telling the callback.
		        if ((status == null) || (status.list == null) || (status.list.size() <= 0))
		        {
		          continuePollTask(docPath, callback);
		          return;
		        }
		        if (pollHandler != null) {
		          // A non-empty reply cancels every pending timeout, so the 30-second limit only
		          // counts while no pages come back.
		          pollHandler.removeMessages(1);
		        }
		        if (callback != null) {
		          // The callback gets the partial list on every round, so it may receive a growing
		          // list several times.
		          callback.onSuccess(status.list);
		        }
		        int pageCount = 0;
		        WebDocPreviewInfo info = previewInfos.get(docPath);
		        if (info != null) {
		          pageCount = info.pageCount;
		        }
		        // Example: with pageCount 10 and 4 pages ready, the callback sees 4 and polling
		        // continues; at 10, polling stops. With no cached info, pageCount stays 0, which a
		        // non-empty list never equals, so polling never ends this way.
		        if (pageCount != status.list.size())
		        {
		          continuePollTask(docPath, callback);
		          return;
		        }
		        FCLog.d("DocPreviewManager", "poll finish, count = " + status.list.size());
		        if (pollHandler != null) {
		          // This removes only pending polls; the timeouts were already cleared above.
		          pollHandler.removeMessages(0);
		        }
	      }
	      
	      // A failed query schedules nothing more, but the timeout posted before it still fires 30
	      // seconds later and reports failure, unless reset or release runs first.
	      public void onFail(int errorCode, String errorMsg, IOException e) {}
	    });
	  }
  
  public boolean loadDocHtmlContentByPage(String docPath, int pageIndex, WebView wv, boolean forceReload)
  {
    FCLog.d("DocPreviewManager", "loadDocHtmlContentByPage, docNPath = " + docPath + ", pageIndex = " + pageIndex);
    if ((TextUtils.isEmpty(docPath)) || (wv == null)) {
      return false;
    }
    // The page count comes from previewInfos, so it is 0 until getPreviewInfo has cached this
    // path.
    String url = URLUtil.getPreviewFrameUrl(docPath, pageIndex, getPageCount(docPath));
    Object tag = wv.getTag();
    // The WebView tag holds the last URL loaded into it; the same URL without forceReload skips
    // loading and returns false.
    if ((!forceReload) && (tag != null) && ((tag instanceof String)) && (url.equals(tag))) {
      return false;
    }
    wv.setTag(url);
    wv.loadUrl(url);
    return true;
  }
  
  private void continuePollTask(String docPath, IDocPreviewCallBack callback)
 {
   FCLog.d("DocPreviewManager", "continuePollTask, docNPath = " + docPath);
    if (pollHandler == null) {
     return;
   }
   Message message = pollHandler.obtainMessage(0);
   message.obj = new PollTask(docPath, callback);
   // Example: a reply at t=0 schedules the next query at 0.5 s and a timeout at 30 s. Earlier
   // timeouts are not removed here, so after a run of empty replies the oldest one fires first.
   pollHandler.sendMessageDelayed(message, 500L);
   pollHandler.sendEmptyMessageDelayed(1, 30000L);
   // The timeout branch of handleMessage reports failure to the callback stored here.
   this.callback = callback;
 }
  
  private void cachePreviewInfo(WebDocPreviewInfo previewInfo)
  {
    previewInfos.put(previewInfo.path, previewInfo);
  }
  
  public int getPageCount(String docPath)
  {
	  WebDocPreviewInfo info = previewInfos.get(docPath);
    if (info == null) {
      return 0;
    }
    return info.pageCount;
  }
  
  /**
   * Message payload that carries the path and callback to the poll thread for the next
   * queryTransStatus.
   */
  private static class PollTask
  {
    public String docPath;
    public IDocPreviewCallBack callback;
    
    public PollTask(String docPath, IDocPreviewCallBack callBack)
    {
      this.docPath = docPath;
      this.callback = callBack;
    }
  }
}
