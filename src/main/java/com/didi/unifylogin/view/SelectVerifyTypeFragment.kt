/*
 * Shows a list of identity-verification methods and passes the one the user taps to the presenter.
 * In the multi-factor scene, updateView asks the presenter for the types, and the answer comes
 * back through refreshResponse. In other scenes, refreshTypes renders the list already stored on
 * messenger. A static callback on CallbackManager, set in onCreate and cleared in onDestroy,
 * handles a successful verification. The help link lives on messenger, and forceRefresh makes
 * onResume reload the types after the user returns from the help page in the set-phone scene.
 */
package com.didi.unifylogin.view

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.didi.one.unifylogin.login.R
import com.didi.unifylogin.base.net.LoginScene
import com.didi.unifylogin.base.net.pojo.response.GetVerifyTypesResponse
import com.didi.unifylogin.base.view.AbsLoginBaseFragment
import com.didi.unifylogin.base.view.FragmentBgStyle
import com.didi.unifylogin.callback.CallbackManager
import com.didi.unifylogin.presenter.SelectVerifyTypePresenter
import com.didi.unifylogin.presenter.ability.ISelectVerifyTypePresenter
import com.didi.unifylogin.utils.CertificationController
import com.didi.unifylogin.utils.LangLoginUtil
import com.didi.unifylogin.utils.LoginOmegaUtil
import com.didi.unifylogin.utils.LoginState
import com.didi.unifylogin.utils.LoginWebUtil
import com.didi.unifylogin.utils.phone.PhoneUtils
import com.didi.unifylogin.view.ability.ISelectVerifyTypeView

class SelectVerifyTypeFragment : AbsLoginBaseFragment<ISelectVerifyTypePresenter>(), ISelectVerifyTypeView {

    /**
     * verify type rv
     */
    private var verifyTypeRv: RecyclerView? = null

    /**
     * select verify type problem
     */
    private var problemTv: TextView? = null

    /**
     * verify phone layout
     */
    private var userPhoneLayout: View? = null

    /**
     * verify title
     */
    private var verifyTitle: TextView? = null

    /**
     * verify subtitle
     */
    private var verifySubtitle: TextView? = null

    /**
     * verify phone
     */
    private var userPhone: TextView? = null

    /**
     * 是否重新请求类型列表
     */
    private var forceRefresh = false

    /**
     * The presenter gets this fragment as its view, which is how refreshTypes and refreshResponse
     * are reached.
     */
    override fun bindPresenter(): ISelectVerifyTypePresenter {
        return SelectVerifyTypePresenter(this, context)
    }

    override fun getNowState(): LoginState {
        return LoginState.STATE_SELECT_VERIFY_TYPE
    }

    override fun getFragmentBgStyle(): FragmentBgStyle {
        return FragmentBgStyle.INFO_STYLE
    }

    /**
     * Each call replaces the layout manager and adapter, so the list always matches the argument.
     * The help entry is shown only when messenger already holds a link, its text stays as the
     * layout defines it, and the subtitle is hidden because this path has no server subtitle.
     */
    override fun refreshTypes(verifyTypes: List<GetVerifyTypesResponse.Data>) {
        verifyTypeRv?.let {
            it.layoutManager = LinearLayoutManager(it.context)

            it.adapter = VerifyTypeAdapter(verifyTypes)
        }

        if (!messenger.helpLink.isNullOrEmpty()) {
            problemTv?.visibility = View.VISIBLE
        } else {
            problemTv?.visibility = View.GONE
        }

        verifyTitle?.text = getString(R.string.login_unify_select_verify_type_title)
        verifySubtitle?.visibility = View.GONE
    }

