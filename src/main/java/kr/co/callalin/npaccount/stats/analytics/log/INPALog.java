/*
 * Each log supplies a type name and an untyped body map.
 */
package kr.co.callalin.npaccount.stats.analytics.log;

import java.util.Map;

/**
 * A log of a given type whose body is read when it is enqueued.
 */
public interface INPALog {
    String getTypeName();

    Map getNXLogBody();
}
