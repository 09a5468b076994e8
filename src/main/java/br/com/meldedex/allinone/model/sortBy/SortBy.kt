package br.com.meldedex.allinone.model.sortBy

import br.com.meldedex.allinone.socializing.R

class SortBy(val id: Int) {

    /** an object containing all 'ID's' */
    object Id {
        val CUSTOM = 0
        val A_Z = 3
        val Z_A = 4
        val DEFAULT = 5
    }

    /** get the resource id of the radio button the associated to this sort by */
    fun getRadioButtonResourceId(): Int {
        // Ids 1 and 2 have no button here; they and any other unknown id select the custom radio
        // button.
        return when (id) {
            Id.CUSTOM -> R.id.radiobutton_sort_by_custom
            Id.A_Z -> R.id.radiobutton_sort_by_a_to_z
            Id.Z_A -> R.id.radiobutton_sort_by_z_to_a
            Id.DEFAULT -> R.id.radiobutton_sort_by_default
            else -> R.id.radiobutton_sort_by_custom
        }
    }
}