    override fun refreshResponse(verifyTypesResponse: GetVerifyTypesResponse) {
        // The help entry needs both a label and a link; if either is null or empty, the entry is
        // hidden and no exposure event is logged.
        if (!verifyTypesResponse.help.isNullOrEmpty() && !verifyTypesResponse.helpLink.isNullOrEmpty()) {
            problemTv?.visibility = View.VISIBLE
            problemTv?.text = verifyTypesResponse.help
            LoginOmegaUtil("pub_passport_mfa_unable_verify_sw").send()
        } else {
            problemTv?.visibility = View.GONE
        }

        // The link is stored even when it is null or empty, so the help click listener always
        // opens the latest response's link.
        messenger.helpLink = verifyTypesResponse.helpLink
        verifyTitle?.text = verifyTypesResponse.title
        verifySubtitle?.text = verifyTypesResponse.subTitle
        verifySubtitle?.visibility = View.VISIBLE

        // A null or empty comment list is treated as done, and the flow finishes with RESULT_OK
        // instead of showing an empty list.
        if (!verifyTypesResponse.verifyComments.isNullOrEmpty()) {
            val stringBuilder = StringBuilder()
            val verifyTypes = verifyTypesResponse.verifyComments!!
            // Only types 1 and 5 have log names, and each is followed by a comma; for types [1, 3,
            // 5] the builder holds "face,sms,".
            verifyTypes.forEach {
                if (it.type == 1) {
                    stringBuilder.append("face")
                    stringBuilder.append(",")
                } else if (it.type == 5) {
                    stringBuilder.append("sms")
                    stringBuilder.append(",")
                }
            }

            // The trailing comma is cut off, so "face,sms," is sent as "face,sms". If no listed
            // type is 1 or 5, nothing is sent.
            if (stringBuilder.isNotEmpty()) {
                LoginOmegaUtil("pub_passport_mfa_sw").add("verify_type", stringBuilder.substring(0, stringBuilder.length - 1)).send()
            }

            // Only the adapter is swapped here; the layout manager comes from initView.
            verifyTypeRv?.adapter = VerifyTypeAdapter(verifyTypes)
        } else {
            onFlowFinish(Activity.RESULT_OK)
        }
    }

    override fun initView(inflater: LayoutInflater?, container: ViewGroup?): View? {
        val rootView = inflater?.inflate(R.layout.login_unify_fragment_select_verify_type, container, false)
        verifyTypeRv = rootView?.findViewById(R.id.rv_verify_type)
        problemTv = rootView?.findViewById(R.id.tv_select_verify_type_problem)
        userPhoneLayout = rootView?.findViewById(R.id.verify_login_user_phone_layout)
        verifyTitle = rootView?.findViewById(R.id.text)
        verifySubtitle = rootView?.findViewById(R.id.verify_subtitle)
        userPhone = rootView?.findViewById(R.id.verify_login_user_phone)

        // The masked phone row is shown only in the set-phone scene.
        if (messenger.scene == LoginScene.SCENE_SET_PHONE) {
            userPhoneLayout?.visibility = View.VISIBLE
        } else {
            userPhoneLayout?.visibility = View.GONE
        }
        verifyTypeRv?.let {
            it.layoutManager = LinearLayoutManager(it.context)
        }

        userPhone?.text = PhoneUtils.hideMiddleDigital(messenger.cell)
        return rootView
    }

    /**
     * In the multi-factor scene the list always comes from a fresh request, and the early return
     * skips the stored messenger.verifyTypes.
     */
    override fun updateView() {
        super.updateView()
        if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
            presenter.getCommonVerifyTypes()
            return
        }

