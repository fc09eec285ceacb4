// Stand-in for the host's request argument base (com.sybefen.lib.pay.bean.arg); subclasses add public fields.
package com.sybefen.lib.pay.bean.arg;

public class Arg implements IArg {
}
