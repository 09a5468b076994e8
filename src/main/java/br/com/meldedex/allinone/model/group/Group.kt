/*
 * Wraps a group id and maps it to the id of its checkbox or radio-button view.
 */
package br.com.meldedex.allinone.model.group

import br.com.meldedex.allinone.socializing.R

class Group (val id: Int) {

    /**
     * Any id other than MOST_USED or RECENT maps to the custom-sort radio button.
     */
    val checkBoxResourceId : Int
        get() = when (id) {
            Group.Id.MOST_USED -> R.id.checkbox_group_most_used
            Group.Id.RECENT -> R.id.checkbox_group_recent
            else -> R.id.radiobutton_sort_by_custom
        }

    object Id {
        val MOST_USED = 0
        val RECENT = 1
    }
}
