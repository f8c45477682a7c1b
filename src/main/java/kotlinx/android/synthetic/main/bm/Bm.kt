// Stands in for the Kotlin Android Extensions synthetic views of layout bm (MineFragment).
// Each property reads the view under the id that MineFragment.onClick compares.
package kotlinx.android.synthetic.main.bm

import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.xiaoxian.guardian.everyday.R

/**
 * Looks the id up again on every property read; nothing is cached. view!! throws
 * NullPointerException before onCreateView has returned a view or after that view is destroyed. T
 * is whatever type the property declares.
 */
private fun <T : View> Fragment.findView(id: Int): T = view!!.findViewById(id)

/**
 * The id, not the property name, decides which view is read.
 */
val Fragment.tv_modify_nickname: TextView get() = findView(R.id.lm)
val Fragment.iv_permission_teach: ImageView get() = findView(R.id.f0)
val Fragment.cl_setting: View get() = findView(R.id.b2)
val Fragment.iv_notify: ImageView get() = findView(R.id.ex)
val Fragment.cl_mine_vip_banner: View get() = findView(R.id.ay)
val Fragment.cl_mine_trace: View get() = findView(R.id.ax)
val Fragment.cl_emergent_contact: View get() = findView(R.id.av)
val Fragment.cl_teach: View get() = findView(R.id.b4)
val Fragment.cl_permission_setting: View get() = findView(R.id.b0)
val Fragment.cl_setting_teach: View get() = findView(R.id.b3)
val Fragment.cl_nickname_container: View get() = findView(R.id.az)
val Fragment.iv_round_header: ImageView get() = findView(R.id.f9)
val Fragment.tv_nickname: TextView get() = findView(R.id.tv_nickname)
val Fragment.tv_mine_vip_status: TextView get() = findView(R.id.tv_mine_vip_status)
val Fragment.tv_mine_vip_tips: TextView get() = findView(R.id.tv_mine_vip_tips)
val Fragment.tv_mine_vip_lock: TextView get() = findView(R.id.tv_mine_vip_lock)
/**
 * Unlike the others, this property tolerates a missing view: with no fragment view, or no view
 * under that id, it answers null instead of throwing.
 */
val Fragment.iv_notify_red_dot: ImageView? get() = view?.findViewById(R.id.iv_notify_red_dot)
