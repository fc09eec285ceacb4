// Stand-in for the host app's web API failure kinds (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http;

public enum WebApiFailureType {
    /** The server answered (HTTP 200) but reported the call as failed. */
    Failure,
    /** The server answered with a non-2xx HTTP status. */
    HttpError,
    /** No answer: connection refused, timeout, I/O error. */
    NetworkError
}
