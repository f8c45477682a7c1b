// Stands in for the Kotlin Android Extensions synthetic views of layout activity_add_alarm.
package kotlinx.android.synthetic.main.activity_add_alarm

import android.app.Activity
import android.widget.TextView
import com.xiaoxian.guardian.everyday.R

val Activity.tv_left: TextView get() = findViewById(R.id.tv_left)
val Activity.tv_title: TextView get() = findViewById(R.id.tv_title)
val Activity.tv_add_emergency_contact: TextView get() = findViewById(R.id.tv_add_emergency_contact)
val Activity.tv_send_immediately: TextView get() = findViewById(R.id.tv_send_immediately)
