/*
 * Lets the user pick a method to verify their identity during login. It reads the verify-info
 * response held by LoginStore: the title and subtitle go into the top info view, and the list of
 * options goes into the adapter, one row per entry. Tapping a row sends an analytics event and
 * moves the presenter to the state for that option's type. A problem link is shown only when a
 * customer service phone is stored, and tapping it opens a bottom sheet. The click listener for
 * that link is attached only if initView has already found problemTv; otherwise the safe call
 * skips it.
 */
package com.didi.unifylogin.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.pojo.response.GetVerifyInfoResponse
import com.didi.unifylogin.base.presenter.ILoginBasePresenter
import com.didi.unifylogin.base.presenter.LoginBasePresenter
import com.didi.unifylogin.base.view.AbsLoginBaseFragment
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.base.view.ability.ILoginBaseFragment
import com.didi.unifylogin.store.LoginStore
import com.didi.unifylogin.utils.CustomerBottomSheetFragment
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.customview.LoginTopInfoView

class LoginSelectVerifyTypeFragment : AbsLoginBaseFragment<ILoginBasePresenter>() {
    private var topView: LoginTopInfoView? = null
    private var problemTv: TextView? = null
    private var verifyTypeRv: RecyclerView? = null

    override fun getNowState(): LoginState {
        return LoginState.STATE_LOGIN_SELECT_VERIFY_TYPE
    }

    override fun getFragmentBgStyle(): FragmentBgStyle {
        return FragmentBgStyle.LOGIN_STYLE
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        // If the inflater is null, view is null, every findViewById safe call yields null, and the
        // method returns null.
        val view = inflater?.inflate(R.layout.login_unify_fragment_login_select_verify_type, container, false)

        verifyTypeRv = view?.findViewById(R.id.rv_verify_type)
        problemTv = view?.findViewById(R.id.tv_select_verify_type_problem)
        topView = view?.findViewById(R.id.cod_top_info_view)

        //set info
        val verifyInfoResponse = LoginStore.getInstance().verifyInfoResponse
        topView?.setTitle(verifyInfoResponse.title)
        topView?.setSubTitle(verifyInfoResponse.subTitle)
        topView?.setSubTitleStyle(context, 2, 20f)

        verifyTypeRv?.run {
            layoutManager = LinearLayoutManager(context)
            adapter = VerifyTypeAdapter(verifyInfoResponse.list)
        }

        // isNullOrEmpty hides the problem link for both a null phone and an empty one.
        if (LoginStore.getInstance().getCustomerServicePhone().isNullOrEmpty()) {
            problemTv?.visibility = View.GONE
        } else {
            problemTv?.visibility = View.VISIBLE
        }

        return view
    }

    override fun bindPresenter(): ILoginBasePresenter {
        return LoginBasePresenter(this, context)
    }

    override fun initListener() {
        super.initListener()

        problemTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // The event is sent on every tap, even when the view is no longer alive and no
                // sheet is shown.
                LoginOmegaUtil("pub_passport_mfa_unable_verify_ck").send()
                if (isViewAlive()) {
                    try {
                        // activity!! throws if the fragment is detached. That exception, or any
                        // other thrown while creating or showing the sheet, is printed and then
                        // ignored, so the tap does nothing further.
                        CustomerBottomSheetFragment().show(activity!!.supportFragmentManager, null)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    /**
     * The adapter is declared inner so its rows can use the fragment's context and presenter.
     */
    inner class VerifyTypeAdapter(private val data: List<GetVerifyInfoResponse.VerifyCommentBean>) : RecyclerView.Adapter<VerifyTypeViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerifyTypeViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.login_unify_item_verify_type, parent, false)
            return VerifyTypeViewHolder(view)
        }

        override fun onBindViewHolder(holder: VerifyTypeViewHolder, position: Int) {
            val bean = data[position]
            holder.info.setText(bean.content)
            // Holders are recycled, so a row once hidden for an unknown type would stay hidden
            // unless visibility is reset on every bind.
            holder.icon.visibility = View.VISIBLE
            when (bean.type) {
                1 -> {
                    //real name
                    Glide.with(context)
                            .load("https://static.example/img/zjoJ0K0JoeL00HHMdavAa_login_unify_icon_verify_idcard.png")
                            .into(holder.icon)
                }
                6 -> {
                    //order pay
                    Glide.with(context)
                            .load("https://static.example/img/_ujy8cplUfs9yhHs_Ovy0_login_unify_icon_verify_order.png")
                            .into(holder.icon)
                }
                else -> {
                    // Types other than 1 and 6 get no icon. INVISIBLE keeps the icon's layout
                    // space, so text still lines up with rows that have an icon.
                    holder.icon.visibility = View.INVISIBLE
                }
            }
            // The listener is set again on each bind so it captures this position's bean rather
            // than one bound earlier to the same holder. A tap on a row of any type other than 1
            // or 6 does nothing.
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    when (bean.type) {
                        1 -> {
                            // The state changes before the event is sent. Type 1 reports
                            // verify_type "name", while type 6 reports "payment".
                            presenter.transform(LoginState.STATE_MULTI_IDENTITY)
                            LoginOmegaUtil("pub_passport_mfa_ck").add("verify_type", "name").send()
                        }
                        6 -> {
                            presenter.transform(LoginState.STATE_PERSON_ORDER_VERIFY)

                            LoginOmegaUtil("pub_passport_mfa_ck").add("verify_type", "payment").send()
                        }
                    }
                }
            })
        }

        override fun getItemCount(): Int {
            return data.size
        }

    }

    /**
     * Both views are looked up once when the holder is created, so binding a row never calls
     * findViewById again.
     */
    inner class VerifyTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView
        val info: TextView

        init {
            icon = itemView.findViewById(R.id.iv_verify_icon)
            info = itemView.findViewById(R.id.tv_verify_info)
        }
    }

}
