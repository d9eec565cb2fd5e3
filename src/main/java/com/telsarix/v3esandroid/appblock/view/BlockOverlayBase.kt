package com.telsarix.v3esandroid.appblock.view

import android.content.Context
import android.widget.LinearLayout
import com.telsarix.v3esandroid.appblock.LockEventCallback

/**
 *  overlay를 사용하여 차단화면을 제시하기 위해 overlay에 사용될 객체는 구현 클래스에서 모두 동일한 instance method가 구현이 필요
 */
abstract class BlockOverlayBase : LinearLayout {
    constructor(context: Context): super(context)

    /**
     * Every overlay implements this same contract, so callers can show, hide and configure any of
     * them alike.
     */
    abstract fun show()
    abstract fun hide()
    abstract fun setDismissListener(listener: LockEventCallback)
    abstract fun setPkgName(pkgName: String)
}
