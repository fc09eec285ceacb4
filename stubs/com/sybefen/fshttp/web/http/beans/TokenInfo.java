// Stand-in for the host app's upload token bean (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http.beans;

public class TokenInfo {
    public String mToken;

    @Override
    public String toString() {
        return "TokenInfo{mToken=" + mToken + "}";
    }
}
