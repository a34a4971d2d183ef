/*
 * Binds each permission entry to a list row, showing its name, its description and an action label
 * chosen by whether the permission is currently allowed.
 */
package com.didi.oil.adapter

import com.didioil.adapter.adapter.base.BaseQuickAdapter
import com.didioil.adapter.adapter.base.viewholder.BaseViewHolder
import com.weltetor.epower.R
import com.weltetor.epower.api.modal.PermissionBean

class PermissionAdapter(data: MutableList<PermissionBean>?) : BaseQuickAdapter<PermissionBean, BaseViewHolder>(R.layout.layout_item_permision, data) {
    override fun convert(holder: BaseViewHolder, item: PermissionBean) {
        holder.setText(R.id.tv_name, item.name)
        holder.setText(R.id.tv_des, (item.desc))
        // An allowed permission shows the revoke label; otherwise it shows the label that leads to
        // granting it.
        holder.setText(R.id.tv_allow, if (item.isAllow) "取消授权" else "去授权")
    }
}
