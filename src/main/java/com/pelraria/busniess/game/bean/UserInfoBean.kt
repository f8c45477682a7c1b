/*
 * Serializable user profile with achievement, rank, fight points, card count, two counters and an
 * optional main card, where every field has a default.
 */
package com.pelraria.busniess.game.bean

import java.io.Serializable

data class UserInfoBean(
        var achievement: String? = null,
        var rank: String = "",
        var fight_point: Int = 0,
        var card_num: Int = 0,

        var xian_dou: Int = 0,//仙豆
        var ling_guo: Int = 0,//灵果

        var card_main: MainCardBean? = null,
        var serialVersionUID: Long = 1431791822946971609L
) : Serializable
