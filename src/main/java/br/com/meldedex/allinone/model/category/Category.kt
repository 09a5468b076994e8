/*
 * Serializable model of one category, holding an id from Id, a display name, an icon resource, an
 * optional background resource and a mutable position that defaults to 1000.
 */
package br.com.meldedex.allinone.model.category

import java.io.Serializable

class Category (val id: Int,
                val name: String,
                val imageResourceId: Int,
                val backgroundResourceId: Int? = null,
                var position: Int = 1000) : Serializable {

    /**
     * Integer category ids from 1 to 14, with no gaps.
     */
    object Id {
        val SOCIAL = 1
        val PICTURES = 2
        val MAIL = 3
        val BLOGGING = 4
        val QUESTIONS = 5
        val FORUM = 6
        val JOBS = 7
        val ENCYCLOPEDIA = 8
        val MUSIC = 9
        val CINEMA = 10
        val STREAMING = 11
        val VIDEO = 12
        val DATES = 13
        val FILES = 14
    }
}
