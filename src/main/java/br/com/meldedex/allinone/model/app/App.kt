package br.com.meldedex.allinone.model.app

import java.io.Serializable
import java.util.Date

/**
 * Serializable relies on every property type being serializable, as Date and ArrayList are. No
 * serialVersionUID is declared, so adding, removing or retyping a property changes the default one
 * and stops older serialized instances from loading.
 */
class App(
    /**
     * App identification number.
     */
    var id: Int = 0,

    /**
     * The App Name
     */
    var name: String = "",

    /**
     * Website URL.
     */
    var url: String = "",

    /**
     * Drawable image resource identification.
     * The resource is located in drawable folder.
     */
    var imageResourceId: Int = 0,

    /**
     * App categories. Can be more than one.
     */
    var arrCategoryId: ArrayList<Int> = ArrayList(),

    /**
     * Number of times the user opened the App.
     */
    var numberOfUses: Int = 0,

    /**
     * When the App was last time opened within our APP.
     */
    var lastOpenedIn: Date? = null,

    /**
     * Boolean value if the user has marked App as Favorite.
     */
    var favorite: Boolean = false,

    /**
     * Favorite mark time and date.
     */
    var addedToFavoritesIn: Date? = null,

    /**
     * App position value.
     * Used for deciding about its position in the List.
     * Integer. Lower value equals to higher position.
     * Default is 1000.
     */
    var position: Int = 1000,

    /**
     * Favorite App position value.
     * It is used whenever Favorite Apps are displayed after opening Favorite Tab.
     * Default is 1000.
     */
    var favoritesPosition: Int = 1000
) : Serializable {

    /**
     * All the implemented [App]'s have their id's listed as it is easier to set them and compare.
     */
    object ID {
        /**
         * Each value must stay unique because it is the only number that tells one App from
         * another. Renumbering an entry would make ids already held in App instances, including
         * serialized ones, point to a different App.
         */
        val FACEBOOK: Int = 1
        val TWITTER: Int = 2
        val GOOGLE_PLUS: Int = 3
        val INSTAGRAM: Int = 4
        val SNAPCHAT: Int = 5
        val VK: Int = 6
        val GMAIL: Int = 7
        val REDDIT: Int = 8
        val SOUNDCLOUD: Int = 9
        val LAST_FM: Int = 10
        val TUMBLR: Int = 11
        val WORDPRESS: Int = 12
        val BLOGGER: Int = 13
        val YOUTUBE: Int = 14
        val DAILYMOTION: Int = 15
        val VIMEO: Int = 16
        val TWITCH: Int = 17
        val INTERNET_ARCHIVE: Int = 18
        val LINKEDIN: Int = 19
        val IMDB: Int = 20
        val PINTEREST: Int = 21
        val FLICKR: Int = 22
        val WIKIPEDIA: Int = 23
        val GHOST: Int = 24
        val METACAFE: Int = 25
        val VEOH: Int = 26
        val DTUBE: Int = 27
        val ROTTEN_TOMATOES: Int = 28
        val NINE_GAG: Int = 29
        val MYSPACE: Int = 30
        val MEDIUM: Int = 31
        val SNAP_MAP: Int = 32
        val YAHOO_MAIL: Int = 33
        val OUTLOOK_LIVE: Int = 34
        val MAIL_DOT_COM: Int = 35
        val AOL_MAIL: Int = 36
        val DEVIANTART: Int = 37
        val ZOHO_MAIL: Int = 38
        val GMX_MAIL: Int = 39
        val PROTON_MAIL: Int = 40
        val YANDEX_MAIL: Int = 41
        val TUTANOTA: Int = 42
        val TEN_MINUTE_MAIL: Int = 43
        val TINDER: Int = 44
        val OKCUPID: Int = 45
        val BADOO: Int = 46
        val HOT_OR_NOT: Int = 47
        val W_MATCH: Int = 48
        val MEET_ME: Int = 49
        val BLENDR: Int = 50
        val DATE_WAY: Int = 51
        val O2_MAIL: Int = 52
        val I_DATES: Int = 53
        val FIRST_MET: Int = 54
        val LIVE_LEAK: Int = 55
        val FUNNY_OR_DIE: Int = 56
        val TED_TALKS: Int = 57
        val LOVOO: Int = 58
        val ROMEO: Int = 59
        val THREE_FUN: Int = 60
        /**
         * The ids run from 1 to 61 with no gaps. A new entry takes the next free number, 62.
         */
        val BICUPID: Int = 61
    }
}
