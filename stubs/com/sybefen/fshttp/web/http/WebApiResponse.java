// Stand-in for the host app's web API response wrapper (com.sybefen.fshttp); the plug-in only names it
// in TypeReference<WebApiResponse<T>>; the FHE calls it makes are parsed with getTypeReferenceFHE().
package com.sybefen.fshttp.web.http;

public class WebApiResponse<T> {
}