        messenger.verifyTypes?.let {
            this.refreshTypes(it)
        }
    }

    override fun onResume() {
        super.onResume()
        // The flag is cleared before the request, so later resumes do not request the list again.
        if (forceRefresh) {
            forceRefresh = false
            presenter.getVerifyTypes()
        }
    }

    override fun initListener() {
        super.initListener()
        problemTv?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
                    LoginOmegaUtil("pub_passport_mfa_unable_verify_ck").send()
                } else {
                    LoginOmegaUtil("pub_change_number_problem_ck").send()
                }
                // Only the set-phone scene asks for a reload when the user comes back from the
                // help page.
                if (messenger.scene == LoginScene.SCENE_SET_PHONE) {
                    forceRefresh = true
                }
                LoginWebUtil.showWebView(baseActivity as Activity, messenger.helpLink, null, null, false)
            }
        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // CallbackManager holds one callback slot, so the most recently created instance of this
        // fragment receives the result.
        CallbackManager.verifyIdentityCallback = object : CallbackManager.VerifyIdentityCallback {
            override fun onSuccess() {
                CertificationController.isAlreadyCheck()
                if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
                    // In the multi-factor scene the remaining types are fetched again, and
                    // refreshResponse finishes the flow once that list comes back empty.
                    presenter.getCommonVerifyTypes()
                } else {
                    // identity verified, move on to entering the new phone
                    presenter.transform(LoginState.STATE_NEW_PHONE)
                }
            }
        }
    }

    /**
     * The slot is cleared before super.onDestroy so the callback no longer refers to this fragment
     * after it is destroyed.
     */
    override fun onDestroy() {
        CallbackManager.verifyIdentityCallback = null
        super.onDestroy()
    }

    /**
     * An inner class, so binding and clicks can read messenger, presenter and context from the
     * fragment.
     */
    inner class VerifyTypeAdapter(private val data: List<GetVerifyTypesResponse.Data>) : RecyclerView.Adapter<VerifyTypeViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VerifyTypeViewHolder {
            return VerifyTypeViewHolder(LayoutInflater.from(context).inflate(R.layout.login_unify_item_verify_type, parent, false))
        }

        override fun getItemCount(): Int = data.size

        override fun onBindViewHolder(holder: VerifyTypeViewHolder, position: Int) {
            val item = data[position]
            // Holders are recycled, and the else branch hides unknown types, so each bind first
            // makes the row visible again.
            holder.itemView.visibility = View.VISIBLE
            when (item.type) {
                1 -> {
                    Glide.with(context!!).load("https://static.example/static/img/login_unify_icon_verify_face.png").into(holder.icon)
                    holder.info.text = LangLoginUtil.getString(context!!, R.string.login_unify_verify_face)
                }
                2 -> {
                    Glide.with(context!!).load("https://static.example/static/img/login_unify_icon_verify_bank_card.png").into(holder.icon)
                    holder.info.text = LangLoginUtil.getString(context!!, R.string.login_unify_verify_bank_card)
                }
                3 -> {
                    Glide.with(context!!).load("https://static.example/static/img/login_unify_icon_verify_order.png").into(holder.icon)
                    holder.info.text = LangLoginUtil.getString(context!!, R.string.login_unify_verify_order)
                }
                // Types 4 and 5 share the phone icon and the phone label.
                4, 5 -> {
                    Glide.with(context!!).load("https://static.example/static/img/login_unify_icon_verify_phone.png").into(holder.icon)
                    holder.info.text = LangLoginUtil.getString(context!!, R.string.login_unify_verify_phone)
                }
                else -> {
                    holder.itemView.visibility = View.GONE
                }
            }

            // In the multi-factor scene the server's content text replaces the local label, while
            // the icon chosen above stays.
            if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
                holder.info.text = item.content
            }
            holder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    if (messenger.scene == LoginScene.SCENE_MULTI_FACTOR) {
                        // Only types 1 and 5 have log names; any other type is logged as an empty
                        // string here, while other scenes log the raw number.
                        val type = when (item.type) {
                            1 -> "face"
                            5 -> "sms"
                            else -> ""
                        }
                        LoginOmegaUtil("pub_passport_mfa_ck").add("verify_type", type).send()
                    } else {
                        LoginOmegaUtil("pub_change_number_verify_ck").add("verify_type", item.type).send()
                    }
                    // The presenter receives the whole item, not just its type.
                    presenter.toVerify(item)
                }
            })
        }
    }

    /**
     * Both child views are looked up once per holder, and the adapter reuses them on every bind.
     */
    inner class VerifyTypeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val icon: ImageView = itemView.findViewById(R.id.iv_verify_icon)
        val info: TextView = itemView.findViewById(R.id.tv_verify_info)
    }
}
