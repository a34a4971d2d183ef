/*
 * Shows the app's location, camera and storage permissions with their purpose texts and grant
 * states in a list. The list is built lazily with initial states, initView binds it to the
 * adapter, and initListener then attaches a click handler to that adapter. Each onResume re-checks
 * every permission and redraws the rows, so a change made in system settings shows on return.
 * Tapping any row opens this app's system details page, where the user can change permissions.
 */
package com.weltetor.epower.page.other

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.didi.oil.adapter.PermissionAdapter
import com.didioil.biz_core.ui.activity.BaseActivity
import com.didioil.biz_core.ui.widget.toolbar.DefaultWhiteTopBarHolder
import com.didioil.statusbar.FitStatusBar
import com.weltetor.epower.api.modal.PermissionBean
import com.weltetor.epower.databinding.ActivityPermissionListBinding
import com.weltetor.epower.ui.divider.ListSpaceDivider

class PermissionListActivity: BaseActivity() {

    var adapter: PermissionAdapter?= null
    val mBinding by lazy {
        ActivityPermissionListBinding.inflate(layoutInflater)
    }

    /**
     * Built on first access, in initView, so the context passed to the checks is an
     * already-created activity.
     */
    val permissionList: MutableList<PermissionBean> by lazy {
        val list = mutableListOf<PermissionBean>()
        list.add(
            PermissionBean(
                "允许访问位置权限",
                "用于场站巡检时判断您是否在站点范围内，进而确认巡检的真实性。",
                Manifest.permission.ACCESS_COARSE_LOCATION,
                checkSinglePermissionGranted(this, Manifest.permission.ACCESS_COARSE_LOCATION)
            )
        )
        list.add(
            PermissionBean(
                "允许访问相机权限",
                "用于扫一扫核销兑换券、场站巡检时扫描充电设备二维码、场站巡检时拍摄图像进行上传、场站运维时拍摄图像并进行上传。",
                Manifest.permission.CAMERA,
                checkSinglePermissionGranted(this, Manifest.permission.CAMERA)
            )
        )
        list.add(
            PermissionBean(
                "允许访问存储权限",
                "用于审核申诉单时上传本地图片或视频、营销活动分享时保存图片至本地。",
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                checkSinglePermissionGranted(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            )
        )
        list
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mBinding.root)
        FitStatusBar.get().fitDark(activity)
        initView()
        initListener()
    }

    private fun initListener() {
        // Runs after initView; if adapter were still null, the ?. would skip attaching the
        // listener with no error.
        adapter?.setOnItemClickListener{adapter, view, position ->
            val mIntent = Intent()
            // The target ignores which row was tapped: every row opens the same app details page
            // for this package.
            mIntent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", packageName, null)
            mIntent.data = uri
            startActivity(mIntent)
        }
    }

    private fun initView() {
        mBinding.recycler.layoutManager = LinearLayoutManager(this)
        adapter = PermissionAdapter(permissionList)
        mBinding.recycler.adapter = adapter
        // Passes 10.0 and 0 to ListSpaceDivider to space the rows; the meaning of the false flag
        // is not shown here.
        mBinding.recycler.addItemDecoration(ListSpaceDivider(10.toDouble(), 0, false))
    }

    override fun onCreateTopBar(view: ViewGroup): View {
        return DefaultWhiteTopBarHolder(view, this, "权限管理").view
    }

    override fun onResume() {
        super.onResume()
        // onResume also runs right after onCreate, so the first check repeats the states the lazy
        // list just computed.
        checkAllPermission()
    }

    private fun checkAllPermission() {
        permissionList.forEach {
            // permission is passed to checkSelfPermission, so it must hold a Manifest
            // permission name.
            it.isAllow = checkSinglePermissionGranted(this.baseContext, it.permission)
        }
        // Redraws all rows, since any number of the isAllow flags may have changed.
        mBinding.recycler.adapter?.notifyDataSetChanged()
    }

    private fun checkSinglePermissionGranted(context: Context?, permission: String): Boolean {
        // A null context throws a NullPointerException here rather than returning false.
        return ContextCompat.checkSelfPermission(context!!, permission) == PackageManager.PERMISSION_GRANTED
    }

}
