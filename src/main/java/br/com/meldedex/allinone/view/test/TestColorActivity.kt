/*
 * Inflates the activity_test_color layout as its screen and adds no behaviour of its own.
 */
package br.com.meldedex.allinone.view.test

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import br.com.meldedex.allinone.R

class TestColorActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_color)
    }
}
