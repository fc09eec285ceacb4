package com.sybefen.plugin.trainhelper.docpreview;

import java.util.ArrayList;

/**
 * A document reader view: opens the page files of a document and lays them out again.
 */
public abstract interface DocPreviewInterface
{
  /**
   * lastPage is 1-based; docKey is the courseware id the last page is kept under.
   */
  void openDocument(ArrayList<String> pages, int lastPage, String docPath, int pageCount, String docKey);

  void reloadPages();
}
