/*
 * Serializable card record holding an id and a level, compared and copied as data.
 */
package com.pelraria.busniess.game.bean

import java.io.Serializable

data class MainCardBean(var card_id: Int, var card_lv: Int, var serialVersionUID: Long = 1331781822946971609L) : Serializable
