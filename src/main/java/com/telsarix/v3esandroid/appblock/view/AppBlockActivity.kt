package com.telsarix.v3esandroid.appblock.view

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.telsarix.v3esandroid.R
import com.telsarix.v3esandroid.apiserver.AppLockApiHelper
import com.telsarix.v3esandroid.apiserver.applock.AppLockReqData
import com.telsarix.v3esandroid.apiserver.applock.array.Apps
import com.telsarix.v3esandroid.google.fcm.FcmTokenHelper
import com.telsarix.v3esandroid.settingmgr.SettingsStore

/**
 * "app lock" 요청시 출력되는 잠금화면 GUI
 * 접속 차단 대상 앱을 의미하는 애플리케이션 패키지명을 intent로 전달받음.
 */
class AppBlockActivity : BaseBlockActivity(), View.OnClickListener {
    /**
     *  차단화면에서 빠져나오는 동작 처리
     */
    private fun goHome() {
        // 잠금 화면을 빠져나가기 위해 HOME 화면으로 이동
        val homeIntent = Intent()
        homeIntent.setAction(Intent.ACTION_MAIN)
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        homeIntent.addCategory(Intent.CATEGORY_HOME)
        startActivity(homeIntent)
    }

    /**
     *  차단화면에서 빠져나올 때 결과 코드 전달
     */
    private fun dismissWithResult(result: Int) {
        // Only -100 notifies the shared dismiss listener and sends the user home. Any other code
        // just finishes.
        if (result == -100) {
            getDismissListener()?.onLockEvent(this@AppBlockActivity, result)
            goHome()
        }
        // Finishes in every case, so the block screen is closed after confirm.
        finish()
    }

    /**
     *  서버에 차단된 앱 정보 전송
     */
    private fun sendLockRequest(app: Apps) {
        val appLockReqData = AppLockReqData()
        val settingsStore = SettingsStore(this)
        val custSeq =  settingsStore.getString("preference_cust_seq", null)
        val devSeq =  settingsStore.getString("preference_device_seq", null)
        // toLong() throws if a stored value is not numeric.
        appLockReqData.custSeq = custSeq?.toLong()
        appLockReqData.deviceSeq = devSeq?.toLong()
        appLockReqData.pushToken = FcmTokenHelper.getStoredToken(this)
        // The request goes out only when the customer seq, device seq and push token are all
        // stored. Otherwise nothing is sent and no error is raised.
        if (custSeq != null && devSeq != null && appLockReqData.pushToken != null) {
            val apps = ArrayList<Apps>()
            apps.add(app)
            appLockReqData.apps = apps

            val helper = AppLockApiHelper(this)
            // With a null callback, the outcome of the request is not observed here.
            helper.requestAsync(12, appLockReqData, null)
        }
    }

    /**
     *  차단된 앱과 관련된 정보를 구함.
     */
    private fun showAppInfo(pkgName: String) {
        // pkgName에 해당하는 설치 앱 정보 확인
        val pkgInfo = packageManager.getApplicationInfo(pkgName, 0)
        // getApplicationInfo above throws NameNotFoundException when pkgName is not installed, and
        // nothing in this method catches it.
        val appName = pkgInfo.loadLabel(packageManager)
        (findViewById<View?>(R.id.tv_app_name) as TextView).text = appName
        (findViewById<View?>(R.id.iv_app_icon) as ImageView)
            .setImageDrawable(packageManager.getApplicationIcon(pkgName))

        // 실행 activity 확인
        val intent = packageManager.getLaunchIntentForPackage(pkgName) ?: return
        val list = packageManager.queryIntentActivities(intent, 0)
        // Only the first resolved activity is reported. Apps without a launch intent return early
        // and never reach the server.
        if (list.isNotEmpty() && list[0].activityInfo != null) {
            var activityName = list[0].activityInfo.name  // 패키지명.패키지명.조인된 activity 명
            // Drops everything up to the first dot, so "com.example.MainActivity" becomes
            // "example.MainActivity". With no dot, indexOf gives -1 and the whole name is kept.
            activityName = activityName.substring(activityName.indexOf('.') + 1)
            // 실제 앱의 activity 이름, .을 기준으로 분리된 첫번째를 제외한 모든 값
            val app = Apps()
            app.packageName = pkgName
            app.name = pkgInfo.loadLabel(packageManager).toString()
            app.version = packageManager.getPackageInfo(pkgName, 0).versionName
            app.activityName = activityName
            app.blockTime = System.currentTimeMillis()

            sendLockRequest(app)  //서버로 정보 전송
        }
    }

    /**
     *  back버튼 기능 차단
     */
    override fun onBackPressed() {
        // 잠금 화면에서 "back" 액션으로 이전 화면으로 돌아가는 경우를 방지
        goHome()
    }

    /**
     *  확인 버튼 클릭시 잠금 화면 종료 및 리스너에 결과 전달
     */
    override fun onClick(v: View?) {
        // 잠금 상태 확인 버튼 선택
        val id = v?.id
        if (id == R.id.btn_confirm)
            dismissWithResult(-100)
    }

    /**
     *  Activity 생성
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // GUI 구성
        setContentView(R.layout.activity_app_block)

        // 전체 화면 Window flag값을 적용.
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        (findViewById<View?>(R.id.btn_confirm) as Button).setOnClickListener(this)

        // 차단 대상 패키지명이 전달된 경우만 앱 정보 출력
        val pkgName = intent.getStringExtra("lock.app") ?: return
        // Without the "lock.app" extra the screen still shows, but with no app info and no server
        // request.
        showAppInfo(pkgName)
    }
}
