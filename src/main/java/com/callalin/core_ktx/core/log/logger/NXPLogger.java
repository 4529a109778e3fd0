/*
 * Abstract sink for log entries: a subclass implements addLog to record one entry from its level,
 * category, tag, message, parameter map and stack trace information.
 */
package com.callalin.core_ktx.core.log.logger;

import com.callalin.core_ktx.core.log.constant.NXPLogLevel;
import com.callalin.core_ktx.core.log.model.NXPLogCategory;
import com.callalin.core_ktx.core.log.model.NXPStackTraceInfo;

import java.util.Map;

public abstract class NXPLogger {
   public abstract void addLog(NXPLogLevel level, NXPLogCategory category, String tag, String message, Map<Object, ? extends Object> params, NXPStackTraceInfo stackTraceInfo);
}
