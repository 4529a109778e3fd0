package com.callalin.core_ktx.core.utils.concurrent

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.sync.Mutex

/**
 * SerialTaskManager 동작과 유사하지만, Coroutines의 주요 API를 반환하고 결과값을 보장할 수 있도록 구현됨
 *
 * @constructor Create empty NXPSerialJobManager
 */
class NXPSerialJobManager {
    private val mutex = Mutex()

    suspend fun <T> submit(
        dispatcher: CoroutineDispatcher = Dispatchers.Main,
        task: suspend CoroutineScope.() -> T
    ): T {
        // The task itself releases the lock when it ends, even if this caller is cancelled and stops
        // waiting, so tasks run one at a time in the order they reach the lock. Calling submit from
        // inside a task waits forever.
        mutex.lock()
        return CoroutineScope(dispatcher).async {
            try {
                task()
            } finally {
                mutex.unlock()
            }
        }.await()
    }
}
