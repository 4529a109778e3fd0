package com.callalin.core_ktx.core.utils.concurrent

import androidx.annotation.WorkerThread
import com.callalin.core_ktx.core.log.ToyLog
import com.callalin.core_ktx.core.log.model.DefaultCategory
import com.callalin.core_ktx.core.utils.NXPActivityUtil
import java.util.concurrent.CountDownLatch

/**
 * 직렬로 수행되는 작업을 정의하는 클래스
 *
 * @param callback 결과를 전달받을 콜백 객체
 */
abstract class NXPSerialTask<T, R>(private val callback: T) : Runnable {
    private val countDownLatch = CountDownLatch(1)

    override fun run() {
        try {
            startTask()
            // Blocks this thread until onComplete counts down, so a serial executor starts the
            // next task only after the result arrives. Without onComplete the thread stays
            // blocked.
            countDownLatch.await()
        } catch (e: Exception) {
            ToyLog.e(
                DefaultCategory.COMMON,
                "SerialTask exception [${e.localizedMessage}], stackTrace: ${e.stackTrace.joinToString()}"
            )
        }

    }

    /**
     * 실제 직렬로 처리할 작업이 동작하는 영역
     */
    @WorkerThread
    abstract fun startTask()

    /**
     * 결과를 콜백에게 전달하는 메소드
     * 결과 전달을 메인 스레드에 요청한 뒤, [countDownLatch]를 카운트 다운함
     *
     * @param result
     */
    fun onComplete(result: R) {
        // dispatchResult is only posted, so it may run after the next task has started.
        NXPActivityUtil.mainHandler.post(Runnable {
            dispatchResult(callback, result)
        })

        // Task가 수행되고 있는 스레드의 Lock 해제를 위함
        countDownLatch.countDown()
    }

    /**
     * 콜백에 결과를 전달하는 메소드 (Main Thread)
     *
     * @param callback
     * @param result
     */
    abstract fun dispatchResult(callback: T, result: R)
}
