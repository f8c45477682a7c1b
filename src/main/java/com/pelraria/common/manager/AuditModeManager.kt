package com.pelraria.common.manager

import android.content.Context
import com.pelraria.business.common.storage.preference.PreferenceUtil

/**
 * Remembers whether the server has put the app in audit (review) mode.
 */
class AuditModeManager private constructor() {

    fun setAuditMode(context: Context, auditMode: Boolean) {
        PreferenceUtil.putBoolean(KEY_AUDIT_MODE, auditMode)
    }

    companion object {
        private const val KEY_AUDIT_MODE = "key_audit_mode"
        private val instance = AuditModeManager()

        @JvmStatic
        fun getInstance(): AuditModeManager = instance
    }
}
