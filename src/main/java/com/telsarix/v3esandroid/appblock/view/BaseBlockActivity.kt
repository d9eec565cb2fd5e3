/*
 * Base for block screens that finishes the screen when a broadcast with BLOCK_ACTION arrives. The
 * receiver is registered in onCreate and removed in onDestroy. The companion object holds one
 * dismiss callback shared by all block screens, which AppBlockActivity reads when its confirm
 * button is pressed.
 */
package com.telsarix.v3esandroid.appblock.view

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import com.telsarix.v3esandroid.appblock.LockEventCallback

/**
 * 차단 관련 Activity 에서 공통으로 사용하는 코드를 정의
 */
abstract class BaseBlockActivity : AppCompatActivity() {
    /**
     *  BroadcastReceiver호출에 따른 차단화면 종료 처리
     */
    private val finishReceiver: BroadcastReceiver by lazy {
        // Because of lazy, onCreate and onDestroy use the same receiver instance, and any matching
        // broadcast finishes the screen whatever extras it carries.
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                finish()
            }
        }
    }

    /**
     *  Activity 메시지를 전송하기 위한 용도임.
     */
    companion object {

        /**
         * The receiver is registered as not exported, so only broadcasts from within the app with
         * this action reach it.
         */
        const val BLOCK_ACTION = "ACTION_BLOCK_ACT_FINISH"

        /**
         * A null value means no callback, and the safe call in AppBlockActivity then skips
         * notifying.
         */
        private  var dismissListener: LockEventCallback? = null

        fun getDismissListener(): LockEventCallback? {
            return dismissListener
        }
        fun setDismissListener(dismiss: LockEventCallback?) {
            assignDismissListener(dismiss)
        }
        fun assignDismissListener(dismiss: LockEventCallback?) {
            this.dismissListener = dismiss
        }
    }

    /**
     * 차단화면 생성 시 종료용 BroadcastReceiver를 등록
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 동적으로 receiver 등록
        ContextCompat.registerReceiver(this, finishReceiver,
            IntentFilter(BLOCK_ACTION), ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * Activity 종료시, BroadcastReceiver 해제
     */
    override fun onDestroy() {
        super.onDestroy()
        unregisterReceiver(finishReceiver)
    }
}
