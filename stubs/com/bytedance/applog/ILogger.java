// Stand-in for ByteDance AppLog's log sink (com.bytedance.applog.ILogger); not ByteDance's code.
package com.bytedance.applog;

public interface ILogger {
    void log(String msg, Throwable throwable);
}
