// Stand-in for the host's request argument type (com.sybefen.lib.pay.bean.arg); its JSON is a cache key part.
package com.sybefen.lib.pay.bean.arg;

import java.io.Serializable;

public interface IArg extends Serializable {
}
