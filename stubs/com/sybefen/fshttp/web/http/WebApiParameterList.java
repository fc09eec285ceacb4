// Stand-in for the host app's web API parameter list (com.sybefen.fshttp); plug-in's callers only.
package com.sybefen.fshttp.web.http;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WebApiParameterList implements Iterable<WebApiParameter> {
    private final List<WebApiParameter> params = new ArrayList<>();
    /** Set by WebApiUtils.buildFHEDataType: the "FHE_Data" value alone becomes the request body. */
    boolean fheData;

    public static WebApiParameterList create() {
        return new WebApiParameterList();
    }

    public WebApiParameterList with(String name, Object value) {
        params.add(new WebApiParameter(name, value));
        return this;
    }

    public WebApiParameterList add(String name, Object value) {
        return with(name, value);
    }

    /** Later values of a name replace earlier ones. */
    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        for (WebApiParameter p : params) {
            map.put(p.name, p.value);
        }
        return map;
    }

    @Override
    public Iterator<WebApiParameter> iterator() {
        return params.iterator();
    }
}
