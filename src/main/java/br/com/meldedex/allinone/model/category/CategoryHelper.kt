/*
 * Builds the fixed, localized list of categories that the app offers, pairing each Category.Id
 * constant with a name string and two drawables from the app's resources.
 */
package br.com.meldedex.allinone.model.category

import android.content.Context
import br.com.meldedex.allinone.R

object CategoryHelper {

    /**
     * Returns a new list on every call, with names resolved through the given context at that
     * moment, so they follow its current locale. The order is the insertion order below, not id
     * order: for example, MAIL (3) comes tenth, after CINEMA (10). Only 13 of the 14 ids are
     * added, because QUESTIONS (5) never appears. Every entry keeps the default position of 1000
     * and has a non-null background.
     */
    fun createArrCategory(context: Context): ArrayList<Category> {
        val list = ArrayList<Category>()
        list.add(Category(Category.Id.SOCIAL, context.getString(R.string.category_social), R.drawable.ic_people_white_36dp, R.drawable.category_social_background))
        list.add(Category(Category.Id.PICTURES, context.getString(R.string.category_pictures), R.drawable.ic_photo_camera_white_36dp, R.drawable.category_pictures_background))
        list.add(Category(Category.Id.BLOGGING, context.getString(R.string.category_blogging), R.drawable.ic_edit_white_36dp, R.drawable.category_blogging_background))
        list.add(Category(Category.Id.FORUM, context.getString(R.string.category_forum), R.drawable.ic_forum_white_36dp, R.drawable.category_forum_background))
        list.add(Category(Category.Id.JOBS, context.getString(R.string.category_jobs), R.drawable.ic_business_center_white_36dp, R.drawable.category_jobs_background))

        // Video and streaming come next, then music and cinema.
        list.add(Category(Category.Id.VIDEO, context.getString(R.string.category_video), R.drawable.ic_play_arrow_white_36dp, R.drawable.category_video_background))
        list.add(Category(Category.Id.STREAMING, context.getString(R.string.category_streaming), R.drawable.ic_live_tv_white_36dp, R.drawable.category_streaming_background))
        list.add(Category(Category.Id.MUSIC, context.getString(R.string.category_music), R.drawable.ic_music_note_white_36dp, R.drawable.category_music_background))
        list.add(Category(Category.Id.CINEMA, context.getString(R.string.category_cinema), R.drawable.ic_local_movies_white_36dp, R.drawable.category_cinema_background))

        // Mail and dates follow, and encyclopedia and files close the list.
        list.add(Category(Category.Id.MAIL, context.getString(R.string.category_mail), R.drawable.ic_email_white_36dp, R.drawable.category_mail_background))
        list.add(Category(Category.Id.DATES, context.getString(R.string.category_dates), R.drawable.ic_favorite_white_36dp, R.drawable.category_dates_background))

        list.add(Category(Category.Id.ENCYCLOPEDIA, context.getString(R.string.category_encyclopedia), R.drawable.ic_local_library_white_36dp, R.drawable.category_encyclopedia_background))
        list.add(Category(Category.Id.FILES, context.getString(R.string.category_files), R.drawable.ic_insert_drive_file_white_36dp, R.drawable.category_files_background))
        return list
    }
}
