// Stand-in for the X5 web view's resource response (com.tencent.smtt.export.external.interfaces);
// plug-in's callers only (they read nothing from it).
package com.tencent.smtt.export.external.interfaces;

/**
 * Holds nothing here, while the X5 class carries a status code, headers and a body.
 */
public class WebResourceResponse {
}
