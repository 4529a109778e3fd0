package com.callalin.core_ktx.core.log.logger

import android.os.Bundle

import com.callalin.core_ktx.core.extensions.containsEmail
import com.callalin.core_ktx.core.extensions.getMaskedEmail

import kotlin.reflect.full.memberProperties
import kotlin.time.Duration

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * 내부에서만 사용하는 기능
 *
 */
internal fun Any?.maskPersonalDataInObject(): Any? {
    return when {
        this == null -> {
            null
        }
        this::class.java.isPrimitive -> {
            this
        }
        this is Byte || this is Short || this is Int || this is Long || this is Float || this is Double || this is Char || this is Boolean || this is Void -> {
            this
        }
        this is String -> {
            if (this.containsEmail()) {
                this.getMaskedEmail()
            } else {
                this
            }
        }
        this::class.isData -> {
            val map: Map<String, Any?> = this.asMap()
            map.maskPersonalDataInObject()
        }
        this is Bundle -> {
            // Null bundle entries become "null" before masking.
            val map: Map<String, Any> = this.keySet().associateWith { key ->
                this[key] ?: "null"
            }
            map.maskPersonalDataInObject()
        }
        this is List<*> -> {
            val list = this.map { item ->
                item.maskPersonalDataInObject()
            }
            list
        }
        this is Map<*, *> -> {
            val maskKeys = arrayOf(
                "pw", "password", "pass_word", "passwd",
                "token", "thirdPartyToken", "accessToken", "key_accessToken", "nptoken", "access_Token",
                "PhoneNumber", "Phone_Number"
            )

            val maskedMap = mutableMapOf<Any?, Any?>()
            for (key in this.keys) {
                // Null keys are dropped from the result.
                if (key == null) continue

                // Key match ignores case, and the value is replaced outright without being
                // inspected.
                if (key is String && maskKeys.any { maskKey -> key.equals(maskKey, true) }) {
                    maskedMap[key] = "hidden"
                    continue
                }
                // Values that mask to null are stored as the string "null".
                maskedMap[key] = this[key].maskPersonalDataInObject() ?: "null"
            }
            maskedMap
        }
        else -> {
            // Any other type is reduced to its toString() text.
            this.toString()
        }
    }
}

internal fun <K,V> HashMap<K,V>.toJsonString(): String {
    return JSONObject(this).toString()
}


/**
 * DataClass를 맵으로 변환
 *
 */
internal inline fun <reified T : Any> T.asMap():Map<String, Any?>{

    val membersByName = this::class.memberProperties.associateBy { member -> member.name }
    return membersByName.keys.associateWith { name ->
        membersByName[name]?.call(this)
    }
}


/**
 * 코루틴 시간마다 반복 실행
 * @param scope: <스코프>. Dispatcher.main.immediate 권장 (화면에 변화를 주기 때문)
 * @param period 반복 실행 간격
 * @param initialDelay 최초 실행 지연시간
 * @param action: 실행할 명령
 *
 *
 * 코루틴 실행문 고려사항
 * 기본적으로 해당 action 내에서 withContext를 사용할 수 있으나
 * 해당 repeat 코루틴은 Action 이 끝나지 않는 한, 다음 루틴을 실행하지 않으므로,
 * 꼭 async/await를 사용할 때 결과 값을 짧는 시간 내에 반환하도록 구성
 *
 *
 */
internal fun scheduleCoroutineAtFixedRate(
    scope: CoroutineScope, period: Duration, initialDelay: Duration = Duration.ZERO, action: RunnableCoroutine
) {

    // Returns immediately. The loop runs in scope and stops only when that scope is cancelled.
    scope.launch {
        delay(initialDelay)
        // One mutex for the whole schedule, so every run receives the same instance.
        val mutex = Mutex()
        while (true) {
            // Each tick starts a separate child without waiting for the previous run, so period is
            // measured from launch to launch.
            launch { action.runRunnableCoroutine(mutex) { this } }
            delay(period)
        }
    }
}

/**
 * Runs the action in the scope that scope gives, holding mutex, so runs never overlap.
 */
internal suspend fun RunnableCoroutine.runRunnableCoroutine(mutex: Mutex, scope: () -> CoroutineScope) {
    mutex.withLock {
        withContext(scope().coroutineContext) {
            this@runRunnableCoroutine.run()
        }
    }
}
