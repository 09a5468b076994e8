/*
 * Builds the catalogue of web entries the app offers, each an App holding an id, a display name,
 * an address without scheme, a drawable and a list of Int category ids. createArrApp creates an
 * empty list and passes it to each load method in a fixed sequence, and each loader appends its
 * entries. It then narrows the result using AppConstants.Flavor.CURRENT. The same flavor constant
 * is also read inside loadMail and loadDates, which stop early for SOCIALIZING, so it decides both
 * which entries are created and which survive filtering. No state is kept between calls, and every
 * call returns a new list.
 */
package br.com.meldedex.allinone.model.app

import br.com.meldedex.allinone.R
import br.com.meldedex.allinone.app.AppConstants
import br.com.meldedex.allinone.model.category.Category

/**
 * A Kotlin object, so a single instance with no fields; each method works only on the list it is
 * given or creates.
 */
object AppHelper {

    /**
     * Create ArrayList with the apps of the current flavor
     */
    fun createArrApp() : ArrayList<App> {
        // Collects every entry before flavor filtering; this list itself is never returned.
        val arrApp = ArrayList<App>()
        // The order of these calls is the order of entries in the returned list, because each
        // loader only appends. For example, all Video entries come before Mail ones even though
        // the Mail region sits earlier in the file, so moving a call reorders the result.
        loadSocial(arrApp)
        loadPictures(arrApp)
        loadBlogging(arrApp)
        loadQuestions(arrApp)
        loadForum(arrApp)
        loadJobs(arrApp)
        loadVideo(arrApp)
        loadStreaming(arrApp)
        loadMusic(arrApp)
        loadCinema(arrApp)
        loadMail(arrApp)
        loadDates(arrApp)
        loadEncyclopedia(arrApp)
        loadFiles(arrApp)

        // A second list is filled from the full one; filter keeps the relative order set by the
        // load calls above.
        var arrAppCat = ArrayList<App>()
        // The Mail flavor keeps only entries whose category list contains MAIL. loadMail's early
        // exit applies only to SOCIALIZING, so this branch receives all twelve mail entries.
        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.MAIL){
            arrAppCat.addAll(arrApp.filter { it.arrCategoryId.contains(Category.Id.MAIL) })
        }
        else if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.DATES){
            // The Dates flavor keeps any entry whose list contains DATES, even if it also carries
            // other categories, which yields eleven entries here.
            arrAppCat.addAll(arrApp.filter { it.arrCategoryId.contains(Category.Id.DATES)  })
        }
        else{
            // Any other flavor receives everything: 53 entries, or 39 under SOCIALIZING, since
            // loadMail and loadDates each skip seven entries for it.
            arrAppCat.addAll(arrApp)
        }
        // The caller gets its own list, so changing it does not affect later calls, which rebuild
        // from scratch.
        return arrAppCat
    }

    // region ---------- Social ----------

    fun loadSocial(arrApp: ArrayList<App>){

        // Unlike the other loaders this one is public, so it can append the social entries to any
        // list by itself; it performs no flavor check.
        var arrCatId : ArrayList<Int>

        //facebook
        arrCatId = arrayListOf(Category.Id.SOCIAL)
        // Each entry gets a newly created category list because arrCatId is reassigned to
        // arrayListOf(...) rather than cleared and refilled. Reusing one list would make every
        // entry share, and see changes to, the same categories.
        arrApp.add(App(App.ID.FACEBOOK, "Facebook", "m.facebook.com", R.drawable.sm_facebook_x, arrCatId))

        //instagram
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.PICTURES)
        // An entry with several categories is still added only once; createArrApp's contains check
        // matches it on any of them.
        arrApp.add(App(App.ID.INSTAGRAM, "Instagram", "instagram.com", R.drawable.sm_instagram_x, arrCatId))

        //twitter
        arrCatId = arrayListOf(Category.Id.SOCIAL)
        arrApp.add(App(App.ID.TWITTER, "Twitter", "mobile.twitter.com", R.drawable.sm_twitter_x, arrCatId))

        //snap map
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.PICTURES)
        arrApp.add(App(App.ID.SNAP_MAP, "Snap Map", "map.snapchat.com", R.drawable.sm_snap_map_x, arrCatId))

        //myspace
        arrCatId = arrayListOf(Category.Id.SOCIAL)
        arrApp.add(App(App.ID.MYSPACE, "Myspace", "myspace.com", R.drawable.sm_myspace_x, arrCatId))

        //vk
        arrCatId = arrayListOf(Category.Id.SOCIAL)
        arrApp.add(App(App.ID.VK, "VK", "m.vk.com", R.drawable.sm_vk_x, arrCatId))
    }

    // endregion (Social)

    // region ---------- Pictures ----------

    private fun loadPictures(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //pinterest
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.PICTURES)
        // These entries are also tagged SOCIAL. Which loader adds an entry does not set its
        // categories; only the list passed in does.
        arrApp.add(App(App.ID.PINTEREST, "Pinterest", "pinterest.com", R.drawable.sm_pinterest_x, arrCatId))

        //flickr
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.PICTURES)
        arrApp.add(App(App.ID.FLICKR, "Flickr", "flickr.com", R.drawable.sm_flickr_x, arrCatId))

        //deviantart
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.PICTURES)
        arrApp.add(App(App.ID.DEVIANTART, "DeviantArt", "deviantart.com", R.drawable.sm_deviantart_x, arrCatId))

    }

    // endregion (Pictures)

    // region ---------- Mail ----------

    private fun loadMail(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //gmail
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.GMAIL, "Gmail", "gmail.com", R.drawable.sm_gmail_x, arrCatId))

        //yahoo
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.YAHOO_MAIL, "Yahoo Mail", "mail.yahoo.com", R.drawable.sm_yahoo_mail_x, arrCatId))

        //outlook
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.OUTLOOK_LIVE, "Outlook", "outlook.live.com", R.drawable.sm_outlook_live_x, arrCatId))

        //aol
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.AOL_MAIL, "AOL Mail", "mail.aol.com", R.drawable.sm_aol_mail_x, arrCatId))

        //mail.com
        arrCatId = arrayListOf(Category.Id.MAIL)
        // Addresses are plain strings without a scheme and may carry a path or a '#' fragment;
        // they are stored exactly as written.
        arrApp.add(App(App.ID.MAIL_DOT_COM, "Mail.com", "www.mail.com/int/#.1258-header-navlogin2-1", R.drawable.sm_mail_dot_com_x, arrCatId))

        // Under SOCIALIZING the loader stops here, so only the five entries above are added. The
        // seven below exist only in other flavors.
        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.SOCIALIZING){
            return
        }

        //zoho
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.ZOHO_MAIL, "Zoho Mail", "www.zoho.com/mail/login.html", R.drawable.sm_zoho_mail_x, arrCatId))

        //gmx
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.GMX_MAIL, "GMX Mail", "www.gmx.com/#.2831624-header-navlogin1-1", R.drawable.sm_gmx_mail_x, arrCatId))

        //proton
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.PROTON_MAIL, "Proton Mail", "mail.protonmail.com", R.drawable.sm_proton_mail_x, arrCatId))

        //yandex
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.YANDEX_MAIL, "Yandex Mail", "passport.yandex.com", R.drawable.sm_yandex_mail_x, arrCatId))

        //tutanota
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.TUTANOTA, "Tutanota", "mail.tutanota.com", R.drawable.sm_tutanota_x, arrCatId))

        //10minute mail
        arrCatId = arrayListOf(Category.Id.MAIL)
        arrApp.add(App(App.ID.TEN_MINUTE_MAIL, "10 Minute Mail", "10minutemail.net", R.drawable.sm_ten_minute_mail_x, arrCatId))

        //o2
        arrCatId = arrayListOf(Category.Id.MAIL)
        // Final entry, reached only when the SOCIALIZING exit was not taken, which brings this
        // loader to twelve entries.
        arrApp.add(App(App.ID.O2_MAIL, "O2 Mail", "mail.o2online.de", R.drawable.sm_o2_mail_x, arrCatId))
    }

    // endregion (Mail)

    // region ---------- Blogging ----------

    private fun loadBlogging(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //tumblr
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.BLOGGING, Category.Id.PICTURES)
        // Carries three category ids, but neither MAIL nor DATES is among them, so the Mail and
        // Dates flavors drop it.
        arrApp.add(App(App.ID.TUMBLR, "Tumblr", "tumblr.com", R.drawable.sm_tumblr_x, arrCatId))

        //wordpress
        arrCatId = arrayListOf(Category.Id.BLOGGING)
        arrApp.add(App(App.ID.WORDPRESS, "Wordpress", "wordpress.com", R.drawable.sm_wordpress_x, arrCatId))

        //blogger
        arrCatId = arrayListOf(Category.Id.BLOGGING)
        arrApp.add(App(App.ID.BLOGGER, "Blogger", "blogger.com", R.drawable.sm_blogger_x, arrCatId))

        //ghost
        arrCatId = arrayListOf(Category.Id.BLOGGING)
        arrApp.add(App(App.ID.GHOST, "Ghost", "ghost.org", R.drawable.sm_ghost_x, arrCatId))

        //medium
        arrCatId = arrayListOf(Category.Id.BLOGGING)
        arrApp.add(App(App.ID.MEDIUM, "Medium", "medium.com", R.drawable.sm_medium_x, arrCatId))
    }

    // endregion (Blogging)

    // region ---------- Question ----------

    private fun loadQuestions(arrApp: ArrayList<App>){

    }

    // endregion (Question)

    // region ---------- Forum ----------

    private fun loadForum(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //reddit
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.FORUM)
        // Both forum entries also carry SOCIAL or PICTURES, so they appear under those categories
        // as well.
        arrApp.add(App(App.ID.REDDIT, "Reddit", "reddit.com", R.drawable.sm_reddit_x, arrCatId))

        //9gag
        arrCatId = arrayListOf(Category.Id.PICTURES, Category.Id.FORUM)
        arrApp.add(App(App.ID.NINE_GAG, "9GAG", "m.9gag.com", R.drawable.sm_9gag_x, arrCatId))
    }

    // endregion (Forum)

    // region ---------- Jobs ----------

    private fun loadJobs(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //linkedin
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.JOBS)
        // The jobs loader adds this single entry, tagged with both SOCIAL and JOBS.
        arrApp.add(App(App.ID.LINKEDIN, "Linkedin", "linkedin.com", R.drawable.sm_linkedin_x, arrCatId))
    }

    // endregion (Jobs)

    // region ---------- Encyclopedia ----------

    private fun loadEncyclopedia(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //wikipedia
        arrCatId = arrayListOf(Category.Id.ENCYCLOPEDIA)
        // The only entry added by loadEncyclopedia, though loadFiles adds another entry that is
        // also tagged ENCYCLOPEDIA.
        arrApp.add(App(App.ID.WIKIPEDIA, "Wikipedia", "wikipedia.org", R.drawable.sm_wikipedia_x, arrCatId))
    }

    // endregion (Encyclopedia)

    // region ---------- Files ----------

    private fun loadFiles(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //internet archive
        arrCatId = arrayListOf(Category.Id.ENCYCLOPEDIA, Category.Id.FILES)
        // Tagged ENCYCLOPEDIA and FILES, so a grouping by either category includes it.
        arrApp.add(App(App.ID.INTERNET_ARCHIVE, "Internet Archive", "archive.org", R.drawable.sm_internet_archive_x, arrCatId))
    }

    // endregion (Files)

    // region ---------- Music ----------

    private fun loadMusic(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //soundcloud
        arrCatId = arrayListOf(Category.Id.MUSIC)
        // Tagged only MUSIC; the next entry adds SOCIAL as well.
        arrApp.add(App(App.ID.SOUNDCLOUD, "Soundcloud", "m.soundcloud.com", R.drawable.sm_soundcloud_x, arrCatId))

        //last.fm
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.MUSIC)
        arrApp.add(App(App.ID.LAST_FM, "Last.fm", "last.fm", R.drawable.sm_lastfm_x, arrCatId))
    }

    // endregion (Music)

    // region ---------- Cinema ----------

    private fun loadCinema(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //imdb
        arrCatId = arrayListOf(Category.Id.CINEMA)
        // Both cinema entries carry only CINEMA, so no flavor filter other than the
        // pass-everything branch keeps them.
        arrApp.add(App(App.ID.IMDB, "IMDB", "m.imdb.com", R.drawable.sm_imdb_x, arrCatId))

        //rotten tomatoes
        arrCatId = arrayListOf(Category.Id.CINEMA)
        arrApp.add(App(App.ID.ROTTEN_TOMATOES, "Rotten Tomatoes", "rottentomatoes.com", R.drawable.sm_rotten_tomatoes_x, arrCatId))
    }

    // endregion (Cinema)

    // region ---------- Streaming ----------

    private fun loadStreaming(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //twitch
        arrCatId = arrayListOf(Category.Id.VIDEO, Category.Id.STREAMING)
        // Also tagged VIDEO, yet it lands after all of loadVideo's entries because createArrApp
        // calls loadStreaming after loadVideo.
        arrApp.add(App(App.ID.TWITCH, "Twitch", "m.twitch.tv", R.drawable.sm_twitch_x, arrCatId))
    }

    // endregion (Streaming)

    // region ---------- Video ----------

    private fun loadVideo(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //youtube
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.VIDEO)
        arrApp.add(App(App.ID.YOUTUBE, "Youtube", "bit.ly/32aWadb", R.drawable.sm_youtube_x, arrCatId))

        //dailymotion
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.VIDEO)
        arrApp.add(App(App.ID.DAILYMOTION, "Dailymotion", "dailymotion.com", R.drawable.sm_dailymotion_x, arrCatId))

        //vimeo
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.VIDEO)
        arrApp.add(App(App.ID.VIMEO, "Vimeo", "vimeo.com", R.drawable.sm_vimeo_x, arrCatId))

        //metacafe
        arrCatId = arrayListOf(Category.Id.VIDEO)
        // From here on the video entries carry only VIDEO, without SOCIAL.
        arrApp.add(App(App.ID.METACAFE, "Metacafe", "metacafe.com", R.drawable.sm_metacafe_x, arrCatId))

        //veoh
        arrCatId = arrayListOf(Category.Id.VIDEO)
        arrApp.add(App(App.ID.VEOH, "Veoh", "veoh.com", R.drawable.sm_veoh_x, arrCatId))

        //dtube
        arrCatId = arrayListOf(Category.Id.VIDEO)
        arrApp.add(App(App.ID.DTUBE, "DTube", "d.tube", R.drawable.sm_dtube_x, arrCatId))

        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.SOCIALIZING){

        }
    }

    // endregion (Video)

    // region ---------- Dates ----------

    private fun loadDates(arrApp: ArrayList<App>){

        var arrCatId : ArrayList<Int>

        //okcupid
        arrCatId = arrayListOf(Category.Id.DATES)
        // The first four dating entries are added in every flavor; see the exit below.
        arrApp.add(App(App.ID.OKCUPID, "OkCupid", "okcupid.com", R.drawable.sm_okcupid_x, arrCatId))

        //badoo
        arrCatId = arrayListOf(Category.Id.SOCIAL, Category.Id.DATES)
        // The only dating entry also tagged SOCIAL. The Dates flavor still keeps it, because its
        // list contains DATES.
        arrApp.add(App(App.ID.BADOO, "Badoo", "badoo.com", R.drawable.sm_badoo_x, arrCatId))

        //lovoo
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.LOVOO, "Lovoo", "lovoo.com", R.drawable.sm_lovoo_x, arrCatId))

        //hot or not
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.HOT_OR_NOT, "Hot or Not", "hotornot.com", R.drawable.sm_hot_or_not_x, arrCatId))

        // Under SOCIALIZING only the four entries above are added, and the seven below are
        // skipped.
        if (AppConstants.Flavor.CURRENT == AppConstants.Flavor.SOCIALIZING){
            return
        }

        //w-match
        arrCatId = arrayListOf(Category.Id.DATES)
        // Entries from here to the end of the loader appear only when the flavor is not
        // SOCIALIZING.
        arrApp.add(App(App.ID.W_MATCH, "W-Match", "w-match.com", R.drawable.sm_w_match_x, arrCatId))

        //idates
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.I_DATES, "iDates", "idates.com", R.drawable.sm_idates_x, arrCatId))

        //firstmet
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.FIRST_MET, "FirstMet", "m.firstmet.com", R.drawable.sm_first_met_x, arrCatId))

        //blendr
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.BLENDR, "Blendr", "blendr.com", R.drawable.sm_blendr_x, arrCatId))

        //romeo
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.ROMEO, "Romeo", "planetromeo.com/auth/login", R.drawable.sm_romeo_x, arrCatId))

        //bicupid
        arrCatId = arrayListOf(Category.Id.DATES)
        arrApp.add(App(App.ID.BICUPID, "Bicupid", "bicupid.com", R.drawable.sm_bicupid_x, arrCatId))

        //3fun
        arrCatId = arrayListOf(Category.Id.DATES)
        // Final entry, which brings this loader to eleven entries when no early exit happened.
        arrApp.add(App(App.ID.THREE_FUN, "3Fun", "go3fun.co", R.drawable.sm_three_fun_x, arrCatId))
    }

    // endregion (Dates)
}
